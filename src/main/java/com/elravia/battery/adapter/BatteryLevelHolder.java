/*
 * Caches the five views of one battery-level row so BatteryLevelAdapter can skip findViewById when
 * it reuses a row.
 */
package com.elravia.battery.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class BatteryLevelHolder {
	final BatteryLevelAdapter adapter;
	TextView eventText;
	ImageView iconView;
	TextView levelText;
	TextView nameText;
	TextView timeText;
	
	BatteryLevelHolder(BatteryLevelAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
