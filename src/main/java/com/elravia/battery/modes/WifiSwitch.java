/*
 * Switches Wi-Fi and records under "WiFiEnable" whether the last switch call threw. The singleton
 * keeps the first context given and loads the flag from default preferences with a default of
 * true. isEnabled asks the WifiManager directly rather than reading that flag.
 */
package com.elravia.battery.modes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

public final class WifiSwitch {
	
	static WifiSwitch instance = null;
	
	private Context context;
	private WifiManager wifiManager;
	private boolean enabled = true;

	private WifiSwitch(Context context) {
		this.context = context;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		enabled = sharedPreferences.getBoolean("WiFiEnable", true);

		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	
	public static WifiSwitch getInstance(Context context) {
		if (instance == null) {
			instance = new WifiSwitch(context);
		}
		
		return instance;
	}
	
	public final void setEnabled(boolean enabled) {
		try {
			wifiManager.setWifiEnabled(enabled);
			// The boolean returned by setWifiEnabled is ignored; only a thrown exception stores
			// false.
			this.enabled = true;
			saveState();

		} catch (SecurityException e) {
			e.printStackTrace();
			this.enabled = false;
			saveState();

		} catch (Exception e) {
			e.printStackTrace();
			this.enabled = false;
			saveState();
		}
	}
	
	public final boolean isEnabled() {
		return wifiManager.isWifiEnabled();
	}
	
	private void saveState() {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("WiFiEnable", enabled);
 		editor.commit();
	}
}
