/*
 * Matches system state broadcasts to toggle slots in the fragment's toggleManager and refreshes
 * the matching slot. Wi-Fi maps to slot 1, Bluetooth to slot 2, sync to slot 3, hotspot to slot 4
 * and GPS to slot 5. A null slot is skipped, and an unmatched action does nothing.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PowerUsageStateReceiver extends BroadcastReceiver {
	final PowerUsageDetailFragment fragment;

	PowerUsageStateReceiver(PowerUsageDetailFragment parentPowerUsageDetailFragment) {
		fragment = parentPowerUsageDetailFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
			if (fragment.toggleManager.getSlot1() != null)
				fragment.toggleManager.getSlot1().refresh();
		} else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
			if (fragment.toggleManager.getSlot2() != null)
				fragment.toggleManager.getSlot2().refresh();
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			if (fragment.toggleManager.getSlot4() != null)
				fragment.toggleManager.getSlot4().refresh();
		} else if ("android.intent.action.UPDATE_GPS".equals(action)) {
			if (fragment.toggleManager.getSlot5() != null)
				fragment.toggleManager.getSlot5().refresh();
		} else if ("android.intent.action.UPDATE_SYNC".equals(action)) {
			if (fragment.toggleManager.getSlot3() != null)
				fragment.toggleManager.getSlot3().refresh();
		}
	}
}
