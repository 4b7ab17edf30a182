package com.elravia.battery.control;

/**
 * Replies of the root shell for the Wi-Fi scan interval command: whether root was granted, then
 * the shell's answer to the command.
 */
public interface WifiCallback {
	public void onWifiConnectionChanged(boolean isRoot);
	public void onWifiResponse(String response);
}
