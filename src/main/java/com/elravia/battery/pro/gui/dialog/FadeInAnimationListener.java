package com.elravia.battery.pro.gui.dialog;

import android.view.animation.Animation;

/**
 * When the fade-in ends, starts the fade-out on the dialog's background image while the dialog
 * is still shown.
 */
final class FadeInAnimationListener implements Animation.AnimationListener {
	private final EngineLoadingDialog dialog;
	private final Animation fadeOutAnim;

	FadeInAnimationListener(EngineLoadingDialog dialog, Animation fadeOutAnim) {
		this.dialog = dialog;
		this.fadeOutAnim = fadeOutAnim;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (dialog.isShowing()) {
			dialog.batteryBgImage.startAnimation(fadeOutAnim);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
