package com.elravia.battery.control;

public interface DataListener {
	void onDataReceived(byte[] buffer, int size);
}
