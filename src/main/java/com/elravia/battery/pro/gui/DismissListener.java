package com.elravia.battery.pro.gui;

import android.app.Dialog;
import android.view.View;

final class DismissListener implements View.OnClickListener{

	private final Dialog dialog;
	final BaseActivity activity;
	
	DismissListener(BaseActivity activity, Dialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
			dialog.dismiss();
		}
	}
}
