// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

import java.text.NumberFormat;

public final class CpuLoadCalculator {

	private CpuLoadCalculator() {
	}

	/** A load or percentage with at most one fraction digit, in the default locale: 75.0 gives "75", 3.14 gives "3.1". */
	public static String format(double value) {
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		numberFormat.setMaximumFractionDigits(1);
		return numberFormat.format(value);
	}
}
