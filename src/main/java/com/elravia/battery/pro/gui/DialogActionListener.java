package com.elravia.battery.pro.gui;

import android.app.Dialog;
import android.view.View;

import com.common.update.VersionInfo;

final class DialogActionListener implements View.OnClickListener {
	final BaseActivity activity;
	private final Dialog dialog;
	private final VersionInfo updateInfo;
	
	DialogActionListener (BaseActivity activity, Dialog downloadDialog, VersionInfo updateInfo) {
		super();
		this.activity = activity;
		this.dialog = downloadDialog;
		this.updateInfo = updateInfo;
	}
	
	@Override
	public final void onClick(View v) {
		if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
			dialog.dismiss();
		}
		activity.startDownload(updateInfo.getDownloadUrl());
	}
}
