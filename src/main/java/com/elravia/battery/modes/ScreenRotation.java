/*
 * Groups screen-rotation helpers: a lazily created singleton hands out a display-settings
 * shortcut, while static methods read and write the system auto-rotate setting through the
 * application's content resolver.
 */
package com.elravia.battery.modes;

import android.content.Intent;
import android.provider.Settings;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.util.ArrayList;
import java.util.List;

public final class ScreenRotation {
	
	static ScreenRotation instance = null;
	
	public static ScreenRotation getInstance() {
		if (instance == null) {
		    instance = new ScreenRotation();
	    }
		
		return instance;
	}
	
	public final ItemGroup getShortcut(boolean newIntent) {
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		// The new-task flag is needed when the intent is started from a non-activity context.
		if(newIntent) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		
	    ItemGroup itemGroup = new ItemGroup(intents, getClass().getName());
	    return itemGroup;
	}
	
	
	/**
     * True if the screen can rotate.
     */
    public static boolean isAutoRotateEnabled() {
        try {
            // The setting is stored as an int; only 1 counts as enabled, and a missing setting
            // reads as disabled.
            return Settings.System.getInt(BatteryApplication.app.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException snfe) {
            return false;
        }
    }

    /**
     * Enables or disables whether the screen rotates.
     */
    public static void setAutoRotateEnabled(boolean enabled) {
        // Writes 1 or 0, the same encoding isAutoRotateEnabled reads back.
        Settings.System.putInt(BatteryApplication.app.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);    
    }
}
