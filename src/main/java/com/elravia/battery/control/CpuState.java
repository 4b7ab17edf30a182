package com.elravia.battery.control;

import android.content.Context;

import com.elravia.battery.format.DurationFormatter;

/**
 * Time spent at one CPU frequency (kHz), in milliseconds. Frequency 0 stands for deep sleep.
 */
public final class CpuState {
	public int frequency;
	public long time;

	public CpuState(int frequency, long time) {
		this.frequency = frequency;
		this.time = time;
	}

	/**
	 * The total of all states, so a bar of this maximum shows the state's share.
	 */
	public final long getMaxTime() {
		return CpuStateStore.totalTime;
	}

	public final String getTimeText(Context context) {
		return DurationFormatter.formatMillis(context, time);
	}

	public final String getPercent() {
		return CpuStateStore.formatPercent(time, CpuStateStore.totalTime);
	}
}
