/*
 * Keeps three text views of one optimize row and the owning adapter; the package-visible
 * constructor ignores its byte argument and delegates to the private one.
 */
package com.elravia.battery.adapter;

import android.widget.TextView;

final class OptimizeHolder {
	final BatteryOptimizeAdapter adapter;
	TextView firstText;
	TextView secondText;
	TextView thirdText;

	private OptimizeHolder(BatteryOptimizeAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	OptimizeHolder(BatteryOptimizeAdapter adapter, byte unused) {
		this(adapter);
	}
}
