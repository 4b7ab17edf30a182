package com.elravia.battery.pro;

/**
 * The hidden notice text and shop links of the payment dialog. Their content is not part of this
 * build, so each array is empty.
 */
public final class EncodedStrings {

	public static final byte[] encodedBlobA = {};

	public static final byte[] encodedBlobB = {};

	public static final byte[] encodedBlobC = {};

	public static final byte[] encodedBlobD = {};

	public static final byte[] encodedBlobE = {};

	public static final byte[] encodedBlobF = {};

	public static final byte[] encodedBlobG = {};
}
