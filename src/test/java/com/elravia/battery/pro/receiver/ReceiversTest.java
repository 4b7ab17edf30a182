package com.elravia.battery.pro.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravia.battery.pro.R;
import com.elravia.battery.pro.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the main thread until the receiver's worker threads have handed it what they found. */
	private static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(25);
		}
		return false;
	}

	@Test
	public void bootStartsTheServiceInTheSavedMode() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("RunBoot", true).putInt("ModeId", 4)
				.commit();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alarms.peekNextScheduledAlarm() != null;
			}
		}));
		// without root the saved mode is left to the service, started by the alarm
		Intent start = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(BatteryService.class.getName(), start.getComponent().getClassName());
		assertTrue(start.getBooleanExtra("Init", false));
		Robolectric.buildService(BatteryService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name);
		View content = shown.contentView.apply(app, new FrameLayout(app));
		assertEquals(app.getString(R.string.daily_mode), ((TextView) content.findViewById(R.id.modeText)).getText().toString());
	}

	/** What the system does with a package event: the manifest's receivers for it get it. */
	private void sendPackageEvent(String action, String name) {
		Intent event = new Intent(action, Uri.parse("package:" + name));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(event, 0);
		assertEquals(1, receivers.size());
		assertEquals(BatteryGuardReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new BatteryGuardReceiver().onReceive(app, event);
	}

	@Test
	public void anInstalledPackageWithAWatchedPermissionIsReported() throws Exception {
		install("org.example.tracker");
		install("com.elravia.other");
		sendPackageEvent(Intent.ACTION_PACKAGE_ADDED, "com.elravia.other");
		sendPackageEvent(Intent.ACTION_PACKAGE_ADDED, "org.example.tracker");
		final org.robolectric.shadows.ShadowNotificationManager notifications =
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notifications.size() > 0;
			}
		}));
		Notification shown = notifications.getNotification("org.example.tracker".hashCode());
		assertEquals("org.example.tracker contains: android.permission.ACCESS_GPS",
				shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// a tap opens the cloud verdict on the package
		assertEquals("http://www.app.example/cloud/defence.php?packagename=org.example.tracker",
				shadowOf(shown.contentIntent).getSavedIntent().getDataString());
		assertEquals(1, notifications.size());

		// with the defence tips off, nothing is checked
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DefenseTips", false).commit();
		sendPackageEvent(Intent.ACTION_PACKAGE_REPLACED, "org.example.tracker");
		Thread.sleep(200);
		assertEquals(0, notifications.size());
	}

	private void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.requestedPermissions = new String[] { "android.permission.ACCESS_GPS" };
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
