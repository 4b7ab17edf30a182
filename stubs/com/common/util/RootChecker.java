// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

import java.io.File;

public final class RootChecker {

	/** Where a rooted Android device keeps its su binary. */
	private static final String[] SU_DIRS = { "/system/bin", "/system/xbin", "/sbin", "/su/bin", "/system/sbin", "/vendor/bin" };

	private RootChecker() {
	}

	/** True when an su binary stands in one of the device's system folders. */
	public static boolean isRooted() {
		for (String dir : SU_DIRS) {
			if (new File(dir, "su").isFile()) {
				return true;
			}
		}
		return false;
	}
}
