package com.elravia.battery.pro.gui;

final class StartTimeRunnable implements Runnable {

	final BaseActivity activity;

	private StartTimeRunnable(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	StartTimeRunnable(BaseActivity activity, byte b) {
		this(activity);
	}
	
	@Override
	public final void run() {
		BaseActivity.getStartTimes();
		activity.checkKeyTime = System.currentTimeMillis();
		activity.saveCheckTime(activity.checkKeyTime);
	}
}
