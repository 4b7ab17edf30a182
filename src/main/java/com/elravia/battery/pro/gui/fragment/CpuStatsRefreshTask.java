/*
 * Reads core frequencies and CPU stats, then reposts the fragment's frequencyTask after two
 * seconds, and stops doing either once the fragment's stopped flag is set.
 */
package com.elravia.battery.pro.gui.fragment;

final class CpuStatsRefreshTask implements Runnable {
	final CpuStatsFragment fragment;

	CpuStatsRefreshTask(CpuStatsFragment parentFragment) {
		fragment = parentFragment;
	}

	@Override
	public final void run() {
		if (!fragment.stopped) {
			fragment.readCoreFrequencies();
			fragment.readCpuStat();
			fragment.handler.postDelayed(this.fragment.frequencyTask, 2000L);
		}
	}
}
