package com.elravia.battery.pro.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.common.update.AppVersion;
import com.common.update.VersionInfo;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.pro.R;

import java.io.File;

final class UpdateHandler extends Handler {
	final BaseActivity activity;

	UpdateHandler(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing()) {
				activity.loadingDialog.dismiss();
			}
			CustomizeToast.makeText(activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
			break;
		case 2:
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing()) {
				activity.loadingDialog.dismiss();
			}
			VersionInfo updateInfo = (VersionInfo) msg.obj;
			if (updateInfo != null) {
				try {
					int currentVersionCode = AppVersion.getVersionCode(activity.getBaseContext());
					int serverVersionCode = Integer.parseInt(updateInfo.getVersion());
					
					if (serverVersionCode > currentVersionCode) {
						activity.showUpdateDialog (updateInfo);
					} else if(serverVersionCode <= currentVersionCode) {
						CustomizeToast.makeText(activity.getBaseContext(), R.string.your_current_version_is_the_newest, Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon).show();
					}
				} catch (Exception e) {
					CustomizeToast.makeText(activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
				}
			}

			break;
		case 3:
			activity.saveUpdateTime(System.currentTimeMillis());
			if (activity.downloadDialog != null && activity.downloadDialog.isShowing() && !activity.isFinishing()) {
				activity.downloadDialog.dismiss();
			}
			File dlFile = (File) msg.obj;
			try{
				Intent intent = new Intent(); 
				intent.setAction(Intent.ACTION_VIEW);
				Uri apkUri = Uri.fromFile (dlFile);
				intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
				activity.startActivityForResult (intent, 1002);
		    }catch(Exception e){
		    } 
			break;
		case 4:
			VersionInfo updateAdInfo = (VersionInfo) msg.obj;
			if (updateAdInfo != null) {
				try {
					
					int currentVersionCode = AppVersion.getVersionCode(activity.getBaseContext());
					int serverVersionCode = Integer.parseInt(updateAdInfo.getVersion());
					Log.e("currentVersionCode", "currentVersionCode="+currentVersionCode);
					Log.e("serverVersionCode", "serverVersionCode="+serverVersionCode);
					if (serverVersionCode > currentVersionCode) {
						activity.showUpdateDialog(updateAdInfo);
					}
				} catch (Exception e) {
					
				}
			}
			break;
		case 6:
			int totalSize = msg.arg1;
			activity.downloadProgressBar.setMax(totalSize);
			break;
		case 7:
			int downloadSize = msg.arg1;
			activity.downloadProgressBar.setProgress(downloadSize);
			break;
		case 8:
			if (activity.downloadDialog != null && activity.downloadDialog.isShowing() && !activity.isFinishing()) {
				activity.downloadDialog.dismiss();
			}
			if (msg.arg1 == 1) {
				CustomizeToast.makeText(activity.getBaseContext(), R.string.connection_timed_out, Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
			} else {
				CustomizeToast.makeText(activity.getBaseContext(), R.string.check_for_updates_fails, Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
			}
			break;
		case 9:
			CustomizeToast.makeText(activity.getBaseContext(), R.string.in_such_cases, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
			break;
		case 10:
			activity.onCheckComplete(false);
			break;
		case 11:
			activity.disableVersion();
			break;
		}

	}
}
