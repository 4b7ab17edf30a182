/*
 * Handles a click by closing the given dialog when it is still showing and the activity is not
 * finishing, then calls DefenceFragment.applyWifiTipType for the fragment.
 */
package com.elravia.battery.pro.gui.fragment;

import android.view.View;

import com.elravia.battery.pro.gui.dialog.BaseDimDialog;

final class DefenceDialogClickListener implements View.OnClickListener {
	private final BaseDimDialog dialog;

	final DefenceFragment fragment;

	DefenceDialogClickListener(DefenceFragment parentFragment, BaseDimDialog parentBaseDimDialog) {
		fragment = parentFragment;
		dialog = parentBaseDimDialog;
	}

	@Override
	public final void onClick(View view) {
		if ((dialog != null) && (dialog.isShowing()) && (!fragment.getActivity().isFinishing())) {
			dialog.dismiss();
		}
		// Runs whether or not the dialog was dismissed, including when the dialog is null.
		DefenceFragment.applyWifiTipType(fragment);
	}
}
