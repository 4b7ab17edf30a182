// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.update;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed app's own version, from the package manager. */
public final class AppVersion {

	private AppVersion() {
	}

	/** The version name, or "unknow" (the word callers test for) when the package can't be read. */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "unknow" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "unknow";
		}
	}

	/** The version code, or 0 when the package can't be read. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
