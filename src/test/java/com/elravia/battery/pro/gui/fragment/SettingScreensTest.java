package com.elravia.battery.pro.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.WheelView;
import com.elravia.battery.adapter.AppItem;
import com.elravia.battery.database.BatteryDatabaseManager;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.StartApp;
import com.elravia.battery.pro.gui.SafeCleanActivity;
import com.elravia.battery.pro.gui.dialog.AppFilterDialog;
import com.elravia.battery.pro.gui.dialog.PromotionDialog;
import com.elravia.battery.pro.service.BatteryService;
import com.common.util.RootChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings, optimize, defence and safe clean screens, opened from the navigation menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingScreensTest.RootSwitch.class)
public class SettingScreensTest {

	private static BatteryManagerActivity start() throws Exception {
		return (BatteryManagerActivity) StartApp.launch(StartApp.batteryChanged(57, 100,
				BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_GOOD, 3900, 315));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void open(BatteryManagerActivity activity, int menuRow) {
		activity.findViewById(menuRow).performClick();
		idle();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsReachTheMainScreenAndTheQuickSettings() throws Exception {
		BatteryManagerActivity activity = start();
		assertEquals("31.5\u00b0C", text(activity.getWindow().getDecorView(), R.id.temperature));
		open(activity, R.id.settingsSettingsLayout);
		activity.findViewById(R.id.fTempRelativeLayout).performClick();
		assertTrue(prefs().getBoolean(BatteryConstants.fahrenheitTempKey, false));
		boolean listMode = prefs().getBoolean("ListMode", true);
		activity.findViewById(R.id.listModeRelativeLayout).performClick();
		assertEquals(!listMode, prefs().getBoolean("ListMode", true));
		// the quick settings on the right switch between their list and their grid
		assertEquals(listMode ? View.VISIBLE : View.GONE, activity.findViewById(R.id.gridLayout).getVisibility());
		activity.findViewById(R.id.notificationRelativeLayout).performClick();
		assertFalse(prefs().getBoolean(BatteryConstants.showNotificationKey, true));
		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent.add(intent.getAction());
		}
		assertTrue(sent.contains("android.intent.action.UPDATE_NOTIFICATION_STYLE"));
		assertTrue(sent.contains("android.intent.action.UPDATE_NOTIFICATION"));

		// back closes the quick settings that the list mode opened, then returns to the main screen
		activity.onBackPressed();
		activity.onBackPressed();
		idle();
		assertEquals("88.70\u00b0F", text(activity.getWindow().getDecorView(), R.id.temperature));
	}

	@Test
	public void optimizeListsTheSavedBatteryTimeUntilCleared() throws Exception {
		BatteryDatabaseManager database = new BatteryDatabaseManager(RuntimeEnvironment.getApplication()).openWritable();
		database.insertOptimization(60, 75, 2, 1000);
		database.insertOptimization(20, 35, 3, 2000);
		database.close();
		BatteryManagerActivity activity = start();
		open(activity, R.id.settingsSettingsLayout);
		open(activity, R.id.tipsRelativeLayout);
		ListView list = (ListView) activity.findViewById(R.id.optimizeListview);
		for (int i = 0; i < 1000 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("We improved the power for you: from 20% to 35%", text(row, R.id.optimizeInfoText));
		assertEquals("Mode: " + activity.getString(R.string.game_video_mode), text(row, R.id.optimizeModeTypeText));

		SaveInfoFragment fragment = (SaveInfoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clean));
		for (int i = 0; i < 1000 && list.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.infoText).getVisibility());
	}

	@Test
	public void defenceSendsTheWifiTipTypeToTheRunningService() throws Exception {
		BatteryManagerActivity activity = start();
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.process = app.getPackageName();
		service.started = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
		while (shadowOf(app).getNextStartedService() != null) {
		}
		open(activity, R.id.defenseSettingsLayout);
		activity.findViewById(R.id.wifiRelativeLayout).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(3);
		dialog.findViewById(R.id.btn_datetime_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(3, prefs().getInt("WifiTipType", 2));
		Intent sent = shadowOf(app).getNextStartedService();
		assertTrue(sent.getBooleanExtra("android.intent.extra.CHANGE_WIFI_TIP", false));

		// the service takes the stored type as the Wi-Fi reminder's delay
		BatteryConstants.minLevelB = 0;
		Robolectric.buildService(BatteryService.class, sent).create().startCommand(0, 1);
		assertEquals(3, BatteryConstants.minLevelB);

		// without root the scan interval is only stored; without a licence the handler stays closed
		activity.findViewById(R.id.wirelessTimeToggleButton).performClick();
		assertFalse(prefs().getBoolean("RunWiFiInterval", true));
		activity.findViewById(R.id.eventLayout).performClick();
		assertEquals(activity.getString(R.string.you_are_not_an_advanced_user),
				text(ShadowToast.getLatestToast().getView(), R.id.toastText));
	}

	/**
	 * The root check: the device's own answer, or "rooted" while a test says so (one shadow for the
	 * whole class, since the native library loads into one sandbox only). The fake su still
	 * refuses every root command.
	 */
	@Implements(RootChecker.class)
	public static class RootSwitch {
		static boolean rooted;

		@Implementation
		protected static boolean isRooted() {
			return rooted || reflector(RootCheckerReflector.class).isRooted();
		}
	}

	@ForType(RootChecker.class)
	interface RootCheckerReflector {
		@Static
		@Direct
		boolean isRooted();
	}

	private static void assertEachOffersTheUpgrade(BatteryManagerActivity activity, int... views) {
		for (int view : views) {
			ShadowDialog.reset();
			activity.findViewById(view).performClick();
			assertTrue(ShadowDialog.getLatestDialog() instanceof PromotionDialog);
		}
	}

	@Test
	public void onARootedPhoneTheLicenceRefusesEachPaidModeWithTheUpgradeOffer() throws Exception {
		RootSwitch.rooted = true;
		try {
			BatteryManagerActivity activity = start();
			assertEachOffersTheUpgrade(activity, R.id.powersaveModeLayout, R.id.gamemodeLayout,
					R.id.dailymodeLayout, R.id.standbyModeLayout, R.id.customModeLayout);
			open(activity, R.id.settingsSettingsLayout);
			assertEachOffersTheUpgrade(activity, R.id.powersaveModeRelativeLayout, R.id.gameModeRelativeLayout,
					R.id.dailyModeRelativeLayout, R.id.standbyModeRelativeLayout, R.id.customModeRelativeLayout);
			// no mode editor opened
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			RootSwitch.rooted = false;
		}
	}

	/** The same on a large screen, through the tablet's main screen. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void onARootedTabletTheLicenceRefusesEachPaidModeWithTheUpgradeOffer() throws Exception {
		onARootedPhoneTheLicenceRefusesEachPaidModeWithTheUpgradeOffer();
	}

	/** An ActivityManager whose stopped packages give their memory back. */
	@Implements(ActivityManager.class)
	public static class FreeingActivityManager extends ShadowActivityManager {
		static long available = 100L << 20;

		@Implementation
		protected void forceStopPackage(String packageName) {
			super.forceStopPackage(packageName);
			available += 30L << 20;
		}

		@Implementation
		protected void getMemoryInfo(ActivityManager.MemoryInfo info) {
			info.availMem = available;
		}
	}

	private static ResolveInfo installLauncherApp(String packageName, String label) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.nonLocalizedLabel = label;
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, packageName + ".Main"));
		return launcher;
	}

	private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, 1000, null);
		process.importance = importance;
		return process;
	}

	@Test
	@Config(shadows = FreeingActivityManager.class)
	public void safeCleanKeepsTheChosenAppsAndStopsTheOtherBackgroundOnes() throws Exception {
		installLauncherApp("com.example.keep", "Keep");
		installLauncherApp("com.example.drop", "Drop");
		installLauncherApp("com.example.front", "Front");
		installLauncherApp("com.example.kee", "Kee");
		BatteryManagerActivity activity = start();
		open(activity, R.id.safekillSettingsLayout);
		((Spinner) activity.findViewById(R.id.safetypeSpiner)).setSelection(1);
		idle();
		assertEquals(1, prefs().getInt("KillListType", 0));

		SafeCleanFragment fragment = (SafeCleanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
		AppFilterDialog dialog = (AppFilterDialog) ShadowDialog.getLatestDialog();
		ListView apps = (ListView) dialog.findViewById(R.id.mAppListView);
		for (int i = 0; i < 1000 && apps.getAdapter() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		int keep = -1;
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			Object item = apps.getAdapter().getItem(i);
			if (item instanceof AppItem && "Keep".equals(((AppItem) item).getLabel())) {
				keep = i;
			}
		}
		apps.performItemClick(null, keep, keep);
		assertEquals("com.example.keep/com.example.keep.Main", prefs().getString("WhiteAppFilter", ""));
		assertEquals(1, ((ListView) activity.findViewById(R.id.appFilterListView)).getAdapter().getCount());

		// the widget opens the cleaning over its own place
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		processes.add(process("com.example.keep", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
		processes.add(process("com.example.drop", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
		processes.add(process("com.example.front", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
		// a name inside a listed one is not on the list
		processes.add(process("com.example.kee", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
		shadowOf(manager).setProcesses(processes);
		Intent widgetTap = new Intent(app, SafeCleanActivity.class);
		widgetTap.setSourceBounds(new Rect(10, 200, 110, 300));
		Robolectric.buildActivity(SafeCleanActivity.class, widgetTap).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertTrue(shadowOf(manager).isPackageForceStopped("com.example.drop"));
		assertFalse(shadowOf(manager).isPackageForceStopped("com.example.keep"));
		assertFalse(shadowOf(manager).isPackageForceStopped("com.example.front"));
		assertTrue(shadowOf(manager).isPackageForceStopped("com.example.kee"));
		String total = new String(Files.readAllBytes(Paths.get("/proc/meminfo"))).split("\\s+")[1];
		// two stopped apps of 30 MB each
		String percent = com.common.util.CpuLoadCalculator.format((60L << 20) * 100.0 / (Long.parseLong(total) * 1024));
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull(toast);
		assertEquals(app.getString(R.string.memory_has_been_released, Formatter.formatFileSize(app, 60L << 20), percent + "%"),
				text(toast.getView(), R.id.toastText));
	}
}
