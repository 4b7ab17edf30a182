/*
 * Loads the default SharedPreferences into receiver.prefs, which ModeStartTask reads later, and
 * posts message 1 to BootHandler only when RunBoot is true (default false).
 */
package com.elravia.battery.pro.receiver;

import android.preference.PreferenceManager;

import com.common.util.BatteryPhoneShareHelper;

final class PrefsCheckTask implements Runnable {
	final BatterySaverBootReceiver receiver;
	
	PrefsCheckTask(BatterySaverBootReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
    public final void run() {
		receiver.prefs = PreferenceManager.getDefaultSharedPreferences(receiver.context);
		if (receiver.prefs.getBoolean("RunBoot", false)) {
			BatteryPhoneShareHelper.sendMessage(receiver.handler, 1);
		}
	}
}
