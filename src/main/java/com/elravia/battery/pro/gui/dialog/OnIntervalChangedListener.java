/*
 * Callback with no arguments, called by WifiScanIntervalDialog after it saves a new Wi-Fi scan
 * interval.
 */
package com.elravia.battery.pro.gui.dialog;

public interface OnIntervalChangedListener {
	public void onIntervalChanged();
}
