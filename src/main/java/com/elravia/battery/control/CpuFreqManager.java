package com.elravia.battery.control;

import com.elravia.battery.pro.BatteryExec;

import java.util.ArrayList;
import java.util.List;

/**
 * The CPU's frequency limits, available frequencies and governors, read from cpufreq under
 * /sys/devices/system/cpu through BatteryExec. Values are written with root shell commands that
 * start with getWriteCommand.
 */
public final class CpuFreqManager {
	/** Process.readProcFile format for /proc/loadavg: the 1, 5 and 15 minute loads as floats. */
	public static final int[] LOAD_AVG_FORMAT = { 0x4020, 0x4020, 0x4020 };
	/**
	 * Process.readProcFile format for /proc/stat: skips the "cpu" label, then the user, nice,
	 * system, idle, iowait, irq and softirq ticks as longs.
	 */
	public static final int[] STAT_FORMAT = { 0x120, 0x2020, 0x2020, 0x2020, 0x2020, 0x2020, 0x2020, 0x2020 };

	private static CpuFreqManager instance;

	private List frequencies;
	private List governors;
	private int minFrequency;
	private int maxFrequency;

	private CpuFreqManager() {
		BatteryExec exec = BatteryExec.getInstance();
		exec.cpufreqUpdateAll();
		frequencies = parseFrequencies(exec.getLastScalingAvailableFrequencies());
		governors = CpuTokenParser.parseTokens(exec.getLastScalingAvailableGovernors());
		if (governors == null) {
			governors = new ArrayList();
		}
		minFrequency = exec.getLastCpuinfoMinFreq();
		maxFrequency = exec.getLastCpuinfoMaxFreq();
	}

	/**
	 * Reads the cpufreq values again.
	 */
	public static void init() {
		instance = new CpuFreqManager();
	}

	public static CpuFreqManager getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	/**
	 * The numbers of a scaling_available_frequencies line, e.g. "384000 768000" gives [384000,
	 * 768000]; an empty list for null or empty text.
	 */
	static List parseFrequencies(String text) {
		List result = new ArrayList();
		List tokens = CpuTokenParser.parseTokens(text);
		if (tokens != null) {
			for (Object token : tokens) {
				try {
					result.add(Integer.valueOf((String) token));
				} catch (NumberFormatException e) {
				}
			}
		}
		return result;
	}

	public final List getFrequencies() {
		return frequencies;
	}

	public final List getGovernors() {
		return governors;
	}

	public final boolean isFrequencySupported() {
		return !frequencies.isEmpty();
	}

	public final boolean isGovernorSupported() {
		return !governors.isEmpty();
	}

	/** cpuinfo_min_freq in kHz. */
	public final int getMinFrequency() {
		return minFrequency;
	}

	/** cpuinfo_max_freq in kHz. */
	public final int getMaxFrequency() {
		return maxFrequency;
	}

	/**
	 * The shell command that writes its argument to the file named after "&gt;".
	 */
	public final String getWriteCommand() {
		return "echo";
	}
}
