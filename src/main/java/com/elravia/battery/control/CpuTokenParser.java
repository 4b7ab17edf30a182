/*
 * Turns bracketed CPU text into parts. parseTokens strips square brackets, splits the text on
 * single spaces and keeps only pieces made of ASCII letters and digits. extractBracketed returns
 * the text between the first '[' and the last ']'.
 */
package com.elravia.battery.control;

import com.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CpuTokenParser {
	public static final int[] flags = {
			4105,
	};

	/**
	 * Example: "[neon vfp-d32 swp]" gives [neon, swp]. Pieces containing other characters, and
	 * empty pieces from repeated spaces, are dropped; null or empty input returns null, not an
	 * empty list.
	 */
	public static List parseTokens(String str) {
		String[] spString;
		List<String> tokens;

		tokens = null;
		if (!StringUtils.isEmpty(str)) {
			tokens = new ArrayList<String>();
			try {

				spString = str.replaceAll("\\[", "")
						.replaceAll("\\]", "").split(" ");
				if (spString != null) {
					Matcher matcher;
					for (int i = 0; i < spString.length; i++) {
						String val = spString[i];
						if (!StringUtils.isEmpty(val)) {
							boolean match = false;
							if (!StringUtils.isEmpty(val)) {
								matcher = Pattern
										.compile("[a-zA-Z1234567890]+")
										.matcher(val);
								match = matcher.matches();
							}

							if (match) {
								tokens.add(val);
							}
						}
					}
				}
			} catch (Exception e) {
				// noop
			}
		}
		return tokens;
	}

	public static String extractBracketed(String str) {
		String exStr;
		int LeftBracketIdx, RightBracketIdx;

		exStr = null;
		if (!StringUtils.isEmpty(str)) {
			// Without '[' the index -1 becomes 0, so the text starts at the beginning. Without
			// ']', or with ']' before '[', substring throws and null is returned. Example: "a[b
			// c]d" gives "b c".
			LeftBracketIdx = str.indexOf('[');
			RightBracketIdx = str.lastIndexOf(']');
			try {
				exStr = str.substring(++LeftBracketIdx, RightBracketIdx);
			} catch (IndexOutOfBoundsException ex) {
				exStr = null;
			}
		}

		return exStr;
	}
}
