/*
 * Builds localised labels for a fixed list of screen timeout choices. timeoutValues,
 * timeoutMillis, textIds and layoutIds are parallel seven-entry arrays, so index i in each refers
 * to the same choice.
 */
package com.elravia.battery.control;

import android.content.Context;

import com.elravia.battery.pro.R;

public final class TimeoutLabels {
	private static int[] timeoutValues = { 15, 30, 1, 2, 5, 10, 30 };
	private final Context context;

	public static int[] timeoutMillis = { 15000, 30000, 60000, 120000, 300000,
			600000, 1800000 };

	public static int[] textIds = { R.id.text1, R.id.text2,
			R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7 };

	public static int[] layoutIds = { R.id.linearLayout1, R.id.linearLayout2,
			R.id.linearLayout3, R.id.linearLayout4, R.id.linearLayout5, R.id.linearLayout6, R.id.linearLayout7 };

	public TimeoutLabels(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Positions 0 and 1 use the seconds string, 2 the singular minute string, and 3 to 6 the
	 * plural minutes string, each with the matching number. For example, position 4 formats 5 with
	 * the minutes text. Positions below 0 or above 7 get the never text.
	 */
	public final String getTimeoutLabel(int iPosition) {
		String data;

		switch (iPosition) {
		case 0:
		case 1:
			data = context.getString(
					R.string.screen_timeout_value_seconds,
					timeoutValues[iPosition]);
			break;
		case 2:
			data = context.getString(
					R.string.screen_timeout_value_minute,
					timeoutValues[iPosition]);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			data = context.getString(
					R.string.screen_timeout_value_minutes,
					timeoutValues[iPosition]);
			break;
		default:
			data = context
					.getString(R.string.screen_timeout_value_never);
			break;
		}
		return data;
	}

	public static int getTimeoutCount() {
		return timeoutValues.length;
	}
}
