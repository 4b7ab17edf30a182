package com.elravia.battery.pro.gui.fragment;

import android.os.BatteryStats.HistoryItem;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.elravia.battery.adapter.AppCpuComparator;
import com.elravia.battery.adapter.BatteryScanAdapter;
import com.elravia.battery.adapter.BatteryScanInfo;
import com.elravia.battery.adapter.ModeEntry;
import com.elravia.battery.adapter.PowerUsageComparator;
import com.elravia.battery.adapter.ProcessCpuComparator;
import com.elravia.battery.adapter.SpinnerAdapter;
import com.elravia.battery.adapter.SpinnerItem;
import com.elravia.battery.adapter.TimedEventComparator;
import com.elravia.battery.adapter.WakeLockComparator;
import com.elravia.battery.adapter.WakeLockInfo;
import com.elravia.battery.adapter.WakeupsComparator;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.license.LicenseChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Scans the system's battery statistics (BatteryStatsLoader) and lists, on battery or since
 * charging, what kept the phone busy: processes by CPU time, wake locks (kernel, full, partial,
 * window), network traffic, sensors, alarms (wakeups) and started services. The history button
 * opens the battery level history of the scan.
 */
public class BatteryScanFragment extends Fragment implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	// names of the history event types, by event code; "Null" prints the tag alone
	static final String[] eventTypeNames = { "Null", "Proc", "Fg", "Top", "Sync", "Wakelock", "Job", "User",
			"Userfg", "Conn", "Active", "Pkginst", "Pkgunin", "Alarm", "Stats", "Pkginactive", "Pkgactive",
			"Tmpwhitelist", "Screenwake", "Wakeupap", "Longwake", "State" };
	final String[] brightnessNames = { "dark", "dim", "medium", "light", "bright" };
	final String[] signalLevelNames = { "none", "poor", "moderate", "good", "great" };
	final String[] dataConnNames = { "none", "gprs", "edge", "umts", "cdma", "evdo_0", "evdo_A", "1xrtt",
			"hsdpa", "hsupa", "hspa", "iden", "evdo_b", "lte" };
	// the bits of a history item's states and states2 words
	final ModeEntry[] statItems = { new ModeEntry(HistoryItem.STATE_CPU_RUNNING_FLAG, "running"),
			new ModeEntry(HistoryItem.STATE_WAKE_LOCK_FLAG, "wake_lock"),
			new ModeEntry(HistoryItem.STATE_GPS_ON_FLAG, "gps"),
			new ModeEntry(HistoryItem.STATE_WIFI_FULL_LOCK_FLAG, "wifi_full_lock"),
			new ModeEntry(HistoryItem.STATE_WIFI_SCAN_FLAG, "wifi_scan"),
			new ModeEntry(HistoryItem.STATE_WIFI_RADIO_ACTIVE_FLAG, "wifi_radio"),
			new ModeEntry(HistoryItem.STATE_MOBILE_RADIO_ACTIVE_FLAG, "mobile_radio"),
			new ModeEntry(HistoryItem.STATE_SENSOR_ON_FLAG, "sensor"),
			new ModeEntry(HistoryItem.STATE_AUDIO_ON_FLAG, "audio"),
			new ModeEntry(HistoryItem.STATE_PHONE_SCANNING_FLAG, "phone_scanning"),
			new ModeEntry(HistoryItem.STATE_SCREEN_ON_FLAG, "screen"),
			new ModeEntry(HistoryItem.STATE_BATTERY_PLUGGED_FLAG, "plugged"),
			new ModeEntry(HistoryItem.STATE_DATA_CONNECTION_MASK, HistoryItem.STATE_DATA_CONNECTION_SHIFT,
					"data_conn", dataConnNames),
			new ModeEntry(HistoryItem.STATE_PHONE_STATE_MASK, HistoryItem.STATE_PHONE_STATE_SHIFT, "phone_state",
					new String[] { "in", "out", "emergency", "off" }),
			new ModeEntry(HistoryItem.STATE_PHONE_SIGNAL_STRENGTH_MASK,
					HistoryItem.STATE_PHONE_SIGNAL_STRENGTH_SHIFT, "phone_signal_strength", signalLevelNames),
			new ModeEntry(HistoryItem.STATE_BRIGHTNESS_MASK, HistoryItem.STATE_BRIGHTNESS_SHIFT, "brightness",
					brightnessNames) };
	final ModeEntry[] wakeLockItems = { new ModeEntry(HistoryItem.STATE2_POWER_SAVE_FLAG, "power_save"),
			new ModeEntry(HistoryItem.STATE2_VIDEO_ON_FLAG, "video"),
			new ModeEntry(HistoryItem.STATE2_WIFI_RUNNING_FLAG, "wifi_running"),
			new ModeEntry(HistoryItem.STATE2_WIFI_ON_FLAG, "wifi"),
			new ModeEntry(HistoryItem.STATE2_FLASHLIGHT_FLAG, "flashlight"),
			new ModeEntry(HistoryItem.STATE2_CHARGING_FLAG, "charging"),
			new ModeEntry(HistoryItem.STATE2_PHONE_IN_CALL_FLAG, "phone_in_call"),
			new ModeEntry(HistoryItem.STATE2_BLUETOOTH_ON_FLAG, "bluetooth"),
			new ModeEntry(HistoryItem.STATE2_CAMERA_FLAG, "camera") };
	private static final String[] wakeLockKinds = { "kernel", "full", "partial", "window" };

	boolean isAdvancedUser;
	final List levelHistory = new ArrayList();
	BatteryScanInfo batteryStats;
	BatteryScanInfo chargeStats;
	final List unpluggedCpuStats = new ArrayList();
	final List chargeCpuStats = new ArrayList();
	final List unpluggedNetworkStats = new ArrayList();
	final List chargeNetworkStats = new ArrayList();
	final List unpluggedSensorStats = new ArrayList();
	final List chargeSensorStats = new ArrayList();
	final List unpluggedAlarmStats = new ArrayList();
	final List chargeAlarmStats = new ArrayList();
	final List unpluggedServiceStats = new ArrayList();
	final List chargeServiceStats = new ArrayList();
	// by wake lock kind: kernel, full, partial, window
	private final List[] unpluggedWakeLockStats = { new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList() };
	private final List[] chargeWakeLockStats = { new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList() };
	Spinner sortSpinner;
	private Spinner typeSpinner;
	private BatteryScanAdapter adapter;
	private boolean scanned;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.batteryscanlayout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.battery_scan);
		isAdvancedUser = LicenseChecker.isLicensed(getActivity());
		typeSpinner = (Spinner) getActivity().findViewById(R.id.typeSpinner);
		typeSpinner.setAdapter(spinnerAdapter(getResources().getStringArray(R.array.scantypes)));
		typeSpinner.setOnItemSelectedListener(this);
		sortSpinner = (Spinner) getActivity().findViewById(R.id.sortSpinner);
		sortSpinner.setAdapter(spinnerAdapter(new String[] { getString(R.string.realtime), getString(R.string.times) }));
		sortSpinner.setOnItemSelectedListener(this);
		getActivity().findViewById(R.id.plugButton).setOnClickListener(this);
		getActivity().findViewById(R.id.historyButton).setOnClickListener(this);
		showPlugState();
		adapter = new BatteryScanAdapter(getActivity());
		new Thread(new BatteryStatsLoader(this)).start();
	}

	private SpinnerAdapter spinnerAdapter(String[] names) {
		List items = new ArrayList();
		for (String name : names) {
			items.add(new SpinnerItem(name));
		}
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity());
		spinnerAdapter.setItems(items);
		return spinnerAdapter;
	}

	/** The share of num in den, as a percentage. */
	final String formatRatio(long num, long den) {
		return den == 0 ? "---%" : String.format("%.1f%%", num * 100f / den);
	}

	/**
	 * Adds the time and count of one wake lock timer, of the given kind, to line and to the lists
	 * of which (0 on battery, 3 charging). Returns the separator for the next entry of the line.
	 */
	final String appendWakeLockTime(int uid, String name, StringBuilder line, Object timer, long batteryRealtime,
			String kind, int which, String separator, BatteryScanInfo stats) {
		if (timer == null) {
			return separator;
		}
		long time;
		int count;
		try {
			time = ((Long) timer.getClass().getMethod("getTotalTimeLocked", long.class, int.class)
					.invoke(timer, batteryRealtime, which) + 500) / 1000;
			count = (Integer) timer.getClass().getMethod("getCountLocked", int.class).invoke(timer, which);
		} catch (Exception e) {
			return separator;
		}
		if (time == 0) {
			return separator;
		}
		line.append(separator).append(kind).append(' ');
		DurationFormatter.appendMillis(line, time);
		line.append(" (").append(count).append(')');
		WakeLockInfo info = new WakeLockInfo();
		info.uid = uid;
		info.packageName = name;
		info.time = time;
		info.count = count;
		info.type = Arrays.asList(wakeLockKinds).indexOf(kind);
		if (info.type == 0) {
			stats.totalKernelTime += time;
			stats.totalKernelWakeCount += count;
		} else if (info.type == 1) {
			stats.totalFullTime += time;
			stats.totalJobCount += count;
		} else if (info.type == 2) {
			stats.totalPartialTime += time;
			stats.totalWakeupCount += count;
		} else {
			stats.totalWindowTime += time;
			stats.totalSyncCount += count;
		}
		if (which == 0) {
			unpluggedWakeLockStats[info.type].add(info);
		} else if (which == 3) {
			chargeWakeLockStats[info.type].add(info);
		}
		return ", ";
	}

	/** Sorts the lists on battery (unplugged) or since charging; sortBy 0 by time, 1 by count. */
	final void doSort(boolean unplugged, int sortBy) {
		Collections.sort(unplugged ? unpluggedCpuStats : chargeCpuStats, new ProcessCpuComparator());
		for (List list : unplugged ? unpluggedWakeLockStats : chargeWakeLockStats) {
			Collections.sort(list, new WakeLockComparator(sortBy));
		}
		Collections.sort(unplugged ? unpluggedNetworkStats : chargeNetworkStats, new AppCpuComparator());
		Collections.sort(unplugged ? unpluggedSensorStats : chargeSensorStats, new PowerUsageComparator(sortBy));
		Collections.sort(unplugged ? unpluggedAlarmStats : chargeAlarmStats, new WakeupsComparator());
		Collections.sort(unplugged ? unpluggedServiceStats : chargeServiceStats, new TimedEventComparator());
	}

	/** The scan ended: shows its lists. Called from the loader's thread. */
	final void doInBackground() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					scanned = true;
					showList();
				}
			});
		}
	}

	/** The system gave no statistics: says so. Called from the loader's thread. */
	final void batteryStatsLoaded() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (getActivity() != null) {
						getActivity().findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);
						getActivity().findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	private void showList() {
		if (getActivity() == null || !scanned) {
			return;
		}
		getActivity().findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);
		boolean unplugged = BatteryConstants.lastChargeCounter == 0;
		int type = typeSpinner.getSelectedItemPosition();
		List items;
		if (type == 0) {
			items = unplugged ? unpluggedCpuStats : chargeCpuStats;
		} else if (type <= 4) {
			items = (unplugged ? unpluggedWakeLockStats : chargeWakeLockStats)[type - 1];
		} else if (type == 5) {
			items = unplugged ? unpluggedNetworkStats : chargeNetworkStats;
		} else if (type == 6) {
			items = unplugged ? unpluggedSensorStats : chargeSensorStats;
		} else if (type == 7) {
			items = unplugged ? unpluggedAlarmStats : chargeAlarmStats;
		} else {
			items = unplugged ? unpluggedServiceStats : chargeServiceStats;
		}
		BatteryScanInfo info = unplugged ? batteryStats : chargeStats;
		adapter.setData(items, info != null ? info : new BatteryScanInfo(), Math.max(0, type - 1),
				sortSpinner.getSelectedItemPosition());
		ListView list = (ListView) getActivity().findViewById(R.id.scanListview);
		list.setAdapter(adapter);
		getActivity().findViewById(R.id.emptyText).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showPlugState() {
		((Button) getActivity().findViewById(R.id.plugButton))
				.setText(BatteryConstants.lastChargeCounter == 0 ? R.string.unplugged : R.string.charged);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// before the scan ends the loader fills the lists and sorts them itself
		if (parent == sortSpinner && scanned) {
			doSort(true, position);
			doSort(false, position);
		}
		showList();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.plugButton) {
			BatteryConstants.lastChargeCounter = BatteryConstants.lastChargeCounter == 0 ? 1 : 0;
			showPlugState();
			showList();
		} else if (v.getId() == R.id.historyButton) {
			// the history screen empties the list it is given when it closes
			((BatteryManagerActivity) getActivity()).showFragment(new BatteryLevelHistoryFragment(
					new ArrayList(levelHistory)));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.recycleIcons();
		}
	}
}
