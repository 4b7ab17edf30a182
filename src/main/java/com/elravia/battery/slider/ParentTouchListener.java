/*
 * Attached to the slider so that, on every touch event, the slider's immediate parent is told not
 * to intercept the gesture. Returning false still lets the slider handle the touch itself.
 */
package com.elravia.battery.slider;

import android.view.MotionEvent;
import android.view.View;

final class ParentTouchListener implements View.OnTouchListener {
    final MinMaxSliderRow owner;

    ParentTouchListener(MinMaxSliderRow row) {
        this.owner = row;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (owner.seekBar.getParent() != null)
            owner.seekBar.getParent()
                    .requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
