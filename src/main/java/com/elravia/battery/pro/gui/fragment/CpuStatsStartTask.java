/*
 * Starts the fragment's statTask on a new background thread, but only while the fragment is not
 * stopped.
 */
package com.elravia.battery.pro.gui.fragment;

final class CpuStatsStartTask implements Runnable {
	final CpuStatsFragment fragment;

	CpuStatsStartTask(CpuStatsFragment parentFragment) {
		fragment = parentFragment;
	}

	@Override
	public final void run() {
		if (!fragment.stopped) {
			new Thread(fragment.statTask).start();
		}
	}
}
