/*
 * On each battery-change broadcast while the fragment is attached, fills the phone battery screen:
 * the CPU frequency row, the level on the radial progress, and the voltage, temperature, status
 * and health texts. Results go into the fragment's fields (lastLevel, temperatureText, statusText,
 * healthText) as well as its views. The receiver also sets the static batteryScale and
 * BatteryConstants.counter, which other code can read. Flags in BatteryConstants choose where the
 * level comes from and how the temperature is formatted.
 */
package com.elravia.battery.pro.gui.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.View;

import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.format.BatteryUtils;

final class BatteryPhoneBatteryReceiver extends BroadcastReceiver {

	/**
	 * Holds the action of the most recent broadcast, recorded even when that action is ignored.
	 */
	private String lastAction;
	final BatteryPhoneManagerFragment fragment;

	BatteryPhoneBatteryReceiver(BatteryPhoneManagerFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.lastAction = intent.getAction();
		// The activity check comes before any getString, getResources or getBaseContext call
		// below, all of which need an attached fragment.
		if ("android.intent.action.BATTERY_CHANGED".equals(this.lastAction) && this.fragment.getActivity() != null) {

			BatteryExec.getInstance().scalingCurFreq();
			int cpuFreq = BatteryExec.getInstance().getLastScalingCurFreq();
			// A frequency of 0 hides the CPU row, and a later reading shows it again.
			if(cpuFreq == 0 ){
				fragment.cpuLabelLayout.setVisibility(View.GONE);
			}else{
				fragment.cpuLabelLayout.setVisibility(View.VISIBLE);
				fragment.cpuView.setText(BatteryUtils.formatFrequency(cpuFreq));
			}
			int plugged = intent.getIntExtra("plugged", 0);
			// The scale defaults to 100 when absent and is stored statically before it is used as
			// the divisor.
			BatteryPhoneManagerFragment.batteryScale = intent.getIntExtra("scale", 100);
			// Converts the raw level into a percentage with integer division; for example, level
			// 37 with scale 50 gives 3700 / 50 = 74.
			int batteryLevel = intent.getIntExtra("level", 0) * 100 / BatteryPhoneManagerFragment.batteryScale;
			// A non-negative value read directly replaces the broadcast level, capped at 100
			if (BatteryConstants.lowAlertSent) {
				// Example: a reading of 105 becomes 100, and a reading of -1 falls back to the
				// broadcast percentage computed above.
				batteryLevel = BatteryUtils.readBatteryTemperature();
				if (batteryLevel < 0) {
					batteryLevel = intent.getIntExtra("level", 0) * 100 / BatteryPhoneManagerFragment.batteryScale;
				} else if (batteryLevel > 100) {
					batteryLevel = 100;
				}
			}
			if (fragment.lastLevel != batteryLevel) {
				fragment.lastLevel =  batteryLevel;
			}
			// The radial view always receives the final value, whether it came from the broadcast
			// or from the direct reading.
			fragment.radialProgress.setCurrentValue(batteryLevel);
			// Voltage is shown as the raw extra followed by the units string, and as 0 when the
			// extra is missing.
			int batteryVoltage = intent.getIntExtra("voltage", 0);
			fragment.voltageView
					.setText(batteryVoltage + " " + fragment.getString(R.string.battery_voltage_units));
			int batteryTemp = intent.getIntExtra("temperature", 0);
			// When tempAlertSent is set, the temperature is formatted with formatFahrenheit, which
			// needs a context. Otherwise it uses formatTenths, with the temperature units string
			// appended here.
			if (BatteryConstants.tempAlertSent) {
				fragment.temperatureText = BatteryUtils.formatFahrenheit(fragment.getActivity().getBaseContext(), batteryTemp);
				fragment.temperatureView.setText(this.fragment.temperatureText);
			} else {
				fragment.temperatureText = BatteryUtils.formatTenths(batteryTemp);
				fragment.temperatureView.setText(fragment.temperatureText
						+ fragment.getString(R.string.battery_temperature_units));
			}
			int batteryStatus = intent.getIntExtra("status", 1);
			// counter becomes 1 while charging and 2 when discharging or not charging, and keeps
			// its old value for full or unknown status.
			if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
				BatteryConstants.counter = 1;
				fragment.statusText = fragment.getString(R.string.battery_status_charging);
				// A plugged value of 0 appends no source; AC picks the AC string, and any other
				// nonzero value picks the USB string.
				if (plugged > 0) {
					fragment.statusText += " ";
					fragment.statusText += fragment
							.getString(plugged == BatteryManager.BATTERY_PLUGGED_AC ? R.string.battery_status_charging_ac
									: R.string.battery_status_charging_usb);
				}
			} else if (batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
				BatteryConstants.counter = 2;
				fragment.statusText = fragment.getString(R.string.battery_status_discharging);
			} else if (batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
				BatteryConstants.counter = 2;
				fragment.statusText = fragment.getString(R.string.battery_status_not_charging);
			} else if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
				fragment.statusText = fragment.getString(R.string.battery_status_full);
			} else {
				fragment.statusText = fragment.getString(R.string.battery_status_unknown);
			}
			fragment.statusView.setText(fragment.statusText);
			int batteryHealth = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
			// Only good health uses the theme colour; every other state, including unknown, is
			// shown in grey.
			if (batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
				fragment.healthText = fragment.getString(R.string.battery_health_good);
				fragment.healthView.setTextColor(fragment.getResources().getColor(R.color.main_title_content));
			} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
				fragment.healthText = fragment.getString(R.string.battery_health_overheat);
				fragment.healthView.setTextColor(Color.GRAY);
			} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_DEAD) {
				fragment.healthText = fragment.getString(R.string.battery_health_dead);
				fragment.healthView.setTextColor(Color.GRAY);
			} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
				fragment.healthText = fragment.getString(R.string.battery_health_over_voltage);
				fragment.healthView.setTextColor(Color.GRAY);
			} else if (batteryHealth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
				fragment.healthText = fragment.getString(R.string.battery_health_unspecified_failure);
				fragment.healthView.setTextColor(Color.GRAY);
			} else {
				fragment.healthText = fragment.getString(R.string.battery_health_unknown);
				fragment.healthView.setTextColor(Color.GRAY);
			}
			fragment.healthView.setText(fragment.healthText);
		}
	}
}
