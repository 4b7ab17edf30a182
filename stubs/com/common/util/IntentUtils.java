// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public final class IntentUtils {

	private IntentUtils() {
	}

	/** Starts the first of the intents, in order, that some activity takes; returns false when none does. */
	public static boolean startActivity(Context context, Intent[] intents) {
		for (Intent intent : intents) {
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
			} catch (SecurityException e) {
			}
		}
		return false;
	}
}
