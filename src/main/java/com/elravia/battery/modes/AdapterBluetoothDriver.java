/*
 * Switches Bluetooth through the default BluetoothAdapter on behalf of BluetoothMode. Construction
 * throws UnsupportedOperationException when the device has no adapter, and BluetoothMode catches
 * it. Otherwise the constructor overwrites BluetoothMode's shared STATE_ fields with the adapter's
 * state codes, so results from getState compare correctly against them.
 */
package com.elravia.battery.modes;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemProperties;

import com.elravia.battery.pro.BatteryApplication;

public final class AdapterBluetoothDriver implements BluetoothDriver {

	final BluetoothMode owner;
	private BluetoothAdapter adapter;

	public AdapterBluetoothDriver(BluetoothMode bluetoothmode) {
		owner = bluetoothmode;
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new UnsupportedOperationException("No default bluetooth adapter");
		} else {
			// These match BluetoothAdapter's codes: 10 off, 11 turning on, 12 on, 13 turning off.
			BluetoothMode.STATE_UNKNOWN = -1;
			BluetoothMode.STATE_OFF = 10;
			BluetoothMode.STATE_ON = 12;
			BluetoothMode.STATE_TURNING_ON = 11;
			BluetoothMode.STATE_TURNING_OFF = 13;
			return;
		}
	}

	@Override
	public final int getState() {
		return adapter.getState();
	}

	@Override
	public final void setEnabled(boolean enable, boolean endActivity) {
		// Enabling also requests discoverability. The duration comes from
		// debug.bt.discoverable_time, and a missing or negative value becomes 0. With endActivity,
		// an END_SERVICE_DIALOG broadcast goes out first and the duration is fixed at 0.
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context.
		if (enable) {
			adapter.enable();
			int i = SystemProperties.getInt("debug.bt.discoverable_time", -1);
			if (i < 0) {
				i = 0;
			}
			Intent intent;
			if (endActivity) {
				Intent intent1 = new Intent("android.intent.action.END_SERVICE_DIALOG");
				BatteryApplication.app.sendBroadcast(intent1);
				intent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
				intent.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BatteryApplication.app.startActivity(intent);
			} else {
				intent = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
				intent.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", i);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BatteryApplication.app.startActivity(intent);
			}
		} else {
			adapter.disable();
		}
	}
}
