package com.elravia.battery.format;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Started by BatteryUtils.startAsync from the floating window's home button: opens the home
 * screen. When no launcher can be started, message 3 (cannot run this app) goes to the handler.
 */
final class AsyncRunnable implements Runnable {

	private final Context context;
	private final Handler handler;

	AsyncRunnable(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public final void run() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			if (handler != null) {
				handler.sendEmptyMessage(3);
			}
		}
	}
}
