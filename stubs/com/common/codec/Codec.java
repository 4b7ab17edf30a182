// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.codec;

import android.util.Base64;

/** Base64 (standard alphabet, "=" padding) over android.util.Base64. */
public final class Codec {

	private Codec() {
	}

	/** One line of Base64 text, no line breaks. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) throws CodecException {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new CodecException(e);
		}
	}

	/** Decodes Base64 text; surrounding blanks and line breaks are dropped first. */
	public static byte[] decodeText(String text) throws CodecException {
		return decode(text.trim().getBytes());
	}
}
