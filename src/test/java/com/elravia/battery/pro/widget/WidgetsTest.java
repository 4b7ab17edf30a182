package com.elravia.battery.pro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.StartApp;
import com.elravia.battery.pro.gui.SafeCleanActivity;
import com.elravia.battery.pro.gui.dialog.PromotionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	private void tap(int widgetId, int viewId) {
		widgets.getViewFor(widgetId).findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int modeShown(int widgetId) {
		return widgets.getViewFor(widgetId).findViewById(R.id.powersaveModeImageView).getVisibility();
	}

	@Test
	public void modeWidgetsShowTheSavedModeAndFollowTheService() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ModeId", 4).commit();
		int daily = widgets.createWidget(DailyModeAppWidgetProvider.class, R.layout.widgetdailymodelayout);
		int game = widgets.createWidget(GameModeAppWidgetProvider.class, R.layout.widgetgamemodelayout);
		assertEquals(View.VISIBLE, modeShown(daily));
		assertEquals(View.GONE, modeShown(game));

		// what BatteryService sends once it has switched to mode 3
		Intent done = new Intent("android.intent.action.BATTERY_MODE_WIDGET_ACTION");
		done.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", true);
		done.putExtra("android.intent.extra.MODE_TYPE", 3);
		app.sendBroadcast(done);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, modeShown(daily));
		assertEquals(View.VISIBLE, modeShown(game));

		// while the service switches a mode, the widgets take no tap
		Intent busy = new Intent("android.intent.action.BATTERY_MODE_WIDGET_ACTION");
		busy.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", false);
		app.sendBroadcast(busy);
		shadowOf(Looper.getMainLooper()).idle();
		tap(daily, R.id.widgetLayout);
		assertNull(shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachModeWidgetTapAsksTheMainScreenForItsMode() throws Exception {
		Intent started = null;
		Class<?>[] providers = { PowersaveModeAppWidgetProvider.class, GameModeAppWidgetProvider.class,
				DailyModeAppWidgetProvider.class, StandbyModeAppWidgetProvider.class, CustomModeAppWidgetProvider.class };
		int[] layouts = { R.layout.widgetpowersavemodelayout, R.layout.widgetgamemodelayout,
				R.layout.widgetdailymodelayout, R.layout.widgetstandbymodelayout, R.layout.widgetcustommodelayout };
		for (int i = 0; i < providers.length; i++) {
			int id = widgets.createWidget((Class<? extends AppWidgetProvider>) providers[i], layouts[i]);
			tap(id, R.id.widgetLayout);
			started = shadowOf(app).getNextStartedActivity();
			assertEquals(BatteryManagerActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(i + 2, started.getIntExtra("android.intent.extra.EXTRA_TYPE", 0));
			assertTrue(started.getBooleanExtra("android.intent.extra.EXTRA_MODE", false));
		}

		// unpaid, the main screen offers the upgrade for the custom mode instead of switching
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ModeId", 1).commit();
		app.sendStickyBroadcast(StartApp.batteryChanged(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0,
				BatteryManager.BATTERY_HEALTH_GOOD, 3900, 300));
		Robolectric.buildActivity(BatteryManagerActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PromotionDialog);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("ModeId", 0));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void quickSettingsWidgetShowsTheSettingsAndTogglesWifi() {
		WifiMode.getInstance().setWifiEnabled(true);
		int id = widgets.createWidget(BatteryAppWidgetProvider.class, R.layout.batteryappwidgetlayout);
		// Wi-Fi is the first cell unless the user moved it
		View view = widgets.getViewFor(id);
		assertEquals(app.getString(R.string.wifi), ((TextView) view.findViewById(R.id.quickText1)).getText().toString());
		assertEquals(R.drawable.ic_wifi_p, shadowOf(((ImageView) view.findViewById(R.id.quickImage1)).getDrawable()).getCreatedFromResId());

		tap(id, R.id.quickLinearLayout1);
		assertEquals(WifiManager.WIFI_STATE_DISABLED, WifiMode.getInstance().getWifiState());
		view = widgets.getViewFor(id);
		assertEquals(R.drawable.ic_wifi_n, shadowOf(((ImageView) view.findViewById(R.id.quickImage1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void safeCleanWidgetTapStartsTheCleaning() {
		int id = widgets.createWidget(SafeCleanWidgetProvider.class, R.layout.widgetsafecleanlayout);
		tap(id, R.id.widgetLayout);
		// what the started cleaning does: SettingScreensTest.safeCleanKeepsTheChosenAppsAndStopsTheOtherBackgroundOnes
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SafeCleanActivity.class.getName(), started.getComponent().getClassName());
	}
}
