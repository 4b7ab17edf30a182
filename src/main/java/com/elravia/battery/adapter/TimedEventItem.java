package com.elravia.battery.adapter;

/**
 * Public mutable fields. TimedEventComparator orders these by startTime + duration.
 */
public final class TimedEventItem implements ListEntry {
	public String label; // Label
	public int startTime; // Start time
	public int duration; // Duration
	public String name; // Name
	public int count; // Count
	
	@Override
	public final boolean isSection() {
		return false;
	}

}
