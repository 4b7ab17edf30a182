package com.elravia.battery.pro.service;

import android.view.animation.Animation;

/**
 * When the floating dialog's exit animation ends, the badge is shown again.
 */
final class AnimationEndListener implements Animation.AnimationListener {
    final BatteryService service;

    AnimationEndListener(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        service.showFloatation();
    }
}
