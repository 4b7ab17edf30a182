/*
 * Exposes Wi-Fi state and switching through the application's WifiManager, plus settings
 * shortcuts. setWifiEnabled stores its outcome under "WiFiEnable", the same preference key
 * WifiSwitch loads and writes.
 */
package com.elravia.battery.modes;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.util.ArrayList;
import java.util.List;

public final class WifiMode {

	static WifiMode instance = null;
	private WifiManager wifiManager;

	public static WifiMode getInstance() {
		if (instance == null) {
			instance = new WifiMode();
		}

		return instance;
	}

	public WifiMode() {
		this.wifiManager = (WifiManager) (BatteryApplication.app
				.getSystemService(Context.WIFI_SERVICE));
	}

	public static void openWifiSettings() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// Required because the activity is started from the application context rather than an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BatteryApplication.app.startActivity(intent);
	}

	public final ItemGroup getShortcut(boolean newIntent) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		if (newIntent)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);

		ItemGroup itemGroup = new ItemGroup(intents, getClass().getName());
		return itemGroup;
	}

	public final int getWifiState() {
		// Returns the WifiManager state constant unchanged.
		return wifiManager.getWifiState();
	}

	/**
	 * Saves under "WiFiEnable" whether the switch worked; the service reads it before turning Wi-Fi
	 * off. A failure still reaches the caller.
	 */
	public final void setWifiEnabled(boolean enabled) {
		// Stays false unless the call returns normally, so a thrown exception stores false in the
		// finally block before it propagates; a call that returns false stores false too.
		boolean switched = false;
		try {
			switched = wifiManager.setWifiEnabled(enabled);
		} finally {
			PreferenceManager.getDefaultSharedPreferences(BatteryApplication.app).edit()
					.putBoolean("WiFiEnable", switched).commit();
		}
	}
}
