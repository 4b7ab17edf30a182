/*
 * Renders CPU statistics into the fragment's activity views on the handler's thread, choosing the
 * work by message.what. Code 1 sets one core's frequency label, 2 writes three load averages and 3
 * writes the overall utilization. Case 1 carries its data in the message itself, while cases 2 and
 * 3 read fields that the fragment fills before it sends the message. Every case does nothing once
 * the activity is gone or finishing.
 */
package com.elravia.battery.pro.gui.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.common.util.CpuLoadCalculator;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;
import com.elravia.battery.format.BatteryUtils;

final class CpuStatsHandler extends Handler {
	final CpuStatsFragment fragment;

	CpuStatsHandler(CpuStatsFragment parentFragment) {
		fragment = parentFragment;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
				break;
			}
			// arg1 indexes coreValueIds to pick the core's label, so it must be within that
			// array's bounds; arg2 holds the frequency to show.
			TextView valueView = (TextView) fragment.getActivity().findViewById(fragment.coreValueIds[message.arg1]);
			if (valueView != null) {
				if (message.arg2 > 0) {
					// Refreshes the stored scaling maximum so that getLastScalingMaxFreq on the
					// next line returns a current value.
					BatteryExec.getInstance().scalingMaxFrequencies();
					// Example: arg2 2200000 with a maximum of 1800000 shows 1800000, and with a
					// maximum of 0 shows 2200000 unchanged.
					int maxFreq = BatteryExec.getInstance().getLastScalingMaxFreq();
					// Cap the shown frequency at the scaling maximum when one is known
					if (message.arg2 > maxFreq || maxFreq <= 0) {
						// A maximum of 0 or less means none is known, so the raw value is shown.
						if(maxFreq <= 0){
							valueView.setText(BatteryUtils.formatFrequency(message.arg2));
						}else{
							valueView.setText(BatteryUtils.formatFrequency(maxFreq));
						}
					}else{
						valueView.setText(BatteryUtils.formatFrequency(message.arg2));
					}
					break;
				}
				// A frequency of 0 or less shows the stopped text instead of a number.
				valueView.setText(R.string.stoped);
			}
			break;
		case 3:
			if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
				fragment.utilizationText.setText(CpuLoadCalculator.format(fragment.utilization) + "%");
			}
			break;
		case 2:
			if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
				// Indexes 0, 1 and 2 go to cpuload1, cpuload2 and cpuload3 in that order, and each
				// is shown with a percent sign.
				float one = fragment.loadAverages[0];
				float five = fragment.loadAverages[1];
				float fif = fragment.loadAverages[2];
				TextView cpuload1 = (TextView) fragment.getActivity().findViewById(R.id.cpuload1);
				TextView cpuload2 = (TextView) fragment.getActivity().findViewById(R.id.cpuload2);
				TextView cpuload3 = (TextView) fragment.getActivity().findViewById(R.id.cpuload3);
				cpuload1.setText(one + "%");
				cpuload2.setText(five + "%");
				cpuload3.setText(fif + "%");
			}
			break;
		}

	}
}
