/*
 * Lazily created shared holder for a single ProgressListener; setListener replaces any earlier
 * listener, and getInstance has no synchronization.
 */
package com.elravia.battery.control;

public final class ListenerHolder {
 
	public static ListenerHolder instance;
	
	private ProgressListener listener;

	public static ListenerHolder getInstance() {
		if (null == instance)
			instance = new ListenerHolder();
		return instance;
	}

	public final ProgressListener getListener() {
		return listener;
	}

	public final void setListener( ProgressListener listener) {
		this.listener = listener;
	}
}
