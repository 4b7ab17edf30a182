/*
 * Reads and switches mobile data through platform methods found by reflection, and records in
 * default shared preferences under "MobileDataEnable" whether those calls work. The singleton's
 * constructor loads that flag and looks up the getters and the setter once. isEnabled picks the
 * TelephonyManager getter on Lollipop and later and the ConnectivityManager getter before it,
 * while setEnabled always goes through the ConnectivityManager setter. A failed reflective call
 * clears the flag and persists it through saveState.
 */
package com.elravia.battery.modes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elravia.battery.pro.BatteryApplication;

import java.lang.reflect.Method;

public final class MobileDataMode2 {
	
	private final String tag = "MobileDataMode";
	
	private Context context;
	
	private Method getMobileDataEnabledMethod;
	private Method setMobileDataEnabledMethod;
	private Method getDataEnabledMethod;
	
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	
	private boolean enabled = true;
	
	static MobileDataMode2 instance = null;
	
	/**
	 * The first context passed is kept for the life of the singleton; later arguments are ignored.
	 */
	public static MobileDataMode2 getInstance(Context context) {
		if (instance == null) {
			instance = new MobileDataMode2(context);
		}
		
		return instance;
	}
	
	@SuppressWarnings("rawtypes")
	@SuppressLint("InlinedApi")
	private MobileDataMode2(Context context) {
		this.context = context;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		enabled = sharedPreferences.getBoolean("MobileDataEnable", true);
		
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A lookup failure leaves the method null rather than throwing, so later calls fail inside
		// their own try blocks instead of here.
		try {
			Class cmClass = connectivityManager.getClass();
			getMobileDataEnabledMethod = cmClass.getMethod("getMobileDataEnabled");
		} catch (Exception ex) {
			getMobileDataEnabledMethod = null;
		}
		

		try {
			Class cmClass = connectivityManager.getClass();
			setMobileDataEnabledMethod = cmClass.getMethod("setMobileDataEnabled", new Class[] {boolean.class});	
		} catch (Exception ex) {
			setMobileDataEnabledMethod = null;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Uses the application object's service, not the passed context.
			telephonyManager = (TelephonyManager)(BatteryApplication.app.getSystemService(Context.TELEPHONY_SERVICE));
			
			try {
				Class tmClass = telephonyManager.getClass();
				getDataEnabledMethod = tmClass.getMethod("getDataEnabled");
			} catch (Exception ex) {
				getMobileDataEnabledMethod = null;
			}
		}
	}
	
	public final boolean isEnabled() {		
		boolean result = false;
		
		// A null method or a non-Boolean result throws here and is caught, so the method then
		// returns false and records the flag as false.
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				result = (Boolean) getDataEnabledMethod.invoke(telephonyManager);
			} else {
				result = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
			}
		} catch (Exception ex) {
			Log.e(tag, "getDataState", ex);
			
			enabled = false;
			saveState();
		}
	    
		return result;	    
	}
	
	public final boolean setEnabled(boolean enabled) {	
		boolean isValued = true;
    	
    	if (setMobileDataEnabledMethod != null) {
			try {
				setMobileDataEnabledMethod.invoke(connectivityManager, new Object[] {enabled});
				// Success only updates the in-memory flag; just the failure paths call saveState.
				this.enabled = true;

			} catch (Exception ex) {
				Log.e(tag, "toggleState", ex);
				
				this.enabled = false;
				saveState();
				
				isValued = false;
			}
    	} else {
			this.enabled = false;
			saveState();
			isValued = false;
    	}
    	
    	return isValued;	
	}
	
	private void saveState() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("MobileDataEnable", enabled);
 		editor.commit();
	}
}
