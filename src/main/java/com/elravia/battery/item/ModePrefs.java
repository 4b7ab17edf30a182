/*
 * Reads and writes mode settings in SharedPreferences. Per-mode values sit under a key name
 * followed by the mode id, and the current mode sits under the plain "ModeId" key.
 */
package com.elravia.battery.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class ModePrefs 
{
	/**
	 * Each value falls back when absent. For id 2, a missing "SDCardValue_2" gives 3072,
	 * "KillTime_2" gives 4, "ReadValue_2" 64 and "WriteValue_2" 128. The strings default to "" and
	 * the other ints to 0.
	 */
	public static BatteryMode loadMode(SharedPreferences pref, int id)
	{
		String ioScheduler = pref.getString("IOScheduler_" + id, "");
		int maxCPU = pref.getInt("MaxCPU_" + id, 0);
		int minCPU = pref.getInt("MinCPU_" + id, 0);
		int sdcardValue = pref.getInt("SDCardValue_" + id, 3072);
		String cpuPolicy = pref.getString("CPUPolicy_" + id, "");
		int killTime = pref.getInt("KillTime_" + id, 4);
		int crazyValue = pref.getInt("CrazyValue_" + id, 0);
		int readValue = pref.getInt("ReadValue_" + id, 64);
		int writeValue = pref.getInt("WriteValue_" + id, 128);
		
		return new BatteryMode(id, ioScheduler, maxCPU, minCPU, cpuPolicy, killTime, sdcardValue, crazyValue, readValue, writeValue);
	}
	
	public static int getSavedModeId(SharedPreferences pref, int id)
	{
		// Returns -1 when there is no "ModeId_<id>" entry.
		return pref.getInt("ModeId_" + id, -1);
	}
	
	public static boolean isCustomMode(SharedPreferences pref)
	{
		return pref.getBoolean("isCustomMode", false);
	}
	
	/**
	 * Writes under "ModeId", the key getCurrentModeId reads, not the suffixed key that
	 * getSavedModeId reads. commit writes synchronously, and its result is ignored.
	 */
	public static void saveModeId(SharedPreferences pref, int id)
	{
		SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ModeId", id);
		editor.commit();
	}
	
	/**
	 * Reads the app's default preferences rather than a passed-in instance, and returns 0 when
	 * nothing has been saved.
	 */
	public static int getCurrentModeId(Context context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context); 
        return pref.getInt("ModeId", 0);
	}
	
	public static String getKernelVersion(SharedPreferences pref)
	{
		return pref.getString("KernelVersion", "");
	}
}
