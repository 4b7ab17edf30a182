// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

public final class StringUtils {

	private StringUtils() {
	}

	/** True for null and for text of length 0; blanks count as text. */
	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
