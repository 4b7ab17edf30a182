package com.elravia.battery.pro.gui.fragment;

import android.view.animation.Animation;

/**
 * Fades the loading image out again once it has faded in, while the list is loading.
 */
final class FadeInListener implements Animation.AnimationListener {
	final AppStatisticsFragment fragment;
	private final Animation fadeOut;

	FadeInListener(AppStatisticsFragment fragment, Animation fadeOut) {
		this.fragment = fragment;
		this.fadeOut = fadeOut;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (fragment.batteryBgImage.isShown()) {
			fragment.batteryBgImage.startAnimation(fadeOut);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
