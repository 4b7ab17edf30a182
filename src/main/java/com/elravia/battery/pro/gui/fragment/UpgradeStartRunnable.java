/*
 * Runnable that starts UpgradeFragment's triangleAnimation when it runs.
 */
package com.elravia.battery.pro.gui.fragment;

final class UpgradeStartRunnable implements Runnable {

	final UpgradeFragment fragment;
	
	UpgradeStartRunnable(final UpgradeFragment fragment2) {
		fragment = fragment2;
	}

	@Override
	public final void run() {
		fragment.triangleAnimation.start();
	}

}
