package com.elravia.battery.pro.slidingui;

/**
 * Told when the sliding menu it is registered for has opened.
 */
public interface SlidingMenuListener {

	void onMenuOpened();
}
