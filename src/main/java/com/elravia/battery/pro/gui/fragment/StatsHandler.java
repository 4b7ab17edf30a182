package com.elravia.battery.pro.gui.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the name of the app the loader is working on (message 6) under the loading image.
 */
final class StatsHandler extends Handler {
	final AppStatisticsFragment fragment;

	StatsHandler(AppStatisticsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 6 && fragment.loadText != null) {
			fragment.loadText.setText((String) message.obj);
		}
	}
}
