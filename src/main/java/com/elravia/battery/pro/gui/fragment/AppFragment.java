package com.elravia.battery.pro.gui.fragment;

import java.io.Serializable;

/**
 * The battery used by one app (uid) or one part of the phone since the last charge or unplug:
 * its power in mAh and the times and traffic it was computed from. Saved with the stats list.
 */
public final class AppFragment implements Serializable {
	private final String name;
	BatteryCategory category;
	int iconResId;
	final int uid;
	double power;
	final double[] powerValues;
	double percent;
	long time;
	long cpuTime;
	long gpsTime;
	long wifiTime;
	long foregroundTime;
	long wakelockTime;
	long networkReceived;
	long networkSent;
	double noCoveragePercent;
	long radioActiveTime;
	int unknownRadioCount;

	public AppFragment(String name, BatteryCategory category, int iconResId, int uid, double[] values) {
		this.name = name;
		this.category = category;
		this.iconResId = iconResId;
		this.uid = uid;
		this.powerValues = values;
		if (values != null) {
			power = values[0];
		}
	}

	public final String getName() {
		return name;
	}

	public final BatteryCategory getCategory() {
		return category;
	}

	public final int getIconRes() {
		return iconResId;
	}

	public final int getUid() {
		return uid;
	}

	public final double getPower() {
		return power;
	}
}
