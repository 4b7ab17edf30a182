package com.elravia.battery.control;

public final class ControlHolder {
	private Updatable listener;
	public static ControlHolder instance;
	private StateListener worker;
	
	public static ControlHolder getInstance() {
		if (instance == null) {
			instance = new ControlHolder();
		}
		
		return instance;
	}

	public final Updatable getListener() {
		return listener;
	}

	public final void setListener(Updatable listener) {
		this.listener = listener;
	}
	
	public final StateListener getWorker() {
		return worker;
	}

	public final void setWorker(StateListener worker) {
		this.worker = worker;
	}

}
