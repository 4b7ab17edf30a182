package com.elravia.battery.pro.gui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elravia.battery.pro.R;

final class AnimationStarter implements Runnable{

	final SafeCleanActivity activity;
	AnimationStarter(SafeCleanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		Animation barToItemAnim = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.still);
		barToItemAnim.setAnimationListener (new AnimationEndListener(this));
		activity.animImage.startAnimation(barToItemAnim);
		
	}
}
