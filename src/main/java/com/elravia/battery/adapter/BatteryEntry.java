/*
 * Holds one fragment's battery figures (power ratio, usage and its percent, work time, score,
 * priority, label) plus a start and a creation time, for sorting by BatteryEntryComparator and for
 * equality by fragment name. Setters store values as given, and no field here is derived from
 * another.
 */
package com.elravia.battery.adapter;

import java.io.Serializable;

import com.elravia.battery.pro.gui.fragment.AppFragment;

public final class BatteryEntry implements Serializable {
	protected double powerRatio;
	protected String label;
	protected AppFragment fragment;
	/**
	 * Defaults to the largest int until setPriority is called; nothing in this class reads it
	 * back.
	 */
	protected int priority = Integer.MAX_VALUE;
	protected double usage;
	protected double usagePercent;
	private double workTime;
	private double score;
	private long startTime;
	/**
	 * The constructor overwrites this with the wall-clock time in milliseconds, so callers never
	 * see the zero initializer.
	 */
	private long createdTime = 0;
	
	public BatteryEntry(AppFragment fragment) {
		super();
		this.fragment = fragment;
		this.createdTime = System.currentTimeMillis();
	}
	public final long getStartTime() {
		return startTime;
	}
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public final long getCreatedTime() {
		return createdTime;
	}
	
	public final void setUsage(double usage) {
		this.usage = usage;
	}
	
	public final double getUsagePercent() {
		return usagePercent;
	}
	public final void setUsagePercent(double usagePercent) {
		this.usagePercent = usagePercent;
	}
	/**
	 * Assigns only when the new label differs, null included; the end state matches a plain
	 * assignment.
	 */
	public final void setLabel(String label) {
        if ((label == null && this.label != null)
                || (label != null && !label.equals(this.label))) {
            this.label = label;
        }
    }
	public final void setPowerRatio(double ratio) {
		this.powerRatio = ratio;
	}
	public final double getPowerRatio() {
		return powerRatio;
	}
	public final String getLabel() {
		return label;
	}
	public final AppFragment getFragment() {
		return fragment;
	}
	public final void setPriority(int priority) {
		if(priority != this.priority){
			this.priority = priority;
		}
	}
	public final double getWorkTime() {
		return workTime;
	}
	public final void setWorkTime(double workTime) {
		this.workTime = workTime;
	}
	public final double getScore() {
		return score;
	}
	public final void setScore(double score) {
		this.score = score;
	}
	
	@Override
	public final boolean equals(Object object) {
		if(object != null && object instanceof BatteryEntry){
			BatteryEntry entry = (BatteryEntry)object;
			if(entry.fragment.getName() != null && this.fragment.getName() != null){
				if(entry.fragment.getName().equals(this.fragment.getName())){
					return true;
				}
			}
		}
		return false;
	}
}
