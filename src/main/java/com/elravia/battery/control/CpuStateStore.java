package com.elravia.battery.control;

import android.content.Context;
import android.os.SystemClock;

import com.common.codec.Codec;
import com.common.codec.CodecException;
import com.elravia.battery.pro.BatteryExec;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads cpu0's time_in_state (one "frequency ticks" line per state, ticks of 10 ms) into CpuStates,
 * with deep sleep as a state of frequency 0, and keeps their total.
 */
public final class CpuStateStore {
	/** Sum of the times of the states last read, deep sleep included. */
	public static long totalTime;

	/**
	 * Returns an empty list when the file can't be read.
	 */
	public static List getStates() {
		String[] text = new String[1];
		String path;
		try {
			// the same encoded path WorldRankingFragment reads
			path = new String(Codec.decode("L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3N0YXRzL3RpbWVfaW5fc3RhdGU=".getBytes()));
		} catch (CodecException e) {
			path = null;
		}
		if (path == null || !BatteryExec.readProcFile(path, CpuTokenParser.flags, text, null, null) || text[0] == null) {
			totalTime = 0;
			return new ArrayList();
		}
		return parseStates(text[0], SystemClock.elapsedRealtime() - SystemClock.uptimeMillis());
	}

	/**
	 * One state per well-formed line, times turned from ticks into milliseconds, then a deep
	 * sleep state of deepSleepMillis when that is positive. Sets totalTime.
	 */
	static List parseStates(String text, long deepSleepMillis) {
		List states = new ArrayList();
		long total = 0;
		for (String line : text.split("\n")) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length < 2) {
				continue;
			}
			try {
				CpuState state = new CpuState(Integer.parseInt(fields[0]), Long.parseLong(fields[1]) * 10L);
				states.add(state);
				total += state.time;
			} catch (NumberFormatException e) {
			}
		}
		if (deepSleepMillis > 0) {
			states.add(new CpuState(0, deepSleepMillis));
			total += deepSleepMillis;
		}
		totalTime = total;
		return states;
	}

	/**
	 * part of total as a percentage with one decimal, e.g. "12.5%"; "0.0%" for an empty total.
	 */
	public static String formatPercent(long part, long total) {
		return String.format("%.1f%%", total > 0 ? part * 100.0 / total : 0.0);
	}

	/**
	 * The share of the time since boot spent in deep sleep.
	 */
	public static String getDeepSleepInfo(Context context) {
		long elapsed = SystemClock.elapsedRealtime();
		return formatPercent(elapsed - SystemClock.uptimeMillis(), elapsed);
	}
}
