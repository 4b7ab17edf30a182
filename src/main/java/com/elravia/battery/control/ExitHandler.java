package com.elravia.battery.control;

import android.os.Handler;
import android.os.Message;

import com.elravia.battery.pro.BatteryExec;

final class ExitHandler extends Handler {
	final ShellSession session;
	ExitHandler(ShellSession session) {
		this.session = session;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 2){
			int status = ((Integer) msg.obj).intValue();
			
			if (session.processId != 0){
				try {
					BatteryExec.hangupProcessGroup(session.processId);
				} catch (Throwable e) {
					BatteryExec.getInstance();
					BatteryExec.hangupProcessGroup(session.processId);
				}
				session.processId = 0;
			}
			if (session.fileDescriptor != null){
				try {
					BatteryExec.close(session.fileDescriptor);
				} catch (Throwable e) {
					BatteryExec.getInstance();
					BatteryExec.close(session.fileDescriptor);
				}
				session.fileDescriptor = null;
			}
		
			try{
				if (session.inputStream != null)
					session.inputStream.close();
				if (session.outputStream != null)
					session.outputStream.close();
			}catch(Exception e){
			}
		}
	}
}
