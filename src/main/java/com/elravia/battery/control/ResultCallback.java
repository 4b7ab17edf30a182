/*
 * Callback pair: a boolean outcome through onStateChanged and text through onMessage.
 */
package com.elravia.battery.control;

public interface ResultCallback {
	public void onStateChanged(boolean success);
	public void onMessage(String message);
}
