package com.elravia.battery.control;

import com.common.util.BatteryPhoneShareHelper;
import com.elravia.battery.pro.BatteryExec;

final class ProcessWatcher implements Runnable {
	final ShellSession session;
	ProcessWatcher(ShellSession session) {
		this.session = session;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		int result;
		try {
			result = BatteryExec.waitFor(session.processId);
			BatteryPhoneShareHelper.sendMessage(session.exitHandler, 2, Integer.valueOf(result));
		} catch (Throwable e) {
			BatteryExec.getInstance();
			result = BatteryExec.waitFor(session.processId);
			BatteryPhoneShareHelper.sendMessage(session.exitHandler, 2, Integer.valueOf(result));
		}
	}
}
