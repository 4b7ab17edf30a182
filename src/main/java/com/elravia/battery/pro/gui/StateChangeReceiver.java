package com.elravia.battery.pro.gui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class StateChangeReceiver extends BroadcastReceiver {
	
	final WirelessActivity activity;
	
	StateChangeReceiver(WirelessActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			if (activity.connectionManager.getSlot1() != null) {
				activity.connectionManager.getSlot1().refresh();
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			if (activity.connectionManager.getSlot2() != null) {
				activity.connectionManager.getSlot2().refresh();
			}
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			if (activity.connectionManager.getSlot4() != null) {
				activity.connectionManager.getSlot4().refresh();
			}
		} else if ("android.intent.action.UPDATE_GPS".equals(action)) {
			if (activity.connectionManager.getSlot5() != null) {
				activity.connectionManager.getSlot5().refresh();
			}
		}
	}

}
