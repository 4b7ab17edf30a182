/*
 * Process-wide Application subclass that, at startup, publishes itself through a static reference,
 * derives a device identifier, configures the reporting and analytics helpers, copies stored
 * preferences into static fields of BatteryConstants, and builds a sorted list of ModeItem
 * entries. The list is built from the IDS table, and each item takes its saved position from
 * preferences keyed by its id. persistSettings writes those positions back under the same keys.
 * Window and ControlManager live in static fields, so every instance's getters and setters see the
 * same objects.
 */
package com.elravia.battery.pro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.common.analytics.Analytics;
import com.common.log.LogInfoUploader;
import com.common.report.ActivityReporter;
import com.common.util.StringUtils;
import com.elravia.battery.control.ControlManager;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.item.ModeItemComparator;
import com.elravia.battery.item.ModeItemFactory;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.pro.slidingui.SlidingMenu;
import com.elravia.battery.sysinfo.SystemInfoUploader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BatteryApplication extends Application {

	/**
	 * Lookup set keyed by package-name prefixes, each mapped to itself. The isEmpty guard in
	 * init() means it is filled once and later calls leave it untouched.
	 */
	public static Map mADMap = new HashMap();
	/**
	 * Filled the same way as mADMap, only while empty, so repeated init() calls add nothing.
	 */
	public static Map permissionsMap = new HashMap(); 
	public static BatteryApplication app;
	/**
	 * Mode item types, in the order the startup loop visits them. The array length (16) is also
	 * the default order for any id with no saved value, so all unsaved items share that order
	 * before sorting.
	 */
	public static final int[] IDS = { 100, 1, 14, 2, 6, 13, 9, 4, 7, 3, 8, 12, 5, 10, 11, 101 };
	
	public static long startTime;
	public static final HashMap mServiceMap = new HashMap();
	public static final HashMap mRunningMap = new HashMap();

	private SharedPreferences mSharedPref;
	private ArrayList mSettings;
	private TelephonyManager tm;
	/**
	 * onCreate replaces this initial value with the device id, or with the serial number when the
	 * device id is empty, and keeps it when both are empty.
	 */
	private String customID = "1249503922";		
	private String deviceId = "";
	private String serialno;
	private boolean isPhone = true;
	private byte[] histData = new byte[0];	
	private String appTitle;
	/**
	 * Static, so a setWindow call on any instance changes what getWindow returns everywhere.
	 */
	private static Window window;
	private SlidingMenu slidingMenu;
	private static ControlManager controlManager;
	
	public boolean isPhone() {
		return isPhone;
	}

	public void setPhone(boolean isPhone) {
		this.isPhone = isPhone;
	}

	public Window getWindow() {
		return window;
	}
	
    public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	public void setWindow(Window window) {
		BatteryApplication.window = window;
	}

	/**
	 * Lazily creates the shared ControlManager on first use and returns the same object
	 * afterwards, unless setControlManager replaces it.
	 */
	public ControlManager getControlManager() {
		if(controlManager != null) {
			return controlManager;
		}
		controlManager = new ControlManager();
		return controlManager;
	}

	public void setControlManager(ControlManager manager) {
		controlManager = manager;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	/**
	 * Static, so it runs without an instance. The reporter and uploader endpoints are set again on
	 * every call, while the two maps are only filled when empty.
	 */
	public static void init() {
		if(permissionsMap.isEmpty()) {
			permissionsMap.put("android.permission.ACCESS_GPS", "android.permission.ACCESS_GPS");
		}
		ActivityReporter.setInfoUrl("http://www.app-server.example/batterypro/info.php");
		ActivityReporter.setActiveUrl("http://www.app-server.example/batterypro/active.php");
		SystemInfoUploader.setServerUrl("http://www.app-server.example/batterypro/batteryinfo.php");
		LogInfoUploader.setServerUrl("http://www.app-server.example/batterypro/loginfo.php");				
		if(mADMap.isEmpty()) {				
			mADMap.put("com.adchina.android.ads", "com.adchina.android.ads");
			mADMap.put("com.google.ads", "com.google.ads");
			mADMap.put("com.adwo.adsdk", "com.adwo.adsdk");
			mADMap.put("com.mt.airad", "com.mt.airad");
			mADMap.put("cn.appmedia.ad", "cn.appmedia.ad");
			mADMap.put("cn.domob.android.ads", "cn.domob.android.ads");
			mADMap.put("com.lmmob.ad.sdk", "com.lmmob.ad.sdk");
			mADMap.put("com.l.adlib_android", "com.l.adlib_android");
			mADMap.put("com.suizong.mobplate.ads","com.suizong.mobplate.ads");
			mADMap.put("com.tencent.mobwin", "com.tencent.mobwin");
			mADMap.put("com.umengAd.android", "com.umengAd.android");
			mADMap.put("com.vpon.adon.android", "com.vpon.adon.android");
			mADMap.put("com.winad.android.ads", "com.winad.android.ads");
			mADMap.put("com.wooboo.adlib_android", "com.wooboo.adlib_android");
			mADMap.put("net.youmi.android", "net.youmi.android");
			mADMap.put("com.greystripe.android.sdk", "com.greystripe.android.sdk");			
			mADMap.put("com.adview", "com.adview");		
			mADMap.put("cn.aduu.adsdk", "cn.aduu.adsdk");	
			mADMap.put("com.airpush.android", "com.airpush.android");
		}
	}
	
	/**
	 * Order matters here: app is set first so code reached from this method can use the static
	 * reference. tm must exist before getDeviceStr, and mSharedPref must be loaded before the
	 * preference reads and the item loop.
	 */
	@Override
	public void onCreate() {
		super.onCreate();		
		app = this;
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = getDeviceStr();
		serialno = getSerialno();
		// Device id takes priority over serial number. For example, an empty device id and a
		// present serial gives customID = serial.
		if(!StringUtils.isEmpty(deviceId)) {
			customID = deviceId;
		} else if(!StringUtils.isEmpty(serialno)) {
			customID = serialno;
		}
		Analytics.init(this, "battery.event", "battery.time");
		Analytics.totalTimeKey = "batterytotaltime";
	   	init();
	   	mSharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Copies stored preferences into static BatteryConstants fields. Each getter's second
		// argument is the value used when the key was never saved.
		BatteryConstants.tipCountB = mSharedPref.getInt(BatteryConstants.windowTypeKey, 0);
		BatteryConstants.tipCountA = mSharedPref.getInt(BatteryConstants.animationTypeKey, 0);
		BatteryConstants.tipCountC = mSharedPref.getInt(BatteryConstants.contentTypeKey, 0);
		BatteryConstants.soundEnabled = mSharedPref.getBoolean(
                BatteryConstants.showNotificationKey, true);	    
	    
		BatteryConstants.showTempOnIcon = mSharedPref.getBoolean(
                "Cloud", true);
	    
		BatteryConstants.fullAlertSent = mSharedPref.getBoolean(
                "RunBoot", false);
	    
	    
		BatteryConstants.freeMemoryAlertSent = mSharedPref.getBoolean(
                BatteryConstants.freeMemoryKey, false);
	    	    
		BatteryConstants.lowAlertSent = mSharedPref.getBoolean(
                BatteryConstants.onePercentKey, false);

		BatteryConstants.tempAlertSent = mSharedPref.getBoolean(
                BatteryConstants.fahrenheitTempKey, false);
	    
		BatteryConstants.defenseTipShown = mSharedPref.getBoolean(
                BatteryConstants.defenseTipsKey, true);
	    
		BatteryConstants.debugEnabled = mSharedPref.getBoolean("TurnOnSignal", false);
	    
		BatteryConstants.minLevelB = mSharedPref.getInt(
                "WifiTipType", 2);
		BatteryConstants.lastLevel = mSharedPref.getInt(BatteryConstants.notificationTypeKey, 0);
	    
		BatteryConstants.wakeLockHeld = mSharedPref.getBoolean(
                BatteryConstants.chargeStatusTipKey,false);
	    
		BatteryConstants.notifyEnabled = mSharedPref.getBoolean(
                BatteryConstants.importantInfoKey, true);
	    
		BatteryConstants.vibrateEnabled = mSharedPref.getBoolean(
                BatteryConstants.powerFullTipKey, true);	    
	    
		BatteryConstants.noValue = mSharedPref.getInt("PoweroffBatteryLevel", -1);
	    
		BatteryConstants.displayMode = mSharedPref.getInt(
                "ThemeNewBackground", 0);
	    
		BatteryConstants.helpShown = mSharedPref.getBoolean(BatteryConstants.helpScreenKey, false);
	    
		BatteryConstants.animateEnabled = mSharedPref.getBoolean("ListMode", false);
	    
		BatteryConstants.iconSize = mSharedPref.getInt(
                "WiFiInterval", 600);
		
		BatteryConstants.iconVisible = mSharedPref.getBoolean(
                "RunWiFiInterval", true);
		 // On API 19 and later the default for isImmersiveMode is true, and below that it is
		 // false. A saved value overrides either default.
		 if (Build.VERSION.SDK_INT >= 19) {
	            BatteryConstants.chargeAlertSent = mSharedPref.getBoolean(
	                    "isImmersiveMode", true);
	        } else {
	            BatteryConstants.chargeAlertSent = mSharedPref.getBoolean(
	                    "isImmersiveMode", false);
	        }
	    mSettings = new ArrayList();
	    final int[] ids = IDS;
		final int alwaysEnabledLength = ids.length;
		// creates the singleton before the items are built
		BluetoothMode.getInstance();
		for (int i = 0; i < alwaysEnabledLength; i++) {
			final int id = ids[i];
			// Id 6 is skipped whenever BluetoothMode reports it is not available, so on such
			// devices that item is never created.
			if(id == 6 && !BluetoothMode.getInstance().isAvailable()) {
				continue;
			}
			
			// The order is read under the id as a string key and defaults to the table length. The
			// base context is passed unless it is null, in which case the application context is
			// used.
			final ModeItem item = ModeItemFactory.createModeItem(
					id,
					mSharedPref.getInt(String.valueOf(id), alwaysEnabledLength),
					(getBaseContext() == null) ? getApplicationContext()
							: getBaseContext());
			// The factory may return null for an id, and that id is then left out of the list.
			if (item != null) {
				mSettings.add(item);
			}
		}
	    
	    // After sorting, the list follows whatever order ModeItemComparator defines, not the IDS
	    // order.
	    Collections.sort(mSettings, new ModeItemComparator());	    
	    BrightnessMode.getInstance();
	}

    public String getCustomID() {
		return customID;
	}

    public String getDeviceId_2() {
		return deviceId;
	}   
    
    public ArrayList getSettings() {
		return mSettings;
	}

	public void setSettings(ArrayList settings) {
		mSettings = settings;
	}

	/**
	 * Writes each item's order under its type as a string key, the same key onCreate reads back,
	 * then commits synchronously. This needs mSharedPref, which onCreate sets.
	 */
	public void persistSettings() {
		final SharedPreferences.Editor editor = mSharedPref.edit();
		final ArrayList settings = mSettings;
		final int count = settings.size();
		ModeItem item;

		for (int i = 0; i < count; i++) {
			item = (ModeItem) settings.get(i);
			editor.putInt(String.valueOf(item.getType()), item.getOrder());
		}

		editor.commit();
	} 
	 
	public byte[] getHistData() {
		return histData;
	}

	/**
	 * Needs tm from onCreate. A null device id becomes an empty string, so the emptiness test in
	 * onCreate needs no null check.
	 */
	public String getDeviceStr() {
	    String didstr = tm.getDeviceId();
		if(didstr == null) {
			 didstr = "";
		}
		return didstr;
	}
	
	public void setHistData(byte[] histData) {
		this.histData = histData;
	}
	
	/**
	 * Reads the ro.serialno system property and returns it unchanged.
	 */
	public String getSerialno() {
		String serialno = SystemProperties.get("ro.serialno");
		return serialno;
	}	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Restores the static reference if it is null, so later static access through app keeps
		// working.
		if(app == null) {
			app = this;
		}		
	}
	
	
}
