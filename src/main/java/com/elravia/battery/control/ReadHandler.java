package com.elravia.battery.control;

import android.os.Handler;
import android.os.Message;

final class ReadHandler extends Handler {
	final ShellSession session;
	ReadHandler(ShellSession session) {
		this.session = session;
	}

	@Override
	public final void handleMessage(Message msg) {
		if(msg.what == 1){
			session.deliverOutput();
		}
	}
}
