/*
 * Reports whether the GPS provider is enabled and offers routes to GPS settings. The constructor
 * finds Settings.Secure.isLocationProviderEnabled by reflection for isGpsEnabled, and checks
 * whether the Settings app's widget provider receiver is exported. requestUpdate sends that
 * receiver a broadcast through a PendingIntent on API levels below 11. onSendFinished then
 * rebroadcasts UPDATE_GPS when the send reports result code 0.
 */
package com.elravia.battery.modes;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class GpsMode implements android.app.PendingIntent.OnFinished {

	/**
	 * Only the last non-null entry from the receiver query decides this value; a null or empty
	 * result leaves it false.
	 */
	private boolean receiverExported = false;
	private final String tag = "GPSMode";
	private LocationManager locationManager;
	private Method isLocationEnabledMethod;
	private Class secureClass;

	static GpsMode instance = null;

	public final boolean isReceiverExported() {
		return receiverExported;
	}

	public static GpsMode getInstance() {
		if (instance == null) {
			instance = new GpsMode();
		}
		return instance;
	}

	public GpsMode() {
		locationManager = (LocationManager) BatteryApplication.app.getSystemService(Context.LOCATION_SERVICE);

		try {
			secureClass = Class.forName("android.provider.Settings$Secure");
		} catch (Exception e) {
			secureClass = null;
		}

		try {
			// If the class lookup failed, secureClass is null, and the NullPointerException here
			// is caught, leaving the method null.
			isLocationEnabledMethod = secureClass.getMethod("isLocationProviderEnabled", ContentResolver.class,
					String.class);
		} catch (Exception e) {
			isLocationEnabledMethod = null;
		}

		PackageManager packageManager = BatteryApplication.app.getPackageManager();
		Intent intent = createSettingsIntent();
		List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
		if (receivers != null && !receivers.isEmpty()) {
			for (ResolveInfo info : receivers) {
				if (info != null) {
					ActivityInfo ai = info.activityInfo;
					receiverExported = ai == null ? false : ai.exported;
				}
			}
			receivers.clear();
		}
	}

	public final void requestUpdate() {
		try {
			// Does nothing on API 11 and above. The intent is the same one createSettingsIntent
			// builds.
			if (Build.VERSION.SDK_INT < 11) {
				Intent intent = new Intent();
				intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
				intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
				intent.setData(Uri.parse("" + Integer.parseInt("" + 3)));
				PendingIntent pendingIntent = PendingIntent.getBroadcast(BatteryApplication.app.getBaseContext(), 0,
						intent, 0);
				// Passing this registers onSendFinished as the completion callback. The new
				// Handler runs that callback on the calling thread's looper, and it throws if that
				// thread has none; the catch below absorbs that.
				pendingIntent.send(0, this, new Handler());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Intent createSettingsIntent() {
		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("" + Integer.parseInt("" + 3)));

		return intent;
	}

	public final boolean isGpsEnabled() {
		ContentResolver contentresolver = BatteryApplication.app.getContentResolver();
		boolean flag = false;
		try {
			// The method is static, so the secureClass receiver is ignored. A null method or
			// failed call leaves the result false.
			flag = (Boolean) isLocationEnabledMethod.invoke(secureClass, new Object[] { contentresolver,
					"gps" });
		} catch (Exception e) {
		}
		return flag;
	}

	public final ItemGroup createSettingsPage(boolean newTask) {
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		return new ItemGroup(intents, getClass().getName());
	}

	@Override
	public final void onSendFinished(PendingIntent pendingintent, Intent intent, int i, String s, Bundle bundle) {

		// Only result code 0 triggers the UPDATE_GPS broadcast.
		if (i == 0) {
			BatteryApplication.app.sendBroadcast(new Intent("android.intent.action.UPDATE_GPS"));
		}
	}

}
