/*
 * Wraps the AudioManager obtained from the application object: it reports ringer and vibrate
 * settings, switches the ringer between normal and silent, and builds a sound-settings shortcut.
 * The instance field and the constructor are both public, so getInstance only caches the first
 * object it makes itself.
 */
package com.elravia.battery.modes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.util.ArrayList;
import java.util.List;

public final class SoundMode {
	
	private AudioManager audioManager;
	
	public static SoundMode instance = null;
	
	public static SoundMode getInstance() {
		if (instance == null) {
			instance = new SoundMode();
		}
		
		return instance;
	}
	
	public SoundMode() {
		this.audioManager = (AudioManager)BatteryApplication.app.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public final ItemGroup getShortcut(boolean newIntent) {		
		Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
		if(newIntent) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		
	    ItemGroup itemGroup = new ItemGroup(intents, getClass().getName());
	    return itemGroup;
	} 
	
	public final int getRingerMode() {
		return audioManager.getRingerMode();
	} 
	
	public final int getVibrateSetting() {
		return audioManager.getVibrateSetting(0);
	}	
	
	@SuppressLint("InlinedApi")
	public final void setRingerMode(boolean enabled) {
	    // true maps to normal and false to silent; vibrate mode is never set here.
	    audioManager.setRingerMode(enabled ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT);
	}	 
}
