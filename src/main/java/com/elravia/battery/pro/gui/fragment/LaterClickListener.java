package com.elravia.battery.pro.gui.fragment;

import android.app.Dialog;
import android.view.View;

/**
 * The update dialog's later button: closes the dialog and remembers when the update was put off.
 */
final class LaterClickListener implements View.OnClickListener {
	final UpgradeFragment fragment;
	private final Dialog dialog;

	LaterClickListener(UpgradeFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		UpgradeFragment.storeUpdateTime(fragment, System.currentTimeMillis());
	}
}
