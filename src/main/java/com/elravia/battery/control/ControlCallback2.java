package com.elravia.battery.control;

/**
 * Replies of the root shell for the battery calibration: whether root was granted, the shell's
 * answer to each command, and the command with its answer for the log.
 */
public interface ControlCallback2 {
	public void onChargeStateChanged(boolean granted);
	public void onCalibrationResult(String result);
	public void onLogMessage(String type, String content);
}
