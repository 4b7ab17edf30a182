package com.elravia.battery.pro.gui;

import android.view.animation.Animation;

/**
 * When the closing animation of the safe clean ends, the activity finishes.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	final AnimationStarter starter;

	AnimationEndListener(AnimationStarter starter) {
		this.starter = starter;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		starter.activity.animImage.clearAnimation();
		starter.activity.finish();
	}
}
