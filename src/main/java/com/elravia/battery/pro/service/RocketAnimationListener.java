package com.elravia.battery.pro.service;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the rocket again once its launch animation after a memory clean has ended.
 */
final class RocketAnimationListener implements Animation.AnimationListener {
    final ServiceMessageHandler handler;

    RocketAnimationListener(ServiceMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        handler.service.rocketImage.setVisibility(View.GONE);
    }
}
