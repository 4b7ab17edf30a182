// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

import android.content.Context;
import android.content.res.Configuration;

public final class DeviceUtils {

	private DeviceUtils() {
	}

	/** True for large and extra-large screens. */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
