package com.elravia.battery.control;

import com.common.util.BatteryPhoneShareHelper;

import java.io.IOException;

final class InputReader implements Runnable {
	final ShellSession session;
	private byte[] buffer;
	
	InputReader(ShellSession session) {
		this.session = session;
		buffer = new byte[10240];
	}
	
	public final void run() {
		try{
		while (true) {
			int read;
			
			read = session.inputStream.read(buffer);
			if (read < 0) {
				break;
			}
			
			session.ringBuffer.write(buffer, 0, read);
				
			Thread.sleep(10);
			
			BatteryPhoneShareHelper.sendMessage(session.readHandler, 1);
		}
		}catch (IOException e) {
		}catch (InterruptedException e) {
		}
	}
}
