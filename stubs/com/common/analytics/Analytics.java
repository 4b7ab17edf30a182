// Stand-in for an outside analytics service that can't be had: it keeps the counts and times
// that the app records in the app's own preferences (names given to init) and sends nothing.
package com.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public final class Analytics {

	/** Key in the time preferences that sums every recorded time; null sums nothing. */
	public static String totalTimeKey;

	private static final Analytics instance = new Analytics();
	private static SharedPreferences events;
	private static SharedPreferences times;

	private Analytics() {
	}

	/** eventPrefs holds event counts, timePrefs the recorded milliseconds. */
	public static void init(Context context, String eventPrefs, String timePrefs) {
		events = context.getSharedPreferences(eventPrefs, Context.MODE_PRIVATE);
		times = context.getSharedPreferences(timePrefs, Context.MODE_PRIVATE);
	}

	public static Analytics getInstance() {
		return instance;
	}

	/** Nothing waits to be sent: every record is stored at once. */
	public static void flush() {
	}

	/** Counts one more event under name. */
	public void logEvent(String name) {
		add(events, name, 1);
	}

	/** Counts one more event under "name:value", e.g. "EventBatteryWinType:2". */
	public void logEvent(String name, int value) {
		add(events, name + ":" + value, 1);
	}

	/** Adds millis to the time under name and to totalTimeKey. */
	public void recordEvent(String name, long millis) {
		add(times, name, millis);
		if (totalTimeKey != null) {
			add(times, totalTimeKey, millis);
		}
	}

	private static synchronized void add(SharedPreferences prefs, String key, long amount) {
		if (prefs != null) {
			prefs.edit().putLong(key, prefs.getLong(key, 0) + amount).commit();
		}
	}
}
