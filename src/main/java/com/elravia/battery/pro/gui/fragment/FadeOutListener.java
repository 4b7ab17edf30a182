package com.elravia.battery.pro.gui.fragment;

import android.view.animation.Animation;

/**
 * Fades the loading image in again once it has faded out, while the list is loading.
 */
final class FadeOutListener implements Animation.AnimationListener {
	final AppStatisticsFragment fragment;
	private final Animation fadeIn;

	FadeOutListener(AppStatisticsFragment fragment, Animation fadeIn) {
		this.fragment = fragment;
		this.fadeIn = fadeIn;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (fragment.batteryBgImage.isShown()) {
			fragment.batteryBgImage.startAnimation(fadeIn);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
