/*
 * Posts the fragment's minuteUpdateTask on its handler to run once after sixty seconds; this task
 * does not repost itself.
 */
package com.elravia.battery.pro.gui.phone;

final class BatteryPhoneScheduleTask implements Runnable {
	final BatteryPhoneManagerFragment fragment;
	BatteryPhoneScheduleTask(BatteryPhoneManagerFragment fragment) {
		
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		this.fragment.handler.postDelayed(fragment.minuteUpdateTask, 60000L);
	}
}
