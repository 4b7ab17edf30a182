package com.elravia.battery.control;

/**
 * The screen that waits while the service applies a mode: it is given the progress text, and told
 * when the service is done so it can close its dialog.
 */
public interface ModeFailureListener {
	public void onServiceStarted();
	public void setLoadingText(String text);
}
