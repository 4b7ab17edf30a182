/*
 * Handler that rebuilds the list of an AppFilterDialog by writing directly to its package-private
 * fields appListView, adapter, items and filterPosition. Message 1 swaps in a new AppWidgetAdapter
 * over items; other message codes are ignored. It runs on the looper of the thread that creates
 * it.
 */
package com.elravia.battery.pro.gui.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elravia.battery.adapter.AppWidgetAdapter;
import com.elravia.battery.pro.R;

final class ListRefreshHandler extends Handler {
	final AppFilterDialog dialog;

	ListRefreshHandler(AppFilterDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The list and bottom bar are hidden while the adapter is replaced, then shown again.
			dialog.appListView.setVisibility(View.GONE);
			View mBottomLayout = dialog.findViewById(R.id.bottomLayout);
			if (mBottomLayout != null) {
				mBottomLayout.setVisibility(View.GONE);
			}

			dialog.adapter = new AppWidgetAdapter(dialog.getContext(), dialog.items);
			dialog.appListView.setAdapter(dialog.adapter);

			dialog.appListView.setVisibility(View.VISIBLE);
			if (mBottomLayout != null) {
				mBottomLayout.setVisibility(View.VISIBLE);
			}

			// A position of 0 or below leaves the list at its default scroll.
			if (dialog.filterPosition > 0) {
				dialog.appListView.setSelection(dialog.filterPosition);
			}
			break;
		}
	}
}
