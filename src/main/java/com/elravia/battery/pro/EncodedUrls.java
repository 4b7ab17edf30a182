package com.elravia.battery.pro;

/**
 * The hidden addresses of the key check and key verify services. Their content is not part of
 * this build, so each array is empty and the calls that read them get no usable address.
 */
public final class EncodedUrls {

	public static final byte[] keyCheckUrl = {};

	public static final byte[] keyVerifyUrl = {};
}
