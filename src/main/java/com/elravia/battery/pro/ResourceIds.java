package com.elravia.battery.pro;

/**
 * The hidden payloads and key names that the licence checks and the key pages compare. Their
 * content is not part of this build: the arrays are empty and no name is known, so every key
 * check that reads them refuses.
 */
public final class ResourceIds {

	public static final byte[] encodedPayloadA = {};

	public static final byte[] encodedPayloadC = {};

	public static final byte[] encodedPayloadD = {};

	/** The hidden key name of a mode id; none is known here. */
	public static String getResourceIdName(int id) {
		return "";
	}

	/** The mode id of a hidden key name; none is known here. */
	public static int getCodeForResourceName(String name) {
		return 0;
	}
}
