/*
 * Turns the system screen-off timeout into a localized label and offers a display-settings
 * shortcut through a lazily created singleton. getScreenTimeoutText reads the raw milliseconds via
 * getScreenTimeoutMillis and picks one of four string resources by range.
 */
package com.elravia.battery.modes;

import android.content.Intent;
import android.provider.Settings;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;

import java.util.ArrayList;
import java.util.List;

public final class ScreenTimeout {
	

	static ScreenTimeout instance = null;
	
	public static ScreenTimeout getInstance() {
		if (instance == null) {
		    instance = new ScreenTimeout();
	    }
		
		return instance;
	}
	
	public final ItemGroup getShortcut(boolean newIntent) {
		// Same display-settings target as the rotation shortcut; only the class-name tag differs.
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		if(newIntent) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		
	    ItemGroup itemGroup = new ItemGroup(intents, getClass().getName());
	    return itemGroup;
	}
	
	private static int getScreenTimeoutMillis() {
		try {
			return Settings.System.getInt(BatteryApplication.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException snfe) {
			// A missing setting returns 0, which getScreenTimeoutText shows as never.
			return 0;
		}
	}
	
	public static String getScreenTimeoutText() {		 		    
	    final int timeoutMillis = getScreenTimeoutMillis();	    
	    String text; 
	    
	    // Zero, negative and the largest value are shown as never.
	    if (timeoutMillis <= 0 || timeoutMillis == Integer.MAX_VALUE) {
	        text = BatteryApplication.app.getString(R.string.screen_timeout_value_never);

	    } else if (timeoutMillis < 60000) {
	        // Whole seconds by truncation: 30000 ms gives 30 and 59999 ms gives 59.
	        text = BatteryApplication.app.getString(R.string.screen_timeout_value_seconds,
	                Integer.valueOf(timeoutMillis / 1000));

	    } else {
	    	// Whole minutes by truncation, so 90000 ms gives 1 and uses the singular string, while
	    	// 120000 ms gives 2 and the plural one.
	    	int minute = timeoutMillis / 60000;
	    	
	    	if(minute == 1) {
	    		text = BatteryApplication.app.getString(R.string.screen_timeout_value_minute,
		    	             Integer.valueOf(minute));
	    	} else {
	    		text = BatteryApplication.app.getString(R.string.screen_timeout_value_minutes,
		                    Integer.valueOf(minute));
	    	}
	    }
	    
	    return text;
	}
}
