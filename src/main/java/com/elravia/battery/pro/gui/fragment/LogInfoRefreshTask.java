/*
 * Calls refreshStats on the fragment, then reposts updateTask after two seconds; nothing here ends
 * the cycle.
 */
package com.elravia.battery.pro.gui.fragment;

final class LogInfoRefreshTask implements Runnable {
	final LogInfoFragment fragment;

	LogInfoRefreshTask(LogInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.refreshStats();
		fragment.handler.postDelayed(this.fragment.updateTask, 2000L);
	}
}
