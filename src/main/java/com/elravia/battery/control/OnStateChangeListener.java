package com.elravia.battery.control;

/**
 * Told when a watched state changes, and when its list is to be refreshed.
 */
public interface OnStateChangeListener {
	public void onStateChanged(boolean first, boolean last);
	public void onRefresh();
}
