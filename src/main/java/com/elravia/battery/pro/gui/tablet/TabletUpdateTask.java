/*
 * Calls updateBatteryInfo, then posts fragment.batteryRunnable after 10000 ms; when that runnable
 * is this task, the refresh repeats every ten seconds.
 */
package com.elravia.battery.pro.gui.tablet;

final class TabletUpdateTask implements Runnable {
	final BatteryTabletManagerFragment fragment;
	
	TabletUpdateTask(BatteryTabletManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public final void run() {
		BatteryTabletManagerFragment.updateBatteryInfo(fragment);
		fragment.handler.postDelayed(fragment.batteryRunnable, 10000);
	}
}
