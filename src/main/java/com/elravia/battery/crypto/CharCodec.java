package com.elravia.battery.crypto;

/**
 * Decodes the hidden bytes of EncodedUrls one at a time. Its key is not part of this build, so
 * it decodes nothing: every byte gives 0.
 */
public final class CharCodec {

	public final int decode(byte encoded) {
		return 0;
	}
}
