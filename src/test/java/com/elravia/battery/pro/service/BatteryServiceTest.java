package com.elravia.battery.pro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.database.BatteryDatabaseManager;
import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts BatteryService as the app does and sends it the broadcasts a phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		BatteryConstants.soundEnabled = true;
	}

	private BatteryService start(Intent intent) {
		BatteryService service = Robolectric.buildService(BatteryService.class, intent).create()
				.startCommand(0, 1).get();
		idle(Duration.ZERO);
		return service;
	}

	private BatteryService start() {
		return start(new Intent(app, BatteryService.class));
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		idle(Duration.ZERO);
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Waits for the service's worker thread, then runs what it handed to the main thread. */
	private static void settle(BatteryService service) throws Exception {
		ThreadPoolExecutor executor = (ThreadPoolExecutor) service.executor;
		do {
			// the queue is last in, first out: wait until the one worker has taken every task, then
			// an empty task it runs next shows that the one it took last has ended too
			while (!executor.getQueue().isEmpty()) {
				Thread.sleep(5);
			}
			executor.submit(new Runnable() {
				public void run() {
				}
			}).get(10, TimeUnit.SECONDS);
			idle(Duration.ZERO);
		} while (!executor.getQueue().isEmpty());
	}

	private static Intent battery(int level, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100)
				.putExtra("status", status).putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra("voltage", 4000).putExtra("temperature", 300);
	}

	private static Intent wifi(NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info);
	}

	private boolean broadcastChangedMode(int mode) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.elravia.battery.intent.action.ACTION_CHANGED_MODE".equals(intent.getAction())
					&& intent.getIntExtra("android.intent.extra.EXTRA_CHANGED_MODE_TYPE", 0) == mode) {
				return true;
			}
		}
		return false;
	}

	@Test(timeout = 20000)
	public void notificationShowsTheLevelAndTheSettingRemovesIt() throws Exception {
		BatteryService service = start();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		send(battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
		settle(service);

		Notification notification = shadowOf(manager).getNotification(R.string.app_name);
		assertEquals(BatteryConstants.battery_digit_icons[57], notification.icon);
		View content = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("57", ((TextView) content.findViewById(R.id.level)).getText().toString());
		assertEquals(BatteryManagerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		BatteryConstants.soundEnabled = false;
		send(new Intent("android.intent.action.UPDATE_NOTIFICATION"));
		settle(service);
		assertNull(shadowOf(manager).getNotification(R.string.app_name));
	}

	@Test(timeout = 20000)
	public void aLevelRiseWithoutChargingIsRecordedWithTheMode() {
		start();
		send(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING));
		send(battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING));
		send(battery(45, BatteryManager.BATTERY_STATUS_CHARGING));

		Cursor cursor = new BatteryDatabaseManager(app).openReadable()
				.rawQuery("select * from BatteryOptimization", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(40, cursor.getInt(cursor.getColumnIndex("battery_level_from")));
		assertEquals(42, cursor.getInt(cursor.getColumnIndex("battery_level_to")));
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("battery_mode_type")));
		cursor.close();
	}

	@Test(timeout = 20000)
	public void changeModeIntentSwitchesTheModeAndBroadcastsIt() {
		BatteryService service = start(new Intent(app, BatteryService.class)
				.putExtra("android.intent.extra.CHANGE_MODE", true)
				.putExtra("android.intent.extra.MODE_TYPE", 3));
		assertEquals(3, service.modeId);
		assertTrue(broadcastChangedMode(3));
	}

	@Test(timeout = 20000)
	public void customTimeWindowSetsBothAlarmsAndAnotherModeCancelsThem() {
		prefs.edit().putInt("ModeId", 6).putBoolean("isCustomMode", true).putInt("CustomModeType", 1)
				.putInt("DefaultCustomMode", 1).putInt("SwitchCustomMode", 2)
				.putInt("StartCustomTimeHour", 22).putInt("EndCustomTimeHour", 6).commit();
		start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			assertTrue(intent.getBooleanExtra("android.intent.extra.CHANGE_MODE", false));
			assertEquals(6, intent.getIntExtra("android.intent.extra.MODE_TYPE", 0));
		}

		prefs.edit().putInt("ModeId", 2).commit();
		start();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test(timeout = 20000)
	public void screenOffRuleSwitchesTheCustomModeAfterTheLockInterval() {
		prefs.edit().putInt("ModeId", 6).putBoolean("isCustomMode", true).putInt("CustomModeType", 2)
				.putInt("CustomModeLockInterval", 2).commit();
		start();
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(broadcastChangedMode(6));
		idle(Duration.ofMinutes(2));
		assertTrue(broadcastChangedMode(6));
	}

	@Test(timeout = 20000)
	public void screenOffCleanStopsWhitelistedBackgroundApps() {
		prefs.edit().putBoolean("CleanLockScreen", true).commit();
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setProcesses(Collections.singletonList(
				new ActivityManager.RunningAppProcessInfo("com.android.browser", 4242, null)));
		start();
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(shadowOf(manager).isPackageForceStopped("com.android.browser"));
		idle(Duration.ofSeconds(10));
		assertTrue(shadowOf(manager).isPackageForceStopped("com.android.browser"));
	}

	@Test(timeout = 20000)
	public void floatingPanelOpensWithModesAndQuickSettingsAndCloses() throws Exception {
		BatteryService service = start();
		send(new Intent("android.intent.action.START_SERVICE_DIALOG"));
		assertTrue(service.floatationDialog.isShowing());
		LinearLayout rows = (LinearLayout) service.floatationContentView.findViewById(R.id.settingsLinearLayout);
		for (int i = 0; i < 2000 && rows.getChildCount() == 0; i++) {
			Thread.sleep(5);
			idle(Duration.ZERO);
		}
		assertTrue(rows.getChildCount() > 0);
		assertTrue(service.floatationContentView.findViewById(R.id.aimodeLinearLayout).isSelected());
		// the mode in force switches nothing and gives the mode widgets back their buttons
		service.floatationContentView.findViewById(R.id.aimodeLinearLayout).performClick();
		Intent widgets = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			widgets = "android.intent.action.BATTERY_MODE_WIDGET_ACTION".equals(intent.getAction()) ? intent : widgets;
		}
		assertTrue(widgets.getBooleanExtra("android.intent.extra.EXTRA_MODE_ENABLE", false));

		send(new Intent("android.intent.action.END_SERVICE_DIALOG"));
		assertFalse(service.floatationDialog.isShowing());
	}

	@Test(timeout = 20000)
	public void wifiReminderShowsAfterADisconnectAndGoesOnReconnect() {
		prefs.edit().putInt("WifiTipType", 1).commit();
		// The reminder lists the radios that are on.
		WifiMode.getInstance().setWifiEnabled(true);
		BatteryService service = start();
		send(wifi(NetworkInfo.State.DISCONNECTED));
		idle(Duration.ofMinutes(1));
		assertNotNull(service.remindDialog);
		assertTrue(service.remindDialog.isShowing());

		send(wifi(NetworkInfo.State.CONNECTED));
		assertNull(service.remindDialog);
	}

	@Test(timeout = 20000)
	public void wifiAutoOffTurnsWifiOffAfterADisconnect() {
		prefs.edit().putInt("WifiTipType", 4).commit();
		WifiMode.getInstance().setWifiEnabled(true);
		start();
		send(wifi(NetworkInfo.State.DISCONNECTED));
		idle(Duration.ofMinutes(10));
		assertEquals(WifiManager.WIFI_STATE_DISABLED, WifiMode.getInstance().getWifiState());
	}

	@Test(timeout = 20000)
	public void wirelessSleepsOnScreenOffAndComesBackOnScreenOn() {
		prefs.edit().putBoolean("TurnWirelessCheck", true).commit();
		WifiMode.getInstance().setWifiEnabled(true);
		start();
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(Duration.ofSeconds(5));
		assertEquals(WifiManager.WIFI_STATE_DISABLED, WifiMode.getInstance().getWifiState());
		assertTrue(prefs.getBoolean("TurnOnWiFi", false));

		send(new Intent(Intent.ACTION_SCREEN_ON));
		idle(Duration.ofSeconds(13));
		assertEquals(WifiManager.WIFI_STATE_ENABLED, WifiMode.getInstance().getWifiState());
		assertFalse(prefs.getBoolean("TurnOnWiFi", true));
	}

	@Test(timeout = 20000)
	public void aConnectionSendsTheDailyReportOncePerDay() {
		long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
		prefs.edit().putBoolean("updateinfodata", true).putLong("updatealivetime", twoDaysAgo)
				.putLong("updateeventtime", twoDaysAgo).commit();
		start();
		send(wifi(NetworkInfo.State.CONNECTED));
		assertTrue(prefs.getLong("updatealivetime", 0) > twoDaysAgo);
	}
}
