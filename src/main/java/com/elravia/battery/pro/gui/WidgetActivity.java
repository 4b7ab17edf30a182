package com.elravia.battery.pro.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.common.util.StringUtils;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.R;

public class WidgetActivity extends Activity {
	public static int settingType = -1;
	public static ItemGroup settingsList;
	private final int requestCode = 100;
	private boolean resultReturned = false;
	private ResolveInfo homeInfo;
	private Intent homeIntent;
	private String launcherPackage = ""; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(CrashLogger.getInstance());
		homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeInfo = getPackageManager().resolveActivity(homeIntent, 0);
		launcherPackage = homeInfo.activityInfo.packageName;
		if(StringUtils.isEmpty(launcherPackage)){
			launcherPackage = "com.android.launcher";
		}
		if (settingsList != null) {
			int length = settingsList.getItems().size();
			for (int i = 0; i < length; i++) {
				try {
					Intent intent = (Intent) WidgetActivity.settingsList.getItems().get(i);
					startActivityForResult(intent, requestCode);
					break;
				} catch (Exception e) {
					if (i + 1 == length) {
						if (settingType == 14) {
							CustomizeToast.makeText(getBaseContext(), R.string.unable_to_open_the_mobile_data_interface, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
						} else {
							CustomizeToast.makeText(getBaseContext(), R.string.unable_to_open_the_interface, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
						}
						try {
							if (settingType == 2) {
								sendBroadcast(new Intent("android.intent.action.UPDATE_GPS"));
							} else if (settingType == 9) {
								sendBroadcast(new Intent("android.intent.action.UPDATE_SYNC"));
							} 
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.addFlags(0x10200000);
							startActivity(home);
							finish();
						} catch (Throwable e1) {
							finish();
						}
					}
				}
			}
		}
		overridePendingTransition(R.anim.still, R.anim.still);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (resultReturned) {
				if (settingType == 2) {
					sendBroadcast(new Intent("android.intent.action.UPDATE_GPS"));
				} else if (settingType == 9) {
					sendBroadcast(new Intent("android.intent.action.UPDATE_SYNC"));
				}
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.addFlags(0x10200000);
				startActivity(home);
				finish();
				overridePendingTransition(R.anim.still, R.anim.still);
			}
		} catch (Throwable e) {
			finish();
			overridePendingTransition(R.anim.still, R.anim.still);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode) {
			resultReturned = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(settingType == 2){
				sendBroadcast(new Intent("android.intent.action.UPDATE_GPS"));
			} else if(settingType == 9){
				sendBroadcast(new Intent("android.intent.action.UPDATE_SYNC"));
			}
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.addFlags(0x10200000);
			startActivity(home);
			finish();
			overridePendingTransition(R.anim.still, R.anim.still);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
