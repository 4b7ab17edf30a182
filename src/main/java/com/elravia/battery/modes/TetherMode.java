/*
 * Controls the Wi-Fi hotspot through WifiManager methods reached by reflection and offers a
 * shortcut listing several tether and Wi-Fi settings screens. getTetherState and setTetherEnabled
 * look their methods up on every call and swallow any exception, answering with a fixed fallback
 * value instead. The WifiManager comes from the application object when the instance is built.
 */
package com.elravia.battery.modes;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class TetherMode {
	
	static TetherMode instance = null;
	private WifiManager wifiManager;
	private Method getWifiApStateMethod;
	
	@SuppressWarnings("rawtypes")
	public final int getTetherState() {
		// Returned unchanged when the lookup, the call or the Integer cast fails.
		int result = 4;
		
		try {
			Class cmClass = wifiManager.getClass();
			// Cached in the field but looked up again on every call.
			getWifiApStateMethod = cmClass.getMethod("getWifiApState");
			result = (Integer) getWifiApStateMethod.invoke(wifiManager);
		} catch (Exception ex) {

		}
		
		return result;
	}
	
	public static TetherMode getInstance() {
		if (instance == null) {
			instance = new TetherMode();
		}
		
		return instance;
	}
	
	public TetherMode() {
		this.wifiManager = (WifiManager)BatteryApplication.app.getSystemService(Context.WIFI_SERVICE);
	}
	
	
	public final ItemGroup getShortcut(boolean newIntent) {
		// Six intents in fixed order: the settings tether screen, a vendor tether screen, the
		// access-point screen, Wi-Fi direct, the Wi-Fi screen by class name, and the generic Wi-Fi
		// settings action; each gets the new-task flag when asked.
		List<Intent> intents = new ArrayList<Intent>();

		Intent tetherIntent = new Intent(Intent.ACTION_VIEW);
		tetherIntent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
		if (newIntent)
			tetherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intents.add(tetherIntent);

		Intent lenovoIntent = new Intent(Intent.ACTION_MAIN);
		lenovoIntent.setClassName("com.lenovo.android.settings.tether", "com.lenovo.android.settings.tether.TetherSettings");
		if (newIntent)
			lenovoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intents.add(lenovoIntent);

		Intent apIntent = new Intent(Intent.ACTION_MAIN);
		apIntent.setClassName("com.android.settings", "com.android.settings.wifi.WifiApSettings");
		if (newIntent)
			apIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intents.add(apIntent);

		Intent p2pIntent = new Intent(Intent.ACTION_MAIN);
		p2pIntent.setClassName("com.android.settings", "com.android.settings.wifi.p2p.WifiP2pSettings");
		if (newIntent)
			p2pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intents.add(p2pIntent);

		Intent wifiIntent = new Intent(Intent.ACTION_MAIN);
		wifiIntent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
		if (newIntent)
			wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intents.add(wifiIntent);

		Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
		if (newIntent)
			wifiSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intents.add(wifiSettings);

		ItemGroup itemGroup = new ItemGroup(intents, getClass().getName());
		return itemGroup;
	}
	
	
	@SuppressWarnings("rawtypes")
	public final boolean setTetherEnabled(boolean enabled) {
    	if(enabled) {
    		// Turning the hotspot on first switches station Wi-Fi off; turning it off leaves Wi-Fi
    		// as it is.
    		wifiManager.setWifiEnabled(false);
    	}
    	
    	boolean result = false;
    	
    	try {
    		Class cmClass = wifiManager.getClass();
    		Method method = cmClass.getMethod("setWifiApEnabled", new Class[] {
    				WifiConfiguration.class, boolean.class });

    		// A null configuration is passed; any failure, including a missing method, yields
    		// false.
    		result = (Boolean) method.invoke(wifiManager, null, enabled);
    		
    	} catch (Exception ex) {
    		
    	}
    	
    	return result;	
	}
}
