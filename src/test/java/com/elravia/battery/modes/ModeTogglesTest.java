package com.elravia.battery.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.elravia.battery.item.ModeItem;
import com.elravia.battery.item.ModeItemFactory;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each toggle changes the device state (held by Robolectric's shadows) and reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeTogglesTest {

	private BatteryApplication app;

	@Before
	public void setUp() {
		app = BatteryApplication.app;
		// The singletons keep the system services of the application they were built with.
		WifiMode.instance = null;
		BluetoothMode.instance = null;
		BrightnessMode.instance = null;
		SoundMode.instance = null;
		SyncMode.instance = null;
	}

	@Test
	public void wifiRowSwitchesWifiAndRecordsThatSwitchingWorks() {
		WifiMode.getInstance().setWifiEnabled(false);
		ModeItem item = ModeItemFactory.createModeItem(1, 0, app);
		View row = item.getHandler().createView(null, LayoutInflater.from(app), item, app, false, 0xFF202020);
		row.findViewById(R.id.clicable_right).performClick();
		assertEquals(WifiManager.WIFI_STATE_ENABLED, WifiMode.getInstance().getWifiState());
		assertEquals(app.getString(R.string.turned_on), item.getDescription());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("WiFiEnable", false));
	}

	@Test
	public void brightnessIsWrittenFromAPercentAndReadBack() {
		BrightnessMode.setBrightness(BrightnessMode.percentToBrightness(50));
		assertEquals(137, BrightnessMode.getInstance().getBrightness());
		assertEquals(49, BrightnessMode.brightnessToPercent(137));
		BrightnessMode.setAutoBrightness(true);
		assertTrue(BrightnessMode.isAutoBrightness());
	}

	@Test
	public void screenTimeoutTextFollowsTheSetting() {
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 150000);
		assertEquals(app.getString(R.string.screen_timeout_value_minutes, 2), ScreenTimeout.getScreenTimeoutText());
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
		assertEquals(app.getString(R.string.screen_timeout_value_never), ScreenTimeout.getScreenTimeoutText());
	}

	@Test
	public void ringerSwitchesBetweenSilentAndNormal() {
		SoundMode.getInstance().setRingerMode(false);
		assertEquals(AudioManager.RINGER_MODE_SILENT, SoundMode.getInstance().getRingerMode());
		SoundMode.getInstance().setRingerMode(true);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, SoundMode.getInstance().getRingerMode());
	}

	@Test
	public void autoRotateIsSwitched() {
		ScreenRotation.setAutoRotateEnabled(true);
		assertTrue(ScreenRotation.isAutoRotateEnabled());
		ScreenRotation.setAutoRotateEnabled(false);
		assertFalse(ScreenRotation.isAutoRotateEnabled());
	}

	@Test
	public void syncTogglesMasterSyncWhenBackgroundDataIsOn() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		ContentResolver.setMasterSyncAutomatically(false);
		SyncMode.getInstance().toggleSync();
		assertTrue(SyncMode.getInstance().isSyncEnabled());
		SyncMode.getInstance().toggleSync();
		assertFalse(SyncMode.getInstance().isSyncEnabled());
	}

	@Test
	public void bluetoothIsSwitchedThroughTheAdapter() {
		BluetoothMode.getInstance().setEnabled(true, false);
		assertEquals(BluetoothAdapter.STATE_ON, BluetoothMode.getInstance().getState());
		BluetoothMode.getInstance().setEnabled(false, false);
		assertEquals(BluetoothAdapter.STATE_OFF, BluetoothMode.getInstance().getState());
	}
}
