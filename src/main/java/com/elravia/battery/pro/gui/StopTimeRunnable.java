package com.elravia.battery.pro.gui;

final class StopTimeRunnable implements Runnable {

	final BaseActivity activity;

	StopTimeRunnable(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	StopTimeRunnable(BaseActivity activity, byte b) {
		this(activity);
	}
	
	@Override
	public final void run() {
		BaseActivity.verifyKeyFiles();
		activity.updateKeyTime = System.currentTimeMillis();
		activity.saveKeyTime(activity.updateKeyTime);
	}
}
