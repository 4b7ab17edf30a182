/*
 * On any touch, asks the brightness seek bar's parent not to intercept touch events, so an
 * enclosing container does not take over the drag. Returning false leaves the event to the touched
 * view's normal handling.
 */
package com.elravia.battery.pro.gui.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ParentTouchListener implements View.OnTouchListener {

	final RightFragment fragment;
	
	ParentTouchListener(final RightFragment fragment2) {
		fragment = fragment2;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (fragment.brightnessSeekBar.getParent() != null) {
			fragment.brightnessSeekBar.getParent()
					.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}
}
