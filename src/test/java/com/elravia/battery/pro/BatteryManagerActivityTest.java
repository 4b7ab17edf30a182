package com.elravia.battery.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elravia.base.ui.RadialProgressWidget;
import com.elravia.battery.pro.gui.dialog.PromotionDialog;
import com.elravia.battery.pro.service.BatteryService;
import com.elravia.battery.pro.slidingui.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BatteryManagerActivityTest {

	private static Activity start() throws Exception {
		return StartApp.launch(StartApp.batteryChanged(131, 200, BatteryManager.BATTERY_STATUS_CHARGING,
				BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 4100, 298));
	}

	@Test
	public void launcherShowsTheBatteryOfTheBroadcast() throws Exception {
		Activity activity = start();
		assertTrue(activity instanceof BatteryManagerActivity);
		assertEquals(65, ((RadialProgressWidget) activity.findViewById(R.id.radialProgressWidget)).getCurrentValue());
		assertEquals("Charging (AC)", ((TextView) activity.findViewById(R.id.status)).getText().toString());
		assertEquals("Good", ((TextView) activity.findViewById(R.id.health)).getText().toString());
		assertEquals("4100 mV", ((TextView) activity.findViewById(R.id.voltage)).getText().toString());
		assertEquals("29.8\u00b0C", ((TextView) activity.findViewById(R.id.temperature)).getText().toString());
		activity.sendBroadcast(StartApp.batteryChanged(131, 200, BatteryManager.BATTERY_STATUS_CHARGING,
				BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 4100, -15));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-1.5\u00b0C", ((TextView) activity.findViewById(R.id.temperature)).getText().toString());
		// read by the native library from the cpufreq files the run wrote
		assertEquals("1200MHz", ((TextView) activity.findViewById(R.id.cpu)).getText().toString());
	}

	@Test
	public void slidingMenusOpenAndClose() throws Exception {
		BatteryManagerActivity activity = (BatteryManagerActivity) start();
		SlidingMenu menu = activity.getSlidingMenu();
		View content = activity.findViewById(R.id.content_frame);
		View left = activity.findViewById(R.id.menu_frame);
		View right = activity.findViewById(R.id.menu_frame_two);

		menu.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(menu.isMenuShowing());
		assertTrue(left.isShown());
		assertFalse(right.isShown());
		assertEquals(left.getWidth(), content.getTranslationX(), 0);

		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(menu.isMenuShowing());
		assertEquals(0, content.getTranslationX(), 0);
		assertFalse(left.isShown());

		// a swipe to the left opens the right menu, a tap on the content beside it closes it
		swipe(menu, 250, 50);
		assertTrue(right.isShown());
		assertEquals(-right.getWidth(), content.getTranslationX(), 0);
		swipe(menu, 10, 10);
		assertFalse(menu.isMenuShowing());
		assertEquals(0, content.getTranslationX(), 0);
		assertFalse(activity.isFinishing());
	}

	private static void swipe(SlidingMenu menu, float fromX, float toX) {
		long time = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, toX, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void modeButtonTellsTheRunningServiceAndAnUnpaidModeOffersTheUpgrade() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ModeId", 4).commit();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.process = app.getPackageName();
		running.started = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		Activity activity = start();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		activity.findViewById(R.id.aimodeLayout).performClick();
		Intent change = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BatteryService.class.getName(), change.getComponent().getClassName());
		assertTrue(change.getBooleanExtra("android.intent.extra.CHANGE_MODE", false));
		assertEquals(1, change.getIntExtra("android.intent.extra.MODE_TYPE", 0));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("ModeId", 0));
		assertEquals("AI Mode", ((TextView) activity.findViewById(R.id.currentMode)).getText().toString());

		// the licence refuses each paid mode
		int[] paid = { R.id.powersaveModeLayout, R.id.gamemodeLayout, R.id.dailymodeLayout, R.id.standbyModeLayout,
				R.id.customModeLayout };
		for (int layout : paid) {
			ShadowDialog.reset();
			activity.findViewById(layout).performClick();
			assertTrue(ShadowDialog.getLatestDialog() instanceof PromotionDialog);
		}
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("ModeId", 0));
	}

	/** The same jobs on a large screen, through the tablet's main screen. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsTheBatteryAndSwitchesTheMode() throws Exception {
		launcherShowsTheBatteryOfTheBroadcast();
		assertFalse(BatteryApplication.app.isPhone());
		modeButtonTellsTheRunningServiceAndAnUnpaidModeOffersTheUpgrade();
	}
}
