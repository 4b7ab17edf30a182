package com.elravia.battery.pro.gui.fragment;

/**
 * Shows the loaded battery use list, on the UI thread.
 */
final class ShowResultsTask implements Runnable {
	final AppStatisticsFragment fragment;

	ShowResultsTask(AppStatisticsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.onStatsLoaded();
	}
}
