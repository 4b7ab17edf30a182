package com.elravia.battery.pro.gui.fragment;

import android.app.Dialog;
import android.view.View;

import com.common.update.VersionInfo;

/**
 * The update dialog's update button: closes the dialog and downloads the offered version.
 */
final class UpdateClickListener implements View.OnClickListener {
	final UpgradeFragment fragment;
	private final Dialog dialog;
	private final VersionInfo versionInfo;

	UpdateClickListener(UpgradeFragment fragment, Dialog dialog, VersionInfo versionInfo) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.versionInfo = versionInfo;
	}

	@Override
	public final void onClick(View v) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		UpgradeFragment.startDownload(fragment, versionInfo.getDownloadUrl());
	}
}
