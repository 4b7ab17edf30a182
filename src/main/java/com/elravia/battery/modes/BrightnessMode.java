/*
 * Reads and writes the system screen-brightness settings, and converts between a percentage and
 * the raw brightness level. The conversions use minLevel and a span from minLevel up to
 * brightnessCeiling (255). The static initializer computes the span from the default minimum of
 * 20. The constructor replaces the minimum with android.os.Power.BRIGHTNESS_DIM via reflection
 * when that class exists. Because the conversions are static, their results can change once
 * getInstance first runs.
 */
package com.elravia.battery.modes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class BrightnessMode {

	/**
	 * Defaults to 255 - 20 = 235; it must be recomputed whenever minLevel changes.
	 */
	private static int brightnessSpan;

	public static int dimLevel = 20;
	public static int minLevel = 20;
	public static int maxLevel = 255;
	public static int brightnessCeiling = maxLevel;

	static {
		brightnessSpan = brightnessCeiling - minLevel;
	}

	private PowerManager powerManager;
	private Method setBrightnessMethod;
	private Field dimField;

	private final String tag = "BrightnessMode";

	public BrightnessMode() {
		powerManager = (PowerManager) BatteryApplication.app.getSystemService(Context.POWER_SERVICE);
		try {
			setBrightnessMethod = powerManager.getClass().getMethod("setBacklightBrightness",
					new Class[] { Integer.TYPE });
		} catch (Exception e) {
			setBrightnessMethod = null;
			Log.e(tag, "BrightnessMode", e);
		}

		try {
			Class<?> cls = Class.forName("android.os.Power");
			dimField = cls.getField("BRIGHTNESS_DIM");
			dimField.setAccessible(true);
			// The field is static, so get ignores its argument. minLevel and the span are updated
			// together to keep the two conversions consistent.
			dimLevel = (Integer) dimField.get(cls);
			minLevel = dimLevel;
			brightnessSpan = brightnessCeiling - minLevel;
		} catch (Exception e) {
			// skip
		}
	}

	public static void setBrightness(int value) {

		Uri timeUri = android.provider.Settings.System.getUriFor("screen_brightness");
		android.provider.Settings.System.putInt(BatteryApplication.app.getContentResolver(), "screen_brightness", value);
		// Notifies observers of the brightness URI that the value changed.
		BatteryApplication.app.getContentResolver().notifyChange(timeUri, null);
	}

	public static void setAutoBrightness(boolean value) {
		android.provider.Settings.System.putInt(BatteryApplication.app.getContentResolver(), "screen_brightness_mode",
				value ? 1 : 0);
	}

	/**
	 * If the mode setting is missing, it prints the stack trace and reports false.
	 */
	public static boolean isAutoBrightness() {
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(BatteryApplication.app.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == 1;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return automicBrightness;
	}

	/**
	 * Returns 0 when powerManager is null or the setting cannot be read.
	 */
	public final int getBrightness() {
		int i = 0;
		try {
			if (powerManager != null) {
				i = Settings.System.getInt(BatteryApplication.app.getContentResolver(), "screen_brightness");
			}
		} catch (Exception exception) {
		}

		return i;
	}

	public static BrightnessMode getInstance() {
		if (instance == null) {
			instance = new BrightnessMode();
		}
		return instance;
	}

	public static BrightnessMode instance = null;

	public static void openSettings() {
		Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BatteryApplication.app.startActivity(intent);
	}

	public final ItemGroup createSettingsPage(boolean newTask) {
		Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		return new ItemGroup(intents, getClass().getName());
	}

	/**
	 * Multiplies before dividing to keep precision, and the integer division truncates. With the
	 * defaults, 50 percent gives 20 + 235 * 50 / 100 = 20 + 117 = 137.
	 */
	public final static int percentToBrightness(int percent) {
		return minLevel + brightnessSpan * percent / 100;
	}

	/**
	 * Inverse of percentToBrightness, truncating: 137 gives 100 * 117 / 235 = 49, so a round trip
	 * can lose one percent. A value below minLevel gives a negative percentage.
	 */
	public final static int brightnessToPercent(int value) {
		return 100 * (value - minLevel) / (brightnessSpan);
	}
}
