package com.elravia.battery.pro.gui;

import android.app.Dialog;
import android.view.View;

/**
 * The update dialog's later button: closes the dialog and remembers when the update was put off.
 */
final class LaterButtonListener implements View.OnClickListener {
	final BaseActivity activity;
	private final Dialog dialog;

	LaterButtonListener(BaseActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		activity.saveUpdateTime(System.currentTimeMillis());
	}
}
