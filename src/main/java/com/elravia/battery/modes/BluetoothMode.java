/*
 * Front end for Bluetooth control that picks a driver once, at construction. It tries reflection
 * on the system bluetooth service first, then the default adapter, and keeps no driver if both
 * throw. setEnabled and getState forward to the driver. Without a driver, setEnabled does nothing
 * and getState returns STATE_UNKNOWN. The static STATE_ fields are assigned by the driver
 * constructor that succeeds, so their values depend on which driver was chosen.
 */
package com.elravia.battery.modes;

import android.content.Intent;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothMode {

	private BluetoothDriver driver;
    private final String tag = "BluetoothMode";
    
    /**
     * Not set here: the reflection driver assigns -1 and 0 to 3, the adapter driver assigns -1 and
     * 10 to 13.
     */
    public static int STATE_UNKNOWN;
    public static int STATE_OFF;
    public static int STATE_ON;
    public static int STATE_TURNING_ON;
    public static int STATE_TURNING_OFF;
    
    static BluetoothMode instance = null;
    
    public static BluetoothMode getInstance(){
    	if(instance == null){
    		instance = new BluetoothMode();
    	}
    	return instance;
    }
    
    public static void openSettings()
    {
    	Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BatteryApplication.app.startActivity(intent);
    }
    
    public BluetoothMode()
    {
    	// Any exception from the reflection driver, including a missing service or method, moves
    	// on to the adapter driver.
    	try {
    		//reflection on the system bluetooth service
    		driver = new ReflectionBluetoothDriver(this);
		} catch (Exception e) {
			try{
				//fall back to the default BluetoothAdapter
				driver = new AdapterBluetoothDriver(this);
			}catch(Exception ex){
				driver = null;
			}
		}
    }

	public final ItemGroup createSettingsPage(boolean newTask) {
		Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		return new ItemGroup(intents, getClass().getName());
	}
 
    public final void setEnabled(boolean enable, boolean endServiceFirst)
    {
        if(driver != null)
        	driver.setEnabled(enable, endServiceFirst);
    }

    public final int getState()
    {
        if(driver != null)
            return driver.getState();
        // When no driver was built, neither driver constructor reached its state assignments, so
        // this is the field's default of 0.
        return STATE_UNKNOWN;
    }
    
    public final boolean isAvailable()
    {
        return driver != null;
    }
}
