/*
 * Callback for progress reported as integer levels, plus a completion signal.
 */
package com.elravia.battery.control;

public abstract interface StatusListener {
	public abstract void onComplete();
	public abstract void onProgress(int level);
}
