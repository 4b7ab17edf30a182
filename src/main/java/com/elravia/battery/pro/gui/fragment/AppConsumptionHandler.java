/*
 * Drives the app-consumption list from messages handled on this handler's thread. Code 4 shows
 * only the loading layout. Codes 2 and 5 each append a section header plus that section's entries
 * to fragment.items. Code 3 hides the loading layout and shows either the filled list or the
 * empty-state text. Every case first checks that the activity exists and isn't finishing, because
 * messages can arrive after the fragment has detached.
 */
package com.elravia.battery.pro.gui.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.elravia.battery.adapter.SectionItem;
import com.elravia.battery.pro.R;

final class AppConsumptionHandler extends Handler {
	final AppConsumptionFragment fragment;

	AppConsumptionHandler(final AppConsumptionFragment appsumptionfragment) {
		super();
		fragment = appsumptionfragment;
	}

	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
		case 3:
			// Loading finished: show the list or the empty hint
			if (null == fragment.getActivity() || fragment.getActivity().isFinishing())
				break;
			fragment.getActivity().findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);
			((ListView) fragment.getActivity().findViewById(R.id.optimizeListview)).setVisibility(View.GONE);
			// An empty items list means no section was appended before the finish message, so the
			// info text is shown and the list stays hidden.
			if (fragment.items.isEmpty()) {
				fragment.getActivity().findViewById(R.id.showInfoText).setVisibility(View.VISIBLE);
				break;
			}
			fragment.getActivity().findViewById(R.id.showInfoText).setVisibility(View.GONE);
			fragment.adapter.setItems(fragment.items);
			((ListView) fragment.getActivity().findViewById(R.id.optimizeListview)).setAdapter(fragment.adapter);
			((ListView) fragment.getActivity().findViewById(R.id.optimizeListview)).setVisibility(View.VISIBLE);
			// A saved position above 0 is applied after the adapter is set, then cleared so a
			// later load does not jump there again; position 0 needs nothing, being the top.
			if (fragment.selectedPosition > 0) {
				((ListView) fragment.getActivity().findViewById(R.id.optimizeListview)).setSelection(fragment.selectedPosition);
				fragment.clearSelection();
			}
			break;
			
		case 2:
			if (null != fragment.getActivity() && !fragment.getActivity().isFinishing()) {
				fragment.items.add(new SectionItem(fragment
						.getString(R.string.proactive_defense)));
				fragment.items.addAll(fragment.proactiveItems);
			}
			break;

		case 5:
			if (null != fragment.getActivity() && !fragment.getActivity().isFinishing()) {
				fragment.items.add(new SectionItem(fragment
						.getString(R.string.wake_lock_permissions)));
				fragment.items.addAll(fragment.wakeLockItems);
			}

			break;

		case 4:
			// Loading started: only the progress layout is visible
			if (null == fragment.getActivity() || fragment.getActivity().isFinishing())
				break;
			fragment.getActivity().findViewById(R.id.showInfoText).setVisibility(View.GONE);
			((ListView) fragment.getActivity().findViewById(R.id.optimizeListview)).setVisibility(View.GONE);
			fragment.getActivity().findViewById(R.id.loadingLinearLayout).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
