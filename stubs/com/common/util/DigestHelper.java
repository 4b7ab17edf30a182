// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.common.device.IdentityProvider;

import java.security.MessageDigest;

public final class DigestHelper {

	private DigestHelper() {
	}

	/**
	 * Hex SHA-1 of the device id and the Wi-Fi MAC address, the device digest that payment and
	 * licence code send and compare. "" when neither can be read, so that it matches nothing.
	 */
	public static String getDigest(Context context) {
		String deviceId = new IdentityProvider(context).getDeviceId();
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			mac = info == null ? null : info.getMacAddress();
		} catch (SecurityException e) {
		}
		if (StringUtils.isEmpty(deviceId) && StringUtils.isEmpty(mac)) {
			return "";
		}
		return hex("SHA-1", deviceId + "|" + (mac == null ? "" : mac));
	}

	/** Lower-case hex digest of the UTF-8 text with the given algorithm. */
	public static String hex(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
