/*
 * Rebuilds RightFragment's settings list and then refreshes its quick items, the same two steps
 * WaveAnimationHandler runs for message code 2.
 */
package com.elravia.battery.pro.gui.fragment;

final class FragmentRefreshRunnable implements Runnable {

	final RightFragment fragment;
	
	FragmentRefreshRunnable(final RightFragment fragment2) {
		fragment = fragment2;
	}

	@Override
	public final void run() {
		RightFragment.populateSettingsList(fragment);
		RightFragment.refreshQuickItems(fragment);
	}
}
