/*
 * Hands what-code 4 and the fragment's handler to BatteryPhoneShareHelper.sendMessage;
 * TabletHandler answers code 4 by sharing a screenshot.
 */
package com.elravia.battery.pro.gui.tablet;

import com.common.util.BatteryPhoneShareHelper;

final class TabletStartTask implements Runnable {
	final BatteryTabletManagerFragment fragment;
	
	TabletStartTask(BatteryTabletManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public final void run() {
		BatteryPhoneShareHelper.sendMessage(fragment.handler, 4);
	}
}
