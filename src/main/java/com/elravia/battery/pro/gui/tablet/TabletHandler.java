/*
 * Runs fragment actions for messages posted to this handler: what 4 shares a screenshot of the
 * optimizeMainScrollView view, and what 5 shows the unable_to_open_sharing toast with an alert
 * icon. Both act only while the fragment has an activity, and other codes are ignored.
 */
package com.elravia.battery.pro.gui.tablet;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.pro.R;

final class TabletHandler extends Handler {
	final BatteryTabletManagerFragment fragment;
	
	TabletHandler(BatteryTabletManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 4:
        	if (fragment.getActivity() != null) {
        		fragment.shareScreenshot(fragment.getActivity().findViewById(R.id.optimizeMainScrollView), fragment.getActivity());
        	}
        	break;
        case 5:
        	if (fragment.getActivity() != null) {
        		CustomizeToast.makeText(fragment.getActivity(), R.string.unable_to_open_sharing, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
        	}
		}
	}
	
}
