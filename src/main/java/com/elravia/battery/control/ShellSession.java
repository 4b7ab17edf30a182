package com.elravia.battery.control;

import android.os.Handler;

import com.elravia.battery.pro.BatteryExec;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class ShellSession {
	private String initialCommand;
	private String shellCommand = "";
	
	FileDescriptor fileDescriptor;
	
	private DataListener listener;
	FileOutputStream outputStream;
	private Thread watcherThread;
	FileInputStream inputStream;
	RingBuffer ringBuffer;
	private byte[] readBuffer;
	private Thread inputThread;
	
	int processId = 0;
	
	public final String getShellCommand() {
		return shellCommand;
	}

	public final void setListener(DataListener listener) {
		this.listener = listener;
	}
	
	
	Handler exitHandler = new ExitHandler(this);
	
	public final void sendCommand(String command) {
		try {
			shellCommand = command;
			outputStream.write(command.getBytes("UTF-8"));
			outputStream.flush();
		} catch (Exception e) {
		}
	}
	
	public final void start() {
		int[] processId = new int[1];
		
		String cmdLine = shellCommand;
		
		if (cmdLine == null || cmdLine.equals("")) {
			cmdLine = "/system/bin/sh -";
		}
		
		int start = 0;
		ArrayList<String> params = new ArrayList<String>();
		final int cl = cmdLine.length();
		StringBuilder builder = new StringBuilder();
		char c;

		int state = 1;
		
		for (int i = 0; i < cl; i++) {
			c = cmdLine.charAt(i);
			if (state == 0) /* InToken */
			{
				if (Character.isWhitespace(c)) {
					params.add(builder.toString());
					builder.delete(0, builder.length());
					state = 1;
				} else if (c == '"') {
					state = 2;
				} else {
					builder.append(c);
				}
			} else if (state == 1) /* NotInToken */
			{
				if (Character.isWhitespace(c)) {
				} else if (c == '"') {
					state = 2;
				} else {
					builder.append(c);
					state = 0;
				}
			} else if (state == 2) /* InQuotes */
			{
				if (c == '\\') {
					if (i + 1 < cl) {
						i++;
						builder.append(cmdLine.charAt(i));
					}
				} else if (c == '"') {
					state = 0;
				} else {
					builder.append(c);
				}
			}
		}

		if (builder.length() > 0) {
			params.add(builder.toString());
		}
		
		String arg0 = (String) params.get(start + 0);		
		String arg1 = null;
		String arg2 = null;
		
		if (params.size() >= 2) {
			arg1 = (String) params.get(start + 1);
		}
		
		if (params.size() >= 3) {
			arg2 = (String) params.get(start + 2);
		}
		
		try {
			fileDescriptor = BatteryExec.createSubprocess(arg0, arg1, arg2, processId);
		} catch (Throwable t) {
			BatteryExec.getInstance();
			fileDescriptor = BatteryExec.createSubprocess(arg0, arg1, arg2, processId);
		}
		
		this.processId = processId[0];
		
		Runnable processWatcher = (Runnable) new ProcessWatcher(this);
		watcherThread = new Thread(processWatcher);
		watcherThread.setName("Process watcher");
		watcherThread.setPriority(5);
		watcherThread.start();   
		
		outputStream = new FileOutputStream(fileDescriptor);
		FileDescriptor fd = fileDescriptor;
		FileOutputStream os = outputStream;
		inputStream = new FileInputStream(fileDescriptor);
		
		readBuffer = new byte[10240];

		ringBuffer = new RingBuffer(this);
		Runnable reader = new InputReader(this);
		inputThread = new Thread(reader);
		inputThread.setName("Input reader");
		inputThread.setPriority(10);
		inputThread.start();
		
		String initialCommand = this.initialCommand;
		if (initialCommand == null || initialCommand.equals("")){
			initialCommand = "export PATH=/data/local/bin:$PATH";
		}
		if ( initialCommand.length() > 0 ){
			sendCommand(initialCommand + '\r');
		}
	}
	
	final Handler readHandler = new ReadHandler(this);
	
	public final void deliverOutput() {
		int available = ringBuffer.available();
		int bytesToRead = Math.min(available, this.readBuffer.length);
		try {
			int bytesRead = ringBuffer.read(readBuffer, 0, bytesToRead);
			if(listener != null){
				listener.onDataReceived(readBuffer, bytesRead);
			}
		} catch (InterruptedException e) {
		}
	}

}
