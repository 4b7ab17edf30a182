package com.elravia.battery.pro.service;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the floating badge: a drag moves it, a tap opens the floating dialog.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final BatteryService service;

    GestureListener(BatteryService service) {
        this.service = service;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        BatteryService.handleTouch(service, e);
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        BatteryService.handleTouch(service, e2);
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        BatteryService.handleTouch(service, e2);
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        BatteryService.showAnimatedFloatation(service);
        return true;
    }
}
