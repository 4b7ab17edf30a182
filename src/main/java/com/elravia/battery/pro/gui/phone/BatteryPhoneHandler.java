/*
 * Handles messages for the phone battery fragment. Code 4 shares a screenshot of the main scroll
 * view, and code 5 shows a toast saying sharing could not be opened. Both do nothing when the
 * fragment has no activity.
 */
package com.elravia.battery.pro.gui.phone;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.pro.R;

final class BatteryPhoneHandler extends Handler {
	final BatteryPhoneManagerFragment fragment;

	BatteryPhoneHandler(BatteryPhoneManagerFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 4: {
			if (this.fragment.getActivity() != null)
				fragment.shareScreenshot(fragment.getActivity().findViewById(R.id.optimizeMainScrollView),
						fragment.getActivity());
			break;
		}
		case 5: {
			if (fragment.getActivity() != null)
				CustomizeToast.makeText(fragment.getActivity(), R.string.unable_to_open_sharing, Toast.LENGTH_SHORT,
						R.drawable.dialog_alert_icon).show();
		}

		// Case 5 continues into this branch, which only breaks.
		default:
			break;
		}

	}
}
