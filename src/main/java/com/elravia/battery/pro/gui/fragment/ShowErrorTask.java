package com.elravia.battery.pro.gui.fragment;

/**
 * Shows why the battery use list could not be loaded, on the UI thread.
 */
final class ShowErrorTask implements Runnable {
	final AppStatisticsFragment fragment;

	ShowErrorTask(AppStatisticsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.onStatsError();
	}
}
