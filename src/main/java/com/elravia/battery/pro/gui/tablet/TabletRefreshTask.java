package com.elravia.battery.pro.gui.tablet;

/**
 * Schedules fragment.cpuRunnable 60000 ms later and does nothing else itself.
 */
final class TabletRefreshTask implements Runnable {
	final BatteryTabletManagerFragment fragment;
	
	TabletRefreshTask(BatteryTabletManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public final void run() {
		fragment.handler.postDelayed(fragment.cpuRunnable, 60000);
	}
}
