package com.elravia.battery.pro.slidingui;

/**
 * Told when the sliding menu closes, so that an animation started on opening can stop.
 */
public interface MenuAnimationListener {

	void stopLogoAnimation();
}
