/*
 * Calls updateBatteryInfo for the fragment, then reposts batteryUpdateTask after ten seconds,
 * which forms a ten-second loop when that field holds this task.
 */
package com.elravia.battery.pro.gui.phone;

final class BatteryPhoneUpdateTask implements Runnable {
	final BatteryPhoneManagerFragment fragment;
	
	BatteryPhoneUpdateTask(BatteryPhoneManagerFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void run() {
		BatteryPhoneManagerFragment.updateBatteryInfo(fragment);
		this.fragment.handler.postDelayed(fragment.batteryUpdateTask, 10000L);
	}
}
