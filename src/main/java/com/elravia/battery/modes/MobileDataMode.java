/*
 * Reads and switches mobile data through framework methods found by reflection. Below API 21 it
 * uses ConnectivityManager's getMobileDataEnabled and setMobileDataEnabled; from 21 it uses
 * TelephonyManager's getDataEnabled and setDataEnabled. Any failure to read or switch stores false
 * under "MobileDataEnable" in the default preferences. A failed switch call also opens a settings
 * screen. openSettings and createSettingsPage both assemble several candidate settings screens,
 * ordered by API level.
 */
package com.elravia.battery.modes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.common.util.IntentUtils;
import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class MobileDataMode {
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	private Method isMobileDataEnabledMethod;
	private Method getDataEnabledMethod;

	private final String tag = "MobileDataMode";
	private Method setMobileDataEnabledMethod;
	private Method setDataEnabledMethod;
	boolean enabled = false;

	static MobileDataMode instance = null;

	public static MobileDataMode getInstance() {
		if (instance == null) {
			instance = new MobileDataMode();
		}
		return instance;
	}

	public MobileDataMode() {
		connectivityManager = (ConnectivityManager) BatteryApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			isMobileDataEnabledMethod = connectivityManager.getClass().getMethod("getMobileDataEnabled");
		} catch (Exception e) {
			isMobileDataEnabledMethod = null;
		}

		try {
			setMobileDataEnabledMethod = connectivityManager.getClass().getMethod("setMobileDataEnabled",
					new Class[] { Boolean.TYPE });
		} catch (Exception e) {
			setMobileDataEnabledMethod = null;
		}

		// From API 21 the TelephonyManager methods are looked up too, and both getMobileDataState
		// and setMobileData use them instead of the ConnectivityManager ones on those versions.
		if (Build.VERSION.SDK_INT >= 21) {
			telephonyManager = (TelephonyManager) BatteryApplication.app.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				getDataEnabledMethod = telephonyManager.getClass().getMethod("getDataEnabled");
			} catch (Exception e) {
				isMobileDataEnabledMethod = null;
			}

			try {
				setDataEnabledMethod = telephonyManager.getClass().getMethod("setDataEnabled",
						new Class[] { Boolean.TYPE });
			} catch (Exception e) {
				setMobileDataEnabledMethod = null;
			}
		}
	}

	/**
	 * Returns false on any failure and records it. This includes a method that was never found,
	 * since invoking through a null reference throws and lands in the catch.
	 */
	public final boolean getMobileDataState() {
		boolean result = false;
		try {
			if (Build.VERSION.SDK_INT >= 21) {
				result = (Boolean) getDataEnabledMethod.invoke(telephonyManager);
			} else {
				result = (Boolean) isMobileDataEnabledMethod.invoke(connectivityManager);
			}
		} catch (Exception e) {
			Log.e(tag, "getDataState", e);
			saveFailure();
		}
		return result;
	}

	/**
	 * Builds four candidates and passes them to IntentUtils.startActivity in an order chosen by
	 * API level. From 21 the order is data usage, mobile network, roaming, wireless; before 21 it
	 * is phone settings, wireless, mobile network, roaming.
	 */
	public static void openSettings() {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setClassName("com.android.phone", "com.android.phone.Settings");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent intent1 = new Intent("android.intent.action.VIEW");
		intent1.setClassName("com.android.phone", "com.android.phone.MobileNetworkSettings");
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent intent2 = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
		intent2.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));

		Intent intent3 = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (Build.VERSION.SDK_INT >= 21) {
			Intent intent4 = new Intent(Intent.ACTION_MANAGE_NETWORK_USAGE);
			intent4.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.Settings$DataUsageSummaryActivity"));
			intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			IntentUtils.startActivity(BatteryApplication.app.getBaseContext(), new Intent[] { intent4, intent1, intent2,
					intent3 });
		} else {
			IntentUtils.startActivity(BatteryApplication.app.getBaseContext(), new Intent[] { intent, intent3, intent1,
					intent2 });
		}
	}

	/**
	 * From API 21 the group holds four intents: data usage, roaming, phone settings, mobile
	 * network. Earlier versions get the last three only.
	 */
	public final ItemGroup createSettingsPage(boolean newTask) {
		List<Intent> intentList = new ArrayList<Intent>();

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setClassName("com.android.phone", "com.android.phone.Settings");
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		Intent intent1 = new Intent("android.intent.action.VIEW");
		intent1.setClassName("com.android.phone", "com.android.phone.MobileNetworkSettings");
		if (newTask) {
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		Intent intent2 = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
		intent2.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
		if (newTask) {
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		if (Build.VERSION.SDK_INT >= 21) {
			Intent intent3 = new Intent(Intent.ACTION_MANAGE_NETWORK_USAGE);
			intent3.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.Settings$DataUsageSummaryActivity"));
			if (newTask) {
				intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intentList.add(intent3);
			intentList.add(intent2);
			intentList.add(intent);
			intentList.add(intent1);
		} else {
			intentList.add(intent2);
			intentList.add(intent);
			intentList.add(intent1);
		}
		return new ItemGroup(intentList, getClass().getName());
	}

	/**
	 * toggle mobile data on/off
	 * @param isOn whether mobile data is currently on; true switches it off, false switches it on.
	 */
	public final void setMobileData(boolean isOn) {

		if (Build.VERSION.SDK_INT >= 21) {
			// When the setter was not found only the failure is recorded; no settings screen opens.
			if (setDataEnabledMethod != null) {
				if (isOn) {
					try {
						setDataEnabledMethod.invoke(telephonyManager, false);
					} catch (Exception e) {
						Log.e(tag, "Exception", e);
						saveFailure();
						openSettings();
					}
				} else {
					try {
						setDataEnabledMethod.invoke(telephonyManager, true);
					} catch (Exception e) {
						Log.e(tag, "Exception", e);
						saveFailure();
						openSettings();
					}
				}
			} else {
				saveFailure();
			}
		} else {
			if (setMobileDataEnabledMethod != null) {
				if (isOn) {
					try {
						setMobileDataEnabledMethod.invoke(connectivityManager, false);
						// Blocks the caller for 150 ms after the switch. If the sleep is
						// interrupted, the catch below still records a failure and opens settings,
						// even though the switch call itself returned.
						Thread.sleep(150L);
					} catch (Exception e) {
						Log.e(tag, "Exception", e);
						saveFailure();
						openSettings();
					}
				} else {
					try {
						setMobileDataEnabledMethod.invoke(connectivityManager, true);
						Thread.sleep(150L);
					} catch (Exception e) {
						Log.e(tag, "Exception", e);
						saveFailure();
						openSettings();
					}
				}
			} else {
				saveFailure();
			}
		}
	}

	/**
	 * Records under "MobileDataEnable" that the switch failed; the service reads it before turning
	 * mobile data off.
	 */
	private static void saveFailure() {
		// commit writes synchronously, so the flag is stored before this returns.
		PreferenceManager.getDefaultSharedPreferences(BatteryApplication.app).edit()
				.putBoolean("MobileDataEnable", false).commit();
	}
}
