// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.device;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;

import com.common.util.DigestHelper;

/** The identity values that payment and licence code send and compare; each comes from one place only. */
public final class IdentityProvider {

	private final Context context;

	public IdentityProvider(Context context) {
		this.context = context;
	}

	/** The device's ANDROID_ID, or "" when it has none. */
	public String getDeviceId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** Hex MD5 of the build fingerprint and serial number: fixed for one device, readable without a context. */
	public static String getPaymentUid() {
		return DigestHelper.hex("MD5", Build.FINGERPRINT + "|" + SystemProperties.get("ro.serialno"));
	}

	/** "manufacturer|model|release|sdk", e.g. "Google|Pixel 8|14|34". */
	public static String getInfo() {
		return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
	}
}
