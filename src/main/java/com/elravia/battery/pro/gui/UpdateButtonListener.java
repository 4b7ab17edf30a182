package com.elravia.battery.pro.gui;

import android.app.Dialog;
import android.view.View;

import com.common.update.VersionInfo;

/**
 * The update dialog's update button: closes the dialog and downloads the offered version.
 */
final class UpdateButtonListener implements View.OnClickListener {
	final BaseActivity activity;
	private final Dialog dialog;
	private final VersionInfo versionInfo;

	UpdateButtonListener(BaseActivity activity, Dialog dialog, VersionInfo versionInfo) {
		this.activity = activity;
		this.dialog = dialog;
		this.versionInfo = versionInfo;
	}

	@Override
	public final void onClick(View v) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		activity.startDownload(versionInfo.getDownloadUrl());
	}
}
