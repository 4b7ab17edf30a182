package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConnectionStateReceiver extends BroadcastReceiver {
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
			if (fragment.actionHolder.getWifiAction() != null) {
				fragment.actionHolder.getWifiAction().refresh();
				fragment.showStatus(fragment.actionHolder.getWifiAction().getStatus());
			}
		} else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
			if (fragment.actionHolder.getBluetoothAction() != null) {
				fragment.actionHolder.getBluetoothAction().refresh();
				fragment.showStatus(fragment.actionHolder.getBluetoothAction().getStatus());
			}
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			if (fragment.actionHolder.getHotspotAction() != null) {
				fragment.actionHolder.getHotspotAction().refresh();
				fragment.showStatus(fragment.actionHolder.getHotspotAction().getStatus());
			}
		} else if ("android.intent.action.UPDATE_GPS".equals(action)) {
			if (fragment.actionHolder.getGpsAction() != null) {
				fragment.actionHolder.getGpsAction().refresh();
				fragment.showStatus(fragment.actionHolder.getGpsAction().getStatus());
			}
		} else if ("android.intent.action.UPDATE_SYNC".equals(action)) {
			if (fragment.actionHolder.getSyncAction() != null) {
				fragment.showStatus(fragment.actionHolder.getSyncAction().getStatus());
				fragment.actionHolder.getSyncAction().refresh();
			}
		}
	}
}
