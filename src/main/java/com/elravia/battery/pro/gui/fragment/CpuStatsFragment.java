/*
 * Shows CPU statistics. onActivityCreated builds one row per stored CPU frequency state, with time
 * bars and a list of unused frequencies, then fills in static CPU details through refreshCpuInfo.
 * On resume a task is posted to the handler. The package-level read methods read per-core
 * frequencies, load averages and /proc/stat deltas into fields and signal the handler with message
 * codes 1, 2 and 3. onPause removes the pending tasks and the queued code-1 messages.
 */
package com.elravia.battery.pro.gui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravia.base.ui.ProgressBarAnimation;
import com.elravia.battery.control.CpuFreqManager;
import com.elravia.battery.control.CpuInfo;
import com.elravia.battery.control.CpuState;
import com.elravia.battery.control.CpuStateStore;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;
import com.common.util.BatteryPhoneShareHelper;
import com.common.util.StringUtils;

import java.io.File;
import java.util.List;

public class CpuStatsFragment extends Fragment {

	private TextView timeText;
	private TextView percentText;
	private TextView frequencyText;
	private ProgressBar timeBar;
	private TextView uptimeText;
	TextView utilizationText;
	float utilization;
	int coreCount;
	private TextView unusedFreqText;
	private List cpuStates;

	/**
	 * onResume resets this to false; while it is true, readCoreFrequencies stops in its loop and
	 * readCpuStat does nothing.
	 */
	boolean stopped = false;

	/**
	 * The three id arrays run in parallel, with index i belonging to core i, so at most eight
	 * cores can be shown whatever coreCount is.
	 */
	private int[] coreLayoutIds = { R.id.cpuCore0Layout, R.id.cpuCore1Layout, R.id.cpuCore2Layout, R.id.cpuCore3Layout, R.id.cpuCore4Layout, R.id.cpuCore5Layout, R.id.cpuCore6Layout, R.id.cpuCore7Layout };

	private int[] coreViewIds = { R.id.cpuCore0, R.id.cpuCore1, R.id.cpuCore2, R.id.cpuCore3, R.id.cpuCore4, R.id.cpuCore5, R.id.cpuCore6, R.id.cpuCore7 };

	int[] coreValueIds = { R.id.cpuCore0Value, R.id.cpuCore1Value, R.id.cpuCore2Value, R.id.cpuCore3Value, R.id.cpuCore4Value, R.id.cpuCore5Value, R.id.cpuCore6Value, R.id.cpuCore7Value };

	Handler handler = new CpuStatsHandler(this);

	Runnable statTask = new CpuStatsRefreshTask(this);
	Runnable frequencyTask = new CpuStatsStartTask(this);

	CpuInfo cpuInfo;
	/**
	 * The previous counters start at 0, so the first readCpuStat call measures against zero and
	 * reports utilization over the full cumulative totals.
	 */
	long prevUserNice;
	long prevSystem;
	long prevIrq;
	long prevSoftIrq;
	long prevIdleIo;
	long prevIdle;
	int relUserNice;
	int relSystem;
	int relIrq;
	int relSoftIrq;
	int relIdleIo;
	int relIdle;
	float[] loadAverages = new float[3];

	boolean debugLog = false;
	/**
	 * The seven counters are unpacked by readCpuStat by position, with slots 0 and 1 summed as
	 * user plus nice.
	 */
	long[] statValues = new long[7];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cpustatslayout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.cpu_stats);

		uptimeText = (TextView) getActivity().findViewById(R.id.uptimeText);
		utilizationText = (TextView) getActivity().findViewById(R.id.cpuUtilization);
		unusedFreqText = (TextView) getActivity().findViewById(R.id.unusecpufreqText);
		((LinearLayout) getActivity().findViewById(R.id.stateLayout)).removeAllViews();

		cpuStates = CpuStateStore.getStates();
		// With no states, only the missing-file message is shown; no rows are added and the
		// unused-frequency text is left as it was.
		if (cpuStates == null || cpuStates.isEmpty()) {
			uptimeText.setText(R.string.time_in_state_file_missing);
		} else {
			String unusedFrequency = "";
			boolean selected = false;
			ProgressBarAnimation anim = null;
			for (Object itemObj : cpuStates) {
				CpuState item = (CpuState) itemObj;

				View view = getActivity().getLayoutInflater().inflate(R.layout.cpustateitemlayout, null);
				timeBar = (ProgressBar) view.findViewById(R.id.timeProgressBar);
				percentText = (TextView) view.findViewById(R.id.percent);
				frequencyText = (TextView) view.findViewById(R.id.freq);
				timeText = (TextView) view.findViewById(R.id.time);

				// The bar's maximum comes from the state's getMaxTime and its progress from its
				// own time; on Honeycomb and later an animation also runs it from 0 up to that
				// time.
				timeBar.setMax((int) item.getMaxTime());
				timeBar.setProgress((int) item.time);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					anim = new ProgressBarAnimation(timeBar, 0, (int) item.time);
					anim.setDuration(1000);
				}
				timeText.setText(item.getTimeText(getActivity().getBaseContext()));

				// A frequency of 0 or below is the deep-sleep state; once selected is set it stays
				// true, so this row and every later row is inserted at the top of the layout.
				if (item.frequency <= 0) {
					if (item.time <= 0) {
						unusedFrequency = new StringBuilder(getString(R.string.deep_sleep)).append(" ").append(unusedFrequency).toString();
					}
					frequencyText.setText(String.format("%s", getString(R.string.deep_sleep)));
					selected = true;
				} else {
					if (item.time <= 0) {
						// Unused frequencies are prepended, so the text lists them in reverse:
						// states at 300000 and 1200000 with zero time give "1200MHz 300MHz ".
						unusedFrequency = new StringBuilder(String.valueOf(item.frequency / 1000)).append("MHz ").append(unusedFrequency).toString();
					}
					frequencyText.setText(String.format("%sMHz", item.frequency / 1000));
				}
				percentText.setText(item.getPercent());

				if (selected) {
					((LinearLayout) getActivity().findViewById(R.id.stateLayout)).addView(view, 0);
				} else {
					((LinearLayout) getActivity().findViewById(R.id.stateLayout)).addView(view);
				}

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					timeBar.startAnimation(anim);
				}
			}

			// If no deep-sleep state exists at all, deep sleep is still reported as unused.
			if (!selected) {
				unusedFrequency = new StringBuilder(getString(R.string.deep_sleep)).append(" ").append(unusedFrequency).toString();
			}

			// The text ends up empty only when a deep-sleep state exists and every state has some
			// time.
			if (StringUtils.isEmpty(unusedFrequency)) {
				unusedFreqText.setText(R.string.using_all_the_CPU_frequency);
			} else {
				unusedFreqText.setText(unusedFrequency);
			}
			uptimeText.setText(DurationFormatter.formatMillis(getActivity().getBaseContext(), CpuStateStore.totalTime));
		}

		refreshCpuInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		stopped = false;
		// Removing the task before posting keeps repeated resumes from queuing more than one copy.
		handler.removeCallbacks(frequencyTask);
		handler.post(frequencyTask);
	}

	private static String archName(int arch) {
		String archText = "ARM";
		switch (arch) {
		// Codes other than 2 and 3 fall through to the ARM label.
		default:
		case 1:
			archText = "ARM";
			break;
		case 2:
			archText = "X86";
			break;
		case 3:
			archText = "MIPS";
			break;
		}
		return archText;
	}

	private void refreshCpuInfo() {

		CpuFreqManager.getInstance();
		cpuInfo = new CpuInfo();
		cpuInfo.parseCpuInfo();
		coreCount = CpuInfo.countCpuCores();
		int arch = CpuInfo.getCpuAbiType();

		((TextView) getActivity().findViewById(R.id.cores)).setText(String.valueOf(coreCount));
		((TextView) getActivity().findViewById(R.id.clockSpeed)).setText(String.format("%s - %s", BatteryUtils.formatFrequency(CpuFreqManager.getInstance().getMinFrequency()), BatteryUtils.formatFrequency(CpuFreqManager.getInstance().getMaxFrequency())));

		// Only code 1 builds the name from implementer and part, and a negative value skips its
		// piece; a known part with an unknown implementer leaves a leading space.
		if (arch == 1) {
			if (StringUtils.isEmpty(cpuInfo.processorName)) {
				cpuInfo.processorName = "unknown";
			}
			((TextView) getActivity().findViewById(R.id.processor)).setText(cpuInfo.processorName);
			// The revision appears only when both values are positive, formatted like "r2p1" for
			// variant 2 and revision 1.
			if (cpuInfo.variant > 0 && cpuInfo.revision > 0) {
				((TextView) getActivity().findViewById(R.id.revision)).setText(String.format("r%sp%s", cpuInfo.variant, cpuInfo.revision));
			} else {
				getActivity().findViewById(R.id.revisionLayout).setVisibility(View.GONE);
			}

			StringBuffer name = new StringBuffer();
			if (cpuInfo.implementer >= 0) {
				name.append(CpuInfo.getImplementerName(cpuInfo.implementer));
			}
			if (cpuInfo.part >= 0) {
				name.append(" ").append(CpuInfo.getPartName(cpuInfo.part));
			}
			((TextView) getActivity().findViewById(R.id.cpuArchitecture)).setText(name.toString());

		} else if (arch == 3) {
			getActivity().findViewById(R.id.revisionLayout).setVisibility(View.GONE);
			((TextView) getActivity().findViewById(R.id.cpuArchitecture)).setText(archName(arch));
			if (!StringUtils.isEmpty(cpuInfo.cpuModel)) {
				((TextView) getActivity().findViewById(R.id.processor)).setText(cpuInfo.cpuModel);
			} else {
				getActivity().findViewById(R.id.processorLayout).setVisibility(View.GONE);
			}
		} else if (arch == 2) {
			((TextView) getActivity().findViewById(R.id.cpuArchitecture)).setText(archName(arch));
			if (StringUtils.isEmpty(cpuInfo.modelName)) {
				cpuInfo.modelName = "unknown";
			}
			((TextView) getActivity().findViewById(R.id.processor)).setText(cpuInfo.modelName);
			getActivity().findViewById(R.id.revisionLayout).setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(cpuInfo.hardware)) {
			getActivity().findViewById(R.id.hardwareLayout).setVisibility(View.VISIBLE);
			((TextView) getActivity().findViewById(R.id.hardware)).setText(cpuInfo.hardware);
		} else {
			getActivity().findViewById(R.id.hardwareLayout).setVisibility(View.GONE);
		}
		// Update per core display
		int length = coreLayoutIds.length;
		// Rows for cores at or above coreCount are hidden, so a four-core device shows rows 0 to
		// 3.
		for (int i = 0; i < length; i++) {
			if (i < coreCount) {
				getActivity().findViewById(coreLayoutIds[i]).setVisibility(View.VISIBLE);
				((TextView) getActivity().findViewById(coreViewIds[i])).setText(getString(R.string.core_mhz, String.valueOf(i)));
			} else {
				getActivity().findViewById(coreLayoutIds[i]).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			handler.removeCallbacks(frequencyTask);
			// Only code-1 messages are removed here; pending code-2 and code-3 messages stay
			// queued.
			handler.removeMessages(1);
			handler.removeCallbacks(statTask);
		} catch (Exception e) {
		}
	}

	// Posts each core's current frequency (message 1) and then the load averages (message 2).
	void readCoreFrequencies() {
		// A null activity means the fragment is detached, and then nothing is read or posted.
		if (getActivity() != null) {
			for (int i = 0; i < coreCount; i++) {
				if (stopped) {
					return;
				}
				File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq");
				long[] values = new long[1];
				// a single space-terminated long
				int[] format = { 8224 };
				long frequency;
				// A missing frequency file, such as for an offline core, is reported as -1 in
				// arg2.
				if (file.exists()) {
					BatteryExec.readProcFile(file.getPath(), format, null, values, null);
					frequency = values[0];
				} else {
					frequency = -1L;
				}
				int coreFrequency = (int) frequency;
				if (handler != null) {
					Message message = handler.obtainMessage(1);
					message.arg1 = i;
					message.arg2 = coreFrequency;
					handler.sendMessage(message);
				}
			}
			// The code-2 message is sent only when /proc/loadavg was read into loadAverages
			// successfully.
			if (BatteryExec.readProcFile("/proc/loadavg", CpuFreqManager.LOAD_AVG_FORMAT, null, null, loadAverages)) {
				BatteryPhoneShareHelper.sendMessage(handler, 2);
			}
		}
	}

	// Reads /proc/stat, stores the deltas since the last read and posts message 3.
	void readCpuStat() {
		if (!stopped && getActivity() != null && BatteryExec.readProcFile("/proc/stat", CpuFreqManager.STAT_FORMAT, null, statValues, null)) {
			long userNice = statValues[0] + statValues[1];
			long system = statValues[2];
			long idle = statValues[3];
			long irq = statValues[4];
			long softIrq = statValues[5];
			long idleIo = statValues[6];
			// Each delta is the change since the previous read, narrowed to int.
			relUserNice = (int) (userNice - prevUserNice);
			relSystem = (int) (system - prevSystem);
			relIrq = (int) (irq - prevIrq);
			relSoftIrq = (int) (softIrq - prevSoftIrq);
			relIdleIo = (int) (idleIo - prevIdleIo);
			relIdle = (int) (idle - prevIdle);
			if (debugLog) {
				Log.e("Load", "Total U:" + statValues[0] + " N:" + statValues[1] + " S:" + statValues[2] + " I:" + statValues[3] + " W:" + statValues[4] + " Q:" + statValues[5] + " O:" + statValues[6]);
				Log.e("Load", "Rel U:" + relUserNice + " S:" + relSystem + " I:" + relIdle + " Q:" + relSoftIrq);
			}
			long total = userNice + system + idle + irq + softIrq + idleIo;
			// prevTotal sums the same six counters as total, so their difference counts every tick
			// since the last read.
			long prevTotal = prevUserNice + prevSystem + prevIrq + prevSoftIrq + prevIdleIo + prevIdle;
			// This is the busy share of ticks since the last read: an idle delta of 100 out of 400
			// total gives 75.0. If no ticks passed, the float division gives NaN rather than
			// throwing.
			utilization = (float) ((total - prevTotal) - (idle - prevIdle)) / (total - prevTotal) * 100.0F;
			BatteryPhoneShareHelper.sendMessage(handler, 3);
			// The previous values are stored last, so the next call measures from this read.
			prevUserNice = userNice;
			prevSystem = system;
			prevIrq = irq;
			prevSoftIrq = softIrq;
			prevIdleIo = idleIo;
			prevIdle = idle;
		}
	}
}
