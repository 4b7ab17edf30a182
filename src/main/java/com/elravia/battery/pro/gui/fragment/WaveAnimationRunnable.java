/*
 * Sends message code 1 with index i to fragment.updateHandler for each i from 1 to
 * quickImageIds.length minus 1, sleeping 35 ms after each so the items start in turn.
 */
package com.elravia.battery.pro.gui.fragment;

import com.common.util.BatteryPhoneShareHelper;

final class WaveAnimationRunnable implements Runnable {
	final RightFragment fragment;

	WaveAnimationRunnable(RightFragment fragment2) {
		fragment = fragment2;
	}

	@Override
	public final void run() {
		int i = 1;
		while (i < fragment.quickImageIds.length) {
			BatteryPhoneShareHelper.sendMessage(fragment.updateHandler, 1, i);
			i++;
			try {
				Thread.sleep(35);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
