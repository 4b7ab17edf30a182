package com.elravia.battery.control;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.common.util.StringUtils;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a newly installed package for the ad modules of BatteryApplication.mADMap (components
 * in those packages) and for the permissions of BatteryApplication.permissionsMap. When it finds
 * any, it tells the user with a notification that opens the cloud verdict on the package.
 */
public final class PackageCheckTask implements Runnable {
	private final Context context;
	private final String packageName;

	public PackageCheckTask(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	public final void run() {
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
					| PackageManager.GET_RECEIVERS | PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		String found = findModules(info);
		if (!StringUtils.isEmpty(found)) {
			String label = info.applicationInfo != null ? pm.getApplicationLabel(info.applicationInfo).toString() : packageName;
			BatteryUtils.showNotification(context, label, context.getString(R.string.ad_modules_found, label, found),
					packageName.hashCode(), false, true, packageName);
		}
	}

	/**
	 * The ad packages and watched permissions the package holds, joined by ", "; empty if none.
	 */
	static String findModules(PackageInfo info) {
		List found = new ArrayList();
		addAdModules(found, info.activities);
		addAdModules(found, info.services);
		addAdModules(found, info.receivers);
		if (info.requestedPermissions != null) {
			for (String permission : info.requestedPermissions) {
				if (BatteryApplication.permissionsMap.containsKey(permission) && !found.contains(permission)) {
					found.add(permission);
				}
			}
		}
		StringBuilder text = new StringBuilder();
		for (Object module : found) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(module);
		}
		return text.toString();
	}

	private static void addAdModules(List found, ComponentInfo[] components) {
		if (components == null) {
			return;
		}
		for (ComponentInfo component : components) {
			for (Object key : BatteryApplication.mADMap.keySet()) {
				String module = (String) key;
				if (component.name != null && component.name.startsWith(module + ".") && !found.contains(module)) {
					found.add(module);
				}
			}
		}
	}
}
