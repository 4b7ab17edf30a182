package com.elravia.battery.pro.gui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.common.update.AppVersion;
import com.common.update.VersionInfo;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.pro.R;

import java.io.File;

/**
 * Shows on the UI thread what UpgradeFragment's update check and download report: 1 download
 * length, 2 version info, 3 downloaded file, 6 progress, 7 error, 8 cancelled. Code 9 (the
 * payment status) needs nothing here: the fragment keeps it in its preferences.
 */
final class UpgradeHandler extends Handler {
	final UpgradeFragment fragment;

	UpgradeHandler(UpgradeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message msg) {
		Activity activity = fragment.getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 1:
			fragment.progressBar.setMax(msg.arg1);
			break;
		case 2:
			dismiss(fragment.loadingDialog);
			try {
				VersionInfo versionInfo = (VersionInfo) msg.obj;
				if (Integer.parseInt(versionInfo.getVersion()) > AppVersion.getVersionCode(activity.getBaseContext())) {
					UpgradeFragment.showUpdateDialog(fragment, versionInfo);
				} else {
					CustomizeToast.makeText(activity.getBaseContext(), R.string.your_current_version_is_the_newest, Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon).show();
				}
			} catch (Exception e) {
				CustomizeToast.makeText(activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			}
			break;
		case 3:
			UpgradeFragment.storeUpdateTime(fragment, System.currentTimeMillis());
			dismiss(fragment.progressDialog);
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				activity.startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case 6:
			fragment.progressBar.setProgress(msg.arg1);
			break;
		case 7:
			dismiss(fragment.loadingDialog);
			dismiss(fragment.progressDialog);
			CustomizeToast.makeText(activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
			break;
		case 8:
			dismiss(fragment.progressDialog);
			break;
		}
	}

	private static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
