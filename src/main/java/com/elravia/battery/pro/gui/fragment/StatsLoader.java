package com.elravia.battery.pro.gui.fragment;

import android.os.SystemClock;

/**
 * Reads the battery statistics and builds the battery use list off the UI thread.
 */
final class StatsLoader implements Runnable {
	final AppStatisticsFragment fragment;

	// restarted: loaded again from the menu, after a plug change or a root change; same work
	StatsLoader(AppStatisticsFragment fragment, boolean restarted) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.collectStats(SystemClock.elapsedRealtime() * 1000, SystemClock.uptimeMillis() * 1000);
	}
}
