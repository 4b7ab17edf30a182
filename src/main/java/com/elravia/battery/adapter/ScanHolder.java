/*
 * Caches the seven views of one scan row, found once by BatteryScanAdapter.getView and reused when
 * the row is recycled.
 */
package com.elravia.battery.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ScanHolder {
	ImageView iconView;
	ProgressBar progressBar;
	TextView rightInfo;
	TextView leftInfo;
	TextView leftTitle;
	TextView rightTitle;
	final BatteryScanAdapter adapter;
	TextView nameText;
	
	ScanHolder(BatteryScanAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
