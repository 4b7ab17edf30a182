/*
 * Shares one ModeFailureListener across the process: callers reach the lazily created instance
 * through getInstance, then set or read its callback, which stays null until set.
 */
package com.elravia.battery.control;

/**
 * Singleton holder for a ModeFailureListener callback.
 */
public final class CallbackHolder {
	private static CallbackHolder instance;
	private ModeFailureListener callback;

	public static CallbackHolder getInstance() {
		if (instance == null) {
			instance = new CallbackHolder();
		}
		return instance;
	}

	public final ModeFailureListener getCallback() {
		return callback;
	}

	public final void setCallback(ModeFailureListener callback) {
		this.callback = callback;
	}
}
