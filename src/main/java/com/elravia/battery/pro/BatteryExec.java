/*
 * Java side of a native library that reads battery and CPU frequency data. Each private native
 * call updates the plain instance fields, and its synchronized public wrapper then copies the
 * fresh values into the mLast fields that the getters return. The library is loaded when the class
 * is initialized: the system loader is tried first, then BatteryUtils with the application
 * context. One shared instance comes from getInstance, and the static natives need no instance.
 * Getters return zero, null, or -1 for plug type until the matching update method has run.
 */
package com.elravia.battery.pro;

import android.os.BatteryManager;
import android.util.Log;

import com.elravia.battery.format.BatteryUtils;

import java.io.FileDescriptor;

/**
 * Battery exec information
 * 
 */
public final class BatteryExec {
	private static final int BATTERY_PLUGGED_NONE = 0;
	/**
	 * No Java code writes this, so it changes only through the native battery_path call and is
	 * null before batteryPath() runs.
	 */
	private String mBatteryPath;
	/**
	 * Raw values written by the native calls. Java reads them only inside the synchronized
	 * wrappers, which copy them to the mLast fields below.
	 */
	private int affectedCpus;
	private int cpuinfoMaxFreq;
	private int cpuinfoMinFreq;
	private int cpuinfoTransitionLatency;
	private int relatedCpus;
	private String scalingAvailableFrequencies;
	private String scalingAvailableGovernors;
	private int scalingCurFreq;
	private String scalingDriver;
	private String scalingGovernor;
	private int scalingMaxFreq;
	private int scalingMinFreq;
	private int scalingSetspeed;

	/**
	 * Snapshots returned by the getters. A single-value wrapper refreshes just its own field,
	 * while cpufreqUpdateAll refreshes all thirteen.
	 */
	private int mLastAffectedCpus;
	private int mLastCpuinfoMaxFreq;
	private int mLastCpuinfoMinFreq;
	private int mLastCpuinfoTransitionLatency;
	private int mLastRelatedCpus;
	private String mLastScalingAvailableFrequencies;
	private String mLastScalingAvailableGovernors;
	private int mLastScalingCurFreq;
	private String mLastScalingDriver;
	private String mLastScalingGovernor;
	private int mLastScalingMaxFreq;
	private int mLastScalingMinFreq;
	private int mLastScalingSetspeed;

	/**
	 * Battery fields read from native code. mAcOnline and mUsbOnline are used only to derive
	 * mPlugType.
	 */
	private boolean mAcOnline;
	private boolean mUsbOnline;
	private int mBatteryStatus;
	private int mBatteryHealth;
	private boolean mBatteryPresent;
	private int mBatteryLevel;
	private int mBatteryVoltage;
	private int mBatteryTemperature;
	private String mBatteryTechnology;
	private int mPlugType;
	private int mLastBatteryStatus;
	private int mLastBatteryHealth;
	private boolean mLastBatteryPresent;
	private int mLastBatteryLevel;
	/**
	 * -1 shows that batteryUpdate has never run, because an update always stores 0 or an AC or USB
	 * constant.
	 */
	private int mLastPlugType = -1; // BatteryManager.BATTERY_PLUGGED_*
	private int mLastBatteryVoltage;
	private int mLastBatteryTemperature;
	private String mLastBatteryTechnology;

	/**
	 * Public and writable, so code can read it directly, but getInstance is the only place here
	 * that creates it.
	 */
	public static BatteryExec instance;	

	static{
		// If the system loader throws, this falls back to BatteryUtils.loadNativeLibrary, but only
		// when BatteryApplication.app is already set. Otherwise the throwable is caught and
		// ignored, and native calls depend on the library being loaded some other way.
		try {
			System.loadLibrary("onebattery");	
		} catch (Throwable t) {
			if(BatteryApplication.app != null) {
				BatteryUtils.loadNativeLibrary(BatteryApplication.app.getBaseContext());
			}
		}		
    }
	
	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public static synchronized BatteryExec getInstance() {
		if (instance == null) {
			instance = new BatteryExec();
		}
		return instance;
	}
	
	 /**
	  * These static natives share the library loaded above but do not touch the cached fields or
	  * take the instance lock.
	  */
	 public static native FileDescriptor createSubprocess(
	            String cmd, String arg0, String arg1, int[] processId);

	    public static native void setMode(int mode);

	    public static native void switchMode(int mode);

	    public static native boolean mode(int flag);

	    public static native String availableGovernors(int cpu);

	    public static native int waitFor(int procId);

	    public static native void hangupProcessGroup(int procId);

	    public static native void close(FileDescriptor fd);

	    public static native long getTotalRxBytes();

	    public static native long getTotalTxBytes();
	    
	    public static native long getUidRxBytes(int uid);
        
	    public static native long getUidTxBytes(int uid);	    	   

	    public static final native boolean readProcFile(String fileName,
		        int[] format, String[] outStrings, long[] outNumbers,
		        float[] outFloats);
	
	// scaling_cur_freq
	private native void scaling_cur_freq();

	/**
	 * Refreshes only the current frequency: the native call updates scalingCurFreq and the wrapper
	 * copies it. Both steps run under the instance lock, so cpufreqUpdateAll cannot run between
	 * them.
	 */
	public final synchronized void scalingCurFreq() {
		scaling_cur_freq();
		mLastScalingCurFreq = scalingCurFreq;
	}

	// battery_path
	private native void battery_path();

	/**
	 * Unlike the other wrappers, this makes no snapshot copy. getBatteryPath reads mBatteryPath
	 * directly and is not synchronized.
	 */
	public final synchronized void batteryPath() {
		battery_path();
	}

	public final String getBatteryPath() {
		return mBatteryPath;
	}

	// scaling_available_governors
	private native void scaling_available_governors();

	public final synchronized void scalingAvailableGovernors() {
		scaling_available_governors();
		mLastScalingAvailableGovernors = scalingAvailableGovernors;
	}

	// scaling_available_frequencies
	private native void scaling_available_frequencies();

	public final synchronized void scalingAvailableFrequencies() {
		scaling_available_frequencies();
		mLastScalingAvailableFrequencies = scalingAvailableFrequencies;
	}

	// scaling_min_Freq
	private native void scaling_min_Freq();

	/**
	 * Refreshes only the minimum scaling value into mLastScalingMinFreq, leaving the other
	 * snapshots as they were.
	 */
	public final synchronized void scalingMinFrequencies() {
		scaling_min_Freq();
		mLastScalingMinFreq = scalingMinFreq;
	}

	// scaling_max_freq
	private native void scaling_max_freq();

	public final synchronized void scalingMaxFrequencies() {
		scaling_max_freq();
		mLastScalingMaxFreq = scalingMaxFreq;
	}

	public final String getLastScalingAvailableFrequencies() {
		return mLastScalingAvailableFrequencies;
	}

	public final String getLastScalingAvailableGovernors() {
		return mLastScalingAvailableGovernors;
	}

	// cpuinfo_max_freq
	private native void cpuinfo_max_freq();

	public final synchronized void cpuinfoMaxFreq() {
		cpuinfo_max_freq();
		mLastCpuinfoMaxFreq = cpuinfoMaxFreq;
	}

	// cpuinfo_min_freq
	private native void cpuinfo_min_freq();

	public final synchronized void cpuinfoMinFreq() {
		cpuinfo_min_freq();
		mLastCpuinfoMinFreq = cpuinfoMinFreq;
	}

	// scaling_governor
	private native void scaling_governor();

	public final synchronized void scalingGovernor() {
		scaling_governor();
		mLastScalingGovernor = scalingGovernor;
	}

	public final int getLastCpuinfoMaxFreq() {
		return mLastCpuinfoMaxFreq;
	}
	
	public final int getLastCpuinfoMinFreq() {
		return mLastCpuinfoMinFreq;
	}

	// cpufreq_update_all
	private native void cpufreq_update_all();

	/**
	 * Performs one native read covering the CPU values, then copies all thirteen raw fields inside
	 * the same lock. No other wrapper on this instance can run between the read and the copy.
	 */
	public final synchronized void cpufreqUpdateAll() {		
		cpufreq_update_all();
		mLastAffectedCpus = affectedCpus;
		mLastCpuinfoMaxFreq = cpuinfoMaxFreq;
		mLastCpuinfoMinFreq = cpuinfoMinFreq;
		mLastCpuinfoTransitionLatency = cpuinfoTransitionLatency;
		mLastRelatedCpus = relatedCpus;
		mLastScalingAvailableFrequencies = scalingAvailableFrequencies;
		mLastScalingAvailableGovernors = scalingAvailableGovernors;
		mLastScalingCurFreq = scalingCurFreq;
		mLastScalingDriver = scalingDriver;
		mLastScalingGovernor = scalingGovernor;
		mLastScalingMaxFreq = scalingMaxFreq;
		mLastScalingMinFreq = scalingMinFreq;
		mLastScalingSetspeed = scalingSetspeed;
	}

	public final String getLastScalingDriver() {
		return mLastScalingDriver;
	}

	/**
	 * The setters overwrite a snapshot directly, and the next matching update call replaces that
	 * value again.
	 */
	public final void setLastScalingDriver(String lastScalingDriver) {
		mLastScalingDriver = lastScalingDriver;
	}

	public final int getLastScalingMaxFreq() {
		return mLastScalingMaxFreq;
	}

	public final void setLastScalingMaxFreq(int lastScalingMaxFreq) {
		mLastScalingMaxFreq = lastScalingMaxFreq;
	}

	public final int getLastScalingMinFreq() {
		return mLastScalingMinFreq;
	}

	public final void setLastScalingMinFreq(int lastScalingMinFreq) {
		mLastScalingMinFreq = lastScalingMinFreq;
	}

	public final String getLastScalingGovernor() {
		return mLastScalingGovernor;
	}

	public final void setLastScalingGovernor(String lastScalingGovernor) {
		mLastScalingGovernor = lastScalingGovernor;
	}

	private native void battery_update();

	/**
	 * After the native read, plug type is derived with AC taking priority: AC and USB both online
	 * gives BATTERY_PLUGGED_AC, and neither online gives 0. The raw values are then copied to the
	 * snapshot fields.
	 */
	public final synchronized void batteryUpdate() {
		battery_update();
		if (mAcOnline) {
			mPlugType = BatteryManager.BATTERY_PLUGGED_AC;
		} else if (mUsbOnline) {
			mPlugType = BatteryManager.BATTERY_PLUGGED_USB;
		} else {
			mPlugType = BATTERY_PLUGGED_NONE;
		}
		mLastBatteryStatus = mBatteryStatus;
		mLastBatteryHealth = mBatteryHealth;
		mLastBatteryPresent = mBatteryPresent;
		mLastBatteryLevel = mBatteryLevel;
		mLastPlugType = mPlugType;
		mLastBatteryVoltage = mBatteryVoltage;
		mLastBatteryTemperature = mBatteryTemperature;
		mLastBatteryTechnology = mBatteryTechnology;
	}	

	// cpuinfo_transition_latency
	private native void cpuinfo_transition_latency();

	/**
	 * Logs the CPU snapshot at error level. The values come from the last update call, not from a
	 * fresh read.
	 */
	public final void privateCpu() {
		Log.e("affectedCpus", "affectedCpus=" + mLastAffectedCpus);
		Log.e("cpuinfoMaxFreq", "cpuinfoMaxFreq=" + mLastCpuinfoMaxFreq);
		Log.e("cpuinfoMinFreq", "cpuinfoMinFreq=" + mLastCpuinfoMinFreq);
		Log.e("cpuinfoTransitionLatency", "cpuinfoTransitionLatency="
				+ mLastCpuinfoTransitionLatency);
		Log.e("relatedCpus", "relatedCpus=" + mLastRelatedCpus);
		Log.e("scalingAvailableFrequencies",
				"mLastScalingAvailableFrequencies="
						+ mLastScalingAvailableFrequencies);
		Log.e("scalingAvailableGovernors", "mLastScalingAvailableGovernors="
				+ mLastScalingAvailableGovernors);
		Log.e("scalingCurFreq", "scalingCurFreq=" + mLastScalingCurFreq);
		Log.e("scalingDriver", "scalingDriver=" + mLastScalingDriver);
		Log.e("scalingGovernor", "scalingGovernor=" + mLastScalingGovernor);
		Log.e("scalingMaxFreq", "scalingMaxFreq=" + mLastScalingMaxFreq);
		Log.e("scalingMinFreq", "scalingMinFreq=" + mLastScalingMinFreq);
		Log.e("scalingSetspeed", "scalingSetspeed=" + mLastScalingSetspeed);
	}

	/**
	 * Logs the battery snapshot the same way, except that technology is taken from the raw field
	 * mBatteryTechnology rather than its snapshot.
	 */
	private void printBattery() {
		Log.e("mLastBatteryStatus", "mLastBatteryStatus="
				+ mLastBatteryStatus);
		Log.e("mLastBatteryHealth", "mLastBatteryHealth="
				+ mLastBatteryHealth);
		Log.e("mLastBatteryPresent", "mLastBatteryPresent="
				+ mLastBatteryPresent);
		Log.e("mLastBatteryLevel", "mLastBatteryLevel="
				+ mLastBatteryLevel);
		Log.e("mLastPlugType", "mLastPlugType=" + mLastPlugType);
		Log.e("mLastBatteryVoltage","mLastBatteryVoltage=" + mLastBatteryVoltage);
		Log.e("mLastBatteryTemperature","mLastBatteryTemperature=" + mLastBatteryTemperature);
		Log.e("mBatteryTechnology","mBatteryTechnology=" + mBatteryTechnology);
	}

	public final int getLastScalingCurFreq() {
		return mLastScalingCurFreq;
	}

	public final void setmLastScalingCurFreq(int mLastScalingCurFreq) {
		this.mLastScalingCurFreq = mLastScalingCurFreq;
	}

	public final int getLastBatteryStatus() {
		return mLastBatteryStatus;
	}

	public final void setLastBatteryStatus(int mLastBatteryStatus) {
		this.mLastBatteryStatus = mLastBatteryStatus;
	}

	public final int getLastBatteryHealth() {
		return mLastBatteryHealth;
	}

	public final void setLastBatteryHealth(int mLastBatteryHealth) {
		this.mLastBatteryHealth = mLastBatteryHealth;
	}

	public final boolean isLastBatteryPresent() {
		return mLastBatteryPresent;
	}

	public final void setLastBatteryPresent(boolean mLastBatteryPresent) {
		this.mLastBatteryPresent = mLastBatteryPresent;
	}

	public final int getLastBatteryLevel() {
		return mLastBatteryLevel;
	}

	public final void setLastBatteryLevel(int mLastBatteryLevel) {
		this.mLastBatteryLevel = mLastBatteryLevel;
	}

	public final int getLastBatteryVoltage() {
		return mLastBatteryVoltage;
	}

	public final void setLastBatteryVoltage(int mLastBatteryVoltage) {
		this.mLastBatteryVoltage = mLastBatteryVoltage;
	}

	public final int getLastBatteryTemperature() {
		return mLastBatteryTemperature;
	}

	public final void setLastBatteryTemperature(int mLastBatteryTemperature) {
		this.mLastBatteryTemperature = mLastBatteryTemperature;
	}

	public final String getLastBatteryTechnology() {
		return mLastBatteryTechnology;
	}

	public final void setLastBatteryTechnology(String mLastBatteryTechnology) {
		this.mLastBatteryTechnology = mLastBatteryTechnology;
	}	

	/**
	 * Callers can compare this with BatteryManager.BATTERY_PLUGGED_AC and BATTERY_PLUGGED_USB.
	 * setLastPlugType can store any other int.
	 */
	public final int getLastPlugType() {
		return mLastPlugType;
	}

	public final void setLastPlugType(int mLastPlugType) {
		this.mLastPlugType = mLastPlugType;
	}

}
