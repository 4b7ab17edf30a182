/*
 * Holds one process's CPU figures, set once in the constructor and read through getters;
 * ProcessCpuComparator sorts these entries by usrTime plus krnTime.
 */
package com.elravia.battery.adapter;

public final class ProcessCpuInfo implements ListEntry {	
	private int pid;
	private String packageName;
	private long usrTime;	
	private long krnTime;
	/**
	 * Has no getter and appears only in toString.
	 */
	private int startsTime;
	
    public ProcessCpuInfo(String packageName, long usrTime, long krnTime, int startsTime, int pid) {
        this.packageName = packageName;
        this.usrTime = usrTime;
        this.krnTime = krnTime;
        this.startsTime = startsTime;
        this.pid = pid;
    }
    
    public final int getPid() {
		return pid;
	}
    
    public final String getPackageName() {
        return packageName;
    }
    
    public final long getUsrTime() {
        return usrTime;
    }

    public final long getKrnTime() {
        return krnTime;
    }
    
	@Override
	public final boolean isSection() {
		return false;
	}
	
	/**
	 * Debug text listing the name, both times and startsTime; the pid is not included.
	 */
	@Override
	public final String toString() {
		return "CPUInfo [packageName=" + packageName + ", usrTime=" + usrTime
				+ ", krnTime=" + krnTime + ", startsTime=" + startsTime + "]";
	}
	
}
