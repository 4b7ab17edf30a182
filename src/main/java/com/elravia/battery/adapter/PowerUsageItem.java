package com.elravia.battery.adapter;

/**
 * Public mutable fields. PowerUsageComparator reads only time or uid.
 */
public final class PowerUsageItem implements ListEntry {	
	public String packageName; // Label	
	public int uid; // Uid	
	public long time; // Start time	
	public int startsCount; // Starts count	
	public int score; // Score
	
	@Override
	public final boolean isSection() {
		return false;
	}

}
