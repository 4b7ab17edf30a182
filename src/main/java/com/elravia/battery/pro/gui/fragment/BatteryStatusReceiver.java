/*
 * Keeps the settings screen's charge text current. On battery-change broadcasts it stores the
 * scale and status on SettingsFragment and writes the level as a percentage. On the WIPE_BATTERY
 * action it asks the fragment to update the wipe control's visibility. Both paths return early
 * once the activity is gone or finishing.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

final class BatteryStatusReceiver extends BroadcastReceiver {
	final SettingsFragment fragment;

	BatteryStatusReceiver(final SettingsFragment settingsfragment) {
		super();
		fragment = settingsfragment;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
			if (fragment.getActivity() == null
					|| (fragment.getActivity() != null && fragment.getActivity()
							.isFinishing()))
				return;
			SettingsFragment.MAX_BATTERY_LEVEL = intent.getIntExtra("scale", 100);
			// Scales the raw level to a percentage with integer division; for example, level 90
			// with scale 200 gives 45, and level 1 with scale 3 gives 33.
			fragment.batteryLevel = intent.getIntExtra("level", 0) * 100
					/ SettingsFragment.MAX_BATTERY_LEVEL;
			// When BatteryConstants.lowAlertSent is set, a non-negative value from
			// BatteryUtils.readBatteryTemperature, capped at 100, replaces the computed level.
			if (BatteryConstants.lowAlertSent) {
				final int n = BatteryUtils.readBatteryTemperature();
				if (n >= 0) {
					final int batteryLevel = (n <= 100) ? n : 100;
					fragment.batteryLevel = batteryLevel;
				}
			}
			// Status defaults to 1, BatteryManager's unknown status, when the extra is missing.
			fragment.batteryStatus = intent.getIntExtra("status", 1);
			
			fragment.batteryStatusText.setText(String.format("%s%s",
					fragment.getString(R.string.current_charge),
					new StringBuilder(String.valueOf(fragment.batteryLevel))
							.append("%").toString()));
		} else {
			if (!"android.intent.action.WIPE_BATTERY"
					.equals(action) || fragment.getActivity() == null
					|| (fragment.getActivity() != null && fragment.getActivity()
							.isFinishing()))
				return;
			fragment.updateWipeVisibility();
		}
	}
}
