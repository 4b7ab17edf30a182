/*
 * Updates the attached fragment's battery panel on each ACTION_BATTERY_CHANGED broadcast: the CPU
 * frequency row, a level value fed to the progress widget, voltage, temperature, charge status and
 * health. Each value is written straight into the fragment's package-visible fields and views. It
 * also writes the static BatteryTabletManagerFragment.batteryScale and BatteryConstants.counter,
 * and it reads the static flags BatteryConstants.lowAlertSent and tempAlertSent to choose the
 * level source and the temperature format. Broadcasts with other actions, or ones that arrive
 * while the fragment has no activity, change nothing.
 */
package com.elravia.battery.pro.gui.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.View;

import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;

final class BatteryChangeReceiver extends BroadcastReceiver {
	private String action;
	final BatteryTabletManagerFragment fragment;
	
    BatteryChangeReceiver(BatteryTabletManagerFragment fragment) {
    	this.fragment = fragment;
	}

    @Override
	public final void onReceive(Context context, Intent intent) {
        int level;
        int temperature;
		// Kept in a field and overwritten by every broadcast.
		this.action = intent.getAction();
		if ("android.intent.action.BATTERY_CHANGED".equals(this.action)) {
			// Skipped while detached because the getString and getResources calls below need the
			// fragment to be attached to an activity.
			if (fragment.getActivity() != null) {
				// Called for its effect before getLastScalingCurFreq is read; its own return value
				// is not used.
				BatteryExec.getInstance().scalingCurFreq();
				int lastCpuFreq = BatteryExec.getInstance().getLastScalingCurFreq();
				// A frequency of 0 hides the CPU row, and a later reading shows it again.
				if (lastCpuFreq == 0) {
					fragment.cpuLabelLayout.setVisibility(View.GONE);
				} else {
					fragment.cpuLabelLayout.setVisibility(View.VISIBLE);
					fragment.cpuView.setText(BatteryUtils.formatFrequency(lastCpuFreq));
				}
				int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
	            // The scale defaults to 100 when the extra is missing and is kept in a static
	            // shared with the fragment.
	            BatteryTabletManagerFragment.batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	            // Integer percentage, truncated toward zero: level 151 on scale 200 gives 15100 /
	            // 200 = 75.
	            int batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100) / BatteryTabletManagerFragment.batteryScale;
	            if (BatteryConstants.lowAlertSent) {
	            	temperature = BatteryUtils.readBatteryTemperature();
	            	// With lowAlertSent set, a non-negative readBatteryTemperature result replaces
	            	// the percentage and is capped at 100: 120 gives 100, 40 gives 40, and -1
	            	// falls back to batteryLevel.
	            	level = temperature >= 0 ? temperature : batteryLevel;
	            	if (temperature > 100) {
	            		level = 100;
	            	}
	            } else {
	            	level = batteryLevel;
	            }
				if (fragment.batteryLevel != level) {
				    fragment.batteryLevel = level;
		        }
				// The widget is set on every broadcast, even when the stored level did not change.
				fragment.progressWidget.setCurrentValue(level);
	            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
	            fragment.voltageView.setText(voltage + " " + fragment.getString(R.string.battery_voltage_units));
				// The variable is reused here for the broadcast extra, which Android reports in
				// tenths of a degree Celsius; it defaults to 0.
				temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
	            // The Fahrenheit text is shown exactly as returned, while the other path appends
	            // the temperature units string.
	            if (BatteryConstants.tempAlertSent) {
	            	fragment.temperatureText = BatteryUtils.formatFahrenheit(fragment.getActivity().getBaseContext(), temperature);
	    	        fragment.temperatureView.setText(fragment.temperatureText);
	            } else {
	            	fragment.temperatureText = BatteryTabletManagerFragment.formatTemperature(temperature);
	    	        fragment.temperatureView.setText(fragment.temperatureText + fragment.getString(R.string.battery_temperature_units));
	            }
	            // counter becomes 1 while charging and 2 when discharging or not charging; full
	            // and unknown statuses leave it unchanged.
	            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
	    			BatteryConstants.counter = 1;
	            	fragment.statusText = fragment.getString(R.string.battery_status_charging);
	    	        // Only a positive plug type adds a source label: AC gives the AC label, and
	    	        // every other positive value, USB or wireless, gives the USB label.
	    	        if (plugType > 0) {
	        	        fragment.statusText = fragment.statusText + " " + ((plugType == BatteryManager.BATTERY_PLUGGED_AC) ? fragment.getString(R.string.battery_status_charging_ac) : fragment.getString(R.string.battery_status_charging_usb));
	        	    }
				} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					BatteryConstants.counter = 2;
					fragment.statusText = fragment.getString(R.string.battery_status_discharging);
				} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
					BatteryConstants.counter = 2;
					fragment.statusText = fragment.getString(R.string.battery_status_not_charging);
	            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
	            	fragment.statusText = fragment.getString(R.string.battery_status_full);
	            } else {
	            	fragment.statusText = fragment.getString(R.string.battery_status_unknown);
	            }
	            fragment.statusView.setText(fragment.statusText);
	    		int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
	            // Only good health uses the main_title_content color; every other health value,
	            // unknown included, is drawn gray.
	            if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
	    	        fragment.healthText = fragment.getString(R.string.battery_health_good);
	    	        fragment.healthView.setTextColor(fragment.getResources().getColor(R.color.main_title_content));
	    	    } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
	    	    	fragment.healthText = fragment.getString(R.string.battery_health_overheat);
	    	        fragment.healthView.setTextColor(Color.GRAY);
	    	    } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
	    	    	fragment.healthText = fragment.getString(R.string.battery_health_dead);
	    	        fragment.healthView.setTextColor(Color.GRAY);
	    	    } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
	    	        fragment.healthText = fragment.getString(R.string.battery_health_over_voltage);
	    	        fragment.healthView.setTextColor(Color.GRAY);
	    	    } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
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
}
