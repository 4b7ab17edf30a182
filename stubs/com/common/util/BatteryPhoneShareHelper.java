// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

import android.os.Handler;

/** Posts messages to the app's handlers; a null handler is skipped. */
public final class BatteryPhoneShareHelper {

	private BatteryPhoneShareHelper() {
	}

	public static void sendMessage(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/** The int travels in arg1. */
	public static void sendMessage(Handler handler, int what, int arg1) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg1, 0));
		}
	}

	/** The object travels in obj. */
	public static void sendMessage(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}
}
