package com.elravia.battery.pro.gui;

import android.graphics.Paint;

final class DrawCommandBuffer {
	
	int[] colorRuns;
	
	/**
	 * Each used entry holds color << 16 | length
	 */
	int[] packed;
	
	/**
	 * The color of the last run inserted
	 */
	int lastColor;
	
	/**
	 * The number of entries used in packed
	 */
	int count;
	
	Paint[] paints;
	
	/**
	 * Adds a run if its color differs from the last one and there is room left
	 * @param length The length of the run
	 * @param color The color of the run
	 */
	final void appendRun(int length, int color) {
		if (color == lastColor || count >= packed.length) return;
		packed[count] = color << 16 | length;
		count++;
		lastColor = color;
	}
}
