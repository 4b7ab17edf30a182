/*
 * Reads and flips the airplane-mode setting, and builds the settings-screen entry for it. From API
 * 17 the value lives in Settings.Global; before that it lives in Settings.System. Toggling reads
 * the current value, writes its opposite and broadcasts the change.
 */
package com.elravia.battery.modes;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.util.ArrayList;
import java.util.List;

public final class AirplaneMode {
	static AirplaneMode instance = null;

	public static AirplaneMode getInstance() {
		if (instance == null) {
			instance = new AirplaneMode();
		}
		return instance;
	}

	/**
	 * Toggles airplane mode
	 */
	public static void toggleAirplaneMode() {
		// Writes the opposite of the current value and, once the write is accepted, broadcasts the
		// new state in the "state" extra.
		boolean isOn = isAirplaneModeOn();
		boolean written;
		// The store written to depends on the API level and matches the one isAirplaneModeOn reads
		// for that level.
		if (Build.VERSION.SDK_INT >= 17) {
			written = Settings.Global.putInt(BatteryApplication.app.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, isOn?0:1);
		} else {
			written = Settings.System.putInt(BatteryApplication.app.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, isOn?0:1);
		}
		// A rejected write returns without broadcasting, so receivers are never told of a change
		// that did not happen.
		if (!written) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", !isOn);
		BatteryApplication.app.sendBroadcast(intent);
	}

	public static boolean isAirplaneModeOn() {
		// A missing setting reads as 0, which is reported as off.
		if (Build.VERSION.SDK_INT >= 17) {
			return Settings.System.getInt(BatteryApplication.app.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		} else {
			return Settings.System.getInt(BatteryApplication.app.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		}
	}

	/**
	 * Wraps one airplane-settings intent, tagged with this class's name, in an ItemGroup. newTask
	 * adds FLAG_ACTIVITY_NEW_TASK for callers that are not an activity.
	 */
	public final ItemGroup createSettingsPage(boolean newTask) {

		Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		return new ItemGroup(intents, getClass().getName());
	}
}
