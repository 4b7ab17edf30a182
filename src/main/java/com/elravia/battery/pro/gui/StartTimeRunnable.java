package com.elravia.battery.pro.gui;

final class StartTimeRunnable implements Runnable {

	final BaseActivity activity;

	StartTimeRunnable(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	StartTimeRunnable(BaseActivity activity, byte b) {
		this(activity);
	}
	
	@Override
	public final void run() {
		BaseActivity.checkKeyFiles();
		activity.checkKeyTime = System.currentTimeMillis();
		activity.saveCheckKeyTime(activity.checkKeyTime);
	}
}
