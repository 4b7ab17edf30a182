/*
 * Lazily created singleton that wraps an explicit intent for the system developer settings screen
 * into an ItemGroup tagged with this class's name.
 */
package com.elravia.battery.modes;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.elravia.battery.adapter.ItemGroup;

import java.util.ArrayList;
import java.util.List;

public final class DeveloperSettings {
	
	static DeveloperSettings instance = null;
	
	public static DeveloperSettings getInstance() {
		if (instance == null) {
		    instance = new DeveloperSettings();
	    }
		
		return instance;
	}
	
	@SuppressLint("InlinedApi")
	public final ItemGroup getShortcut() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Explicit class name; unlike the sibling shortcuts in this package, no new-task flag is
		// added here.
		intent.setClassName("com.android.settings", "com.android.settings.DevelopmentSettings");

		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		
	    ItemGroup itemGroup = new ItemGroup(intents, getClass().getName());
	    return itemGroup;
	}
	
}
