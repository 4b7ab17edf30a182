package com.elravia.battery.pro.gui.dialog;

import android.view.animation.Animation;

/**
 * When the fade-out ends, starts the fade-in on the dialog's background image while the dialog
 * is still shown.
 */
final class FadeOutAnimationListener implements Animation.AnimationListener {
	private final EngineLoadingDialog dialog;
	private final Animation fadeInAnim;

	FadeOutAnimationListener(EngineLoadingDialog dialog, Animation fadeInAnim) {
		this.dialog = dialog;
		this.fadeInAnim = fadeInAnim;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (dialog.isShowing()) {
			dialog.batteryBgImage.startAnimation(fadeInAnim);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
