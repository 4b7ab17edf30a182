package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elravia.battery.pro.BatteryExec;

/**
 * Loads the battery use list again when the phone is plugged in or unplugged, since the list
 * shows the statistics of the current state (0 charging, 3 on battery).
 */
final class BatteryChangeReceiver extends BroadcastReceiver {
	final AppStatisticsFragment fragment;

	BatteryChangeReceiver(AppStatisticsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) && fragment.getActivity() != null) {
			BatteryExec.getInstance().batteryUpdate();
			int plugType = BatteryExec.getInstance().getLastPlugType() == 0 ? 3 : 0;
			if (plugType != fragment.plugType) {
				fragment.restartLoader();
			}
		}
	}
}
