/*
 * On each battery-change broadcast, collects the current CPU scaling frequency and the broadcast's
 * voltage and temperature, then passes the three values to LogInfoFragment.updateCharts. Other
 * actions are ignored.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.format.BatteryUtils;

final class LogInfoBatteryReceiver extends BroadcastReceiver {
	final LogInfoFragment fragment;

	LogInfoBatteryReceiver(LogInfoFragment fragment) {
		
		 this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
			intent.getIntExtra("plugged", 0);
			intent.getIntExtra("scale", 100);
			intent.getIntExtra("level", 0);
			if (BatteryConstants.lowAlertSent) {
				BatteryUtils.readBatteryTemperature();
			}
			// scalingCurFreq refreshes the stored value that getLastScalingCurFreq returns, so
			// these two calls must stay in this order.
			BatteryExec.getInstance().scalingCurFreq();
			int curFreq = BatteryExec.getInstance().getLastScalingCurFreq();
			// A missing voltage or temperature extra defaults to 0, and that 0 is still passed to
			// the charts.
			int voltage = intent.getIntExtra("voltage", 0);
			int temperature = intent.getIntExtra("temperature", 0);
			intent.getIntExtra("status", 1);
			intent.getIntExtra("health", 1);

			fragment.updateCharts(curFreq, voltage, temperature);
		}
	}
}
