package com.elravia.battery.pro.gui;

public interface CleanCallback {
	public void onCommandFinished(boolean finishCompleted);
	public void onMemoryCleared();
}
