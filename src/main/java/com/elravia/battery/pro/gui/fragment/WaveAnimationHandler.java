/*
 * Handles two RightFragment messages. Code 1 plays the wave_scale animation on the quick-item
 * layout whose index arrives in arg1. Code 2 rebuilds the settings list and refreshes the quick
 * items.
 */
package com.elravia.battery.pro.gui.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.elravia.battery.pro.R;

final class WaveAnimationHandler extends Handler {
    final RightFragment fragment;

    WaveAnimationHandler(final RightFragment fragment2) {
        super();
        fragment = fragment2;
    }

    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            default:
                break;

            case 1:
            	if (fragment.getActivity() == null || 
        				(fragment.getActivity() != null && fragment.getActivity().isFinishing()))
        			break;
				// arg1 indexes quickLayoutIds; the view is animated only if it exists and is
				// visible, and only after the activity check passes.
				View view = fragment.getActivity().findViewById(fragment.quickLayoutIds[message.arg1]);
        		if (view != null && view.getVisibility() == View.VISIBLE) {
        			view.startAnimation(
        					AnimationUtils.loadAnimation(fragment.getActivity().getBaseContext(), 
        							R.anim.wave_scale));
				}
                break;

            case 2:
                RightFragment.populateSettingsList(fragment);
                RightFragment.refreshQuickItems(fragment);
                break;
        }
    }
}
