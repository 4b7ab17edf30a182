package com.elravia.battery.adapter;

/**
 * Public mutable fields. AppCpuComparator sorts these by krnTime + usrTime.
 */
public final class AppCpuItem implements ListEntry {	
	public String packageName; // Label	
	public long usrTime; // Usr time	
	public long krnTime; // Kernal time	
	public int startsCount; // Starts count
	
	@Override
	public final boolean isSection() {
		return false;
	}

}
