package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Drops an uninstalled app from the battery use list.
 */
final class AppPackageReceiver extends BroadcastReceiver {
	final AppStatisticsFragment fragment;

	AppPackageReceiver(AppStatisticsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			fragment.removePackage(intent.getDataString());
		}
	}
}
