package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the power toggle that matches each state-change broadcast.
 */
final class PowerUsageStateReceiver extends BroadcastReceiver {
	final PowerUsageDetailFragment fragment;

	PowerUsageStateReceiver(PowerUsageDetailFragment parentPowerUsageDetailFragment) {
		fragment = parentPowerUsageDetailFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Unmatched actions are ignored.
		String action = intent.getAction();
		if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
			// A toggle may not exist yet, so each update is guarded against null.
			if (fragment.toggleManager.getWifiToggle() != null)
				fragment.toggleManager.getWifiToggle().update();
		} else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
			if (fragment.toggleManager.getBluetoothToggle() != null)
				fragment.toggleManager.getBluetoothToggle().update();
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			if (fragment.toggleManager.getHotspotToggle() != null)
				fragment.toggleManager.getHotspotToggle().update();
		} else if ("android.intent.action.UPDATE_GPS".equals(action)) {
			if (fragment.toggleManager.getGpsToggle() != null)
				fragment.toggleManager.getGpsToggle().update();
		} else if ("android.intent.action.UPDATE_SYNC".equals(action)) {
			if (fragment.toggleManager.getSyncToggle() != null)
				fragment.toggleManager.getSyncToggle().update();
		}
	}
}
