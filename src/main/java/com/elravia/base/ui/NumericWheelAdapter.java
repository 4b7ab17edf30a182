package com.elravia.base.ui;

/**
 * Wheel adapter for the whole numbers from a minimum to a maximum, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	// String.format pattern, or null for plain numbers
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public int getMaximumLength() {
		// The two ends are the widest numbers (with a sign or padding, by the format).
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
