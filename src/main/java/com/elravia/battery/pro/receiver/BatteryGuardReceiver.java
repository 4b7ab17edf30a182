/*
 * Handles package-added and package-replaced broadcasts the same way. It reloads the
 * defenseTipsKey preference, default true, into the static BatteryConstants.defenseTipShown. When
 * that flag is true, it passes the broadcast's data string to handlePackage, which starts a
 * PackageCheckTask for the package name on a new thread. Exceptions on either path are swallowed.
 */
package com.elravia.battery.pro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.util.StringUtils;
import com.elravia.battery.control.PackageCheckTask;
import com.elravia.battery.pro.BatteryConstants;

public class BatteryGuardReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				BatteryConstants.defenseTipShown = prefs.getBoolean(BatteryConstants.defenseTipsKey, true);
				if (BatteryConstants.defenseTipShown) {
					handlePackage(intent.getDataString(), context);
				}
			} catch (Exception e) {}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
			try {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				BatteryConstants.defenseTipShown = prefs.getBoolean(BatteryConstants.defenseTipsKey, true);
				if (BatteryConstants.defenseTipShown) {
					handlePackage(intent.getDataString(), context);
				}
			} catch (Exception e) {}
		}
	}
	
	private static void handlePackage(String location, Context context) {
		if (!StringUtils.isEmpty(location)) {
			if (location.startsWith("package:")) {
				// Drops the 8-character prefix, so package:org.example.app becomes
				// org.example.app; a string without the prefix is used unchanged.
				location = location.substring(8, location.length());
			}
			// Names containing "com.elravia" are never checked.
			if (!location.contains("com.elravia")) {
				PackageCheckTask task = new PackageCheckTask(context, location);
				// Each qualifying broadcast starts its own thread, which is not joined.
				new Thread(task).start();
			}
		}
	}

}
