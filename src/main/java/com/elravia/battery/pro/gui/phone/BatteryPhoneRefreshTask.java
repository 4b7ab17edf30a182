/*
 * Asks BatteryPhoneShareHelper to send code 4 to the fragment's handler, the code that
 * BatteryPhoneHandler answers by sharing a screenshot.
 */
package com.elravia.battery.pro.gui.phone;

import com.common.util.BatteryPhoneShareHelper;

final class BatteryPhoneRefreshTask implements Runnable {
	final BatteryPhoneManagerFragment fragment;

	BatteryPhoneRefreshTask(BatteryPhoneManagerFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void run() {
		BatteryPhoneShareHelper.sendMessage(fragment.handler, 4);
	}
}
