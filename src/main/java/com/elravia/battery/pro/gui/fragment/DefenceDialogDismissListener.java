/*
 * Handles a click by closing its dialog and changes nothing else. It closes the dialog only when
 * the dialog is non-null and showing and the fragment's activity is not finishing.
 */
package com.elravia.battery.pro.gui.fragment;

import android.view.View;

import com.elravia.battery.pro.gui.dialog.BaseDimDialog;

final class DefenceDialogDismissListener implements View.OnClickListener {
	private final BaseDimDialog dialog;

	final DefenceFragment fragment;

	DefenceDialogDismissListener(DefenceFragment parentFragment, BaseDimDialog parentBaseDimDialog) {
		fragment = parentFragment;
		dialog = parentBaseDimDialog;
	}

	@Override
	public final void onClick(View view) {
		if ((this.dialog != null) && (this.dialog.isShowing()) && (!this.fragment.getActivity().isFinishing()))
			this.dialog.dismiss();
	}
}
