/*
 * Routes radio and sync broadcasts to the matching quick-setting slot of RightFragment's
 * actionHolder: Wi-Fi state to slot 1, Bluetooth to slot 2, sync to slot 3, Wi-Fi hotspot to slot
 * 4 and GPS to slot 5. For each one, the slot refreshes its state and the fragment redraws that
 * setting's item view. An empty slot is skipped, and any other action is ignored.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectionStateReceiver extends BroadcastReceiver {
	/**
	 * Holds the most recent action received; it is only read inside onReceive.
	 */
	private String action;
	final RightFragment fragment;

	ConnectionStateReceiver(final RightFragment fragment2) {
		super();
		fragment = fragment2;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		action = intent.getAction();
		if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
			if (fragment.actionHolder.getSlot1() != null) {
				fragment.actionHolder.getSlot1().refresh();
				fragment.updateItemView(fragment.actionHolder.getSlot1().getSetting());
			}
		} else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
			if (fragment.actionHolder.getSlot2() != null) {
				fragment.actionHolder.getSlot2().refresh();
				fragment.updateItemView(fragment.actionHolder.getSlot2().getSetting());
			}
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			if (fragment.actionHolder.getSlot4() != null) {
				fragment.actionHolder.getSlot4().refresh();
				fragment.updateItemView(fragment.actionHolder.getSlot4().getSetting());
			}
		} else if ("android.intent.action.UPDATE_GPS".equals(action)) {
			if (fragment.actionHolder.getSlot5() != null) {
				fragment.actionHolder.getSlot5().refresh();
				fragment.updateItemView(fragment.actionHolder.getSlot5().getSetting());
			}
		} else if ("android.intent.action.UPDATE_SYNC".equals(action)) {
			if (fragment.actionHolder.getSlot3() != null) {
				fragment.updateItemView(fragment.actionHolder.getSlot3().getSetting());
				fragment.actionHolder.getSlot3().refresh();
			}
		}
	}
}
