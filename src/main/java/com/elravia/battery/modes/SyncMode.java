/*
 * Controls background data and automatic account sync. The constructor fetches the
 * ConnectivityManager, looks up setBackgroundDataSetting by reflection, and checks the broadcast
 * receivers that match createSyncIntent. toggleSync reads background data and master sync
 * together: with background data off it fires createSyncIntent as a pending broadcast to the
 * settings widget provider, and with it on it flips master sync. When that broadcast completes,
 * onSendFinished sends an UPDATE_SYNC broadcast if the result code is 0.
 */
package com.elravia.battery.modes;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.pro.BatteryApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class SyncMode implements PendingIntent.OnFinished   {
	
	private final String tag = "SyncMode";
	
	private ConnectivityManager connectivityManager;
	private Method setBackgroundDataSettingMethod;
	
	static SyncMode instance = null;
	
	/**
	 * Set from the matching receivers in the constructor; stays false when none match.
	 */
	private boolean receiverExported = false; 
	
	public static SyncMode getInstance() {
		if (instance == null) {
			instance = new SyncMode();
		}
		
		return instance;	
	}
	
	@SuppressWarnings("rawtypes")
	public SyncMode() {
		connectivityManager = (ConnectivityManager)BatteryApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try {
			Class cmClass = connectivityManager.getClass();
			setBackgroundDataSettingMethod = cmClass.getMethod("setBackgroundDataSetting", new Class[] {boolean.class});
			
		} catch (Exception ex) {
			setBackgroundDataSettingMethod = null;
		}
		
		List<ResolveInfo> receivers = BatteryApplication.app.getPackageManager().queryBroadcastReceivers(createSyncIntent(), 0);
		
		if (receivers != null && !receivers.isEmpty()) {
			for (ResolveInfo info : receivers) {
				if(info == null) continue;
				
				// Each non-null entry overwrites the flag, so the last one in the list decides; a
				// missing activityInfo counts as not exported.
				receiverExported = info.activityInfo == null ? false : info.activityInfo.exported;
			}
			
			receivers.clear();
		}
	}
	
	
	
	public final boolean isBackgroundDataEnabled() {
		return connectivityManager.getBackgroundDataSetting(); 
	}
	
	public final boolean isSyncEnabled() {
		boolean enabled = true;
		    
	    enabled = connectivityManager.getBackgroundDataSetting();
	    boolean masterSync = ContentResolver.getMasterSyncAutomatically();
		    
		// Sync counts as on only when both background data and master sync are on.
		enabled = enabled && masterSync;
		
	    return enabled;
	}
	
	public final void toggleSync() {	
		boolean backgroundData = connectivityManager.getBackgroundDataSetting();
		boolean masterSyncAutomatically = android.content.ContentResolver.getMasterSyncAutomatically();
		
		// The four ifs cover every pair of flags exactly once: background data off with either
		// sync value sends the broadcast, while background data on inverts master sync.
		if (!backgroundData && !masterSyncAutomatically) {
			Intent pIntent = createSyncIntent();
			try {
				PendingIntent pending = PendingIntent.getBroadcast(BatteryApplication.app.getBaseContext(), 0, pIntent, 0);
				// Passing this as the callback routes completion to onSendFinished; a failure to
				// send is only printed.
				pending.send(0, this, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (!backgroundData && masterSyncAutomatically) {
			Intent pIntent = createSyncIntent();
			try {
				PendingIntent pending = PendingIntent.getBroadcast(BatteryApplication.app.getBaseContext(), 0, pIntent, 0);
				pending.send(0, this, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (backgroundData && !masterSyncAutomatically) {
			android.content.ContentResolver.setMasterSyncAutomatically(true);
		}
		
		if (backgroundData && masterSyncAutomatically) {
			android.content.ContentResolver.setMasterSyncAutomatically(false);
		}
	}
	
	
	public static Intent createSyncIntent() {
		Intent syncIntent = new Intent();
	    syncIntent.setClassName(
	        "com.android.settings",
	        "com.android.settings.widget.SettingsAppWidgetProvider"
	    );
	    
	    // The constructor's receiver query and both sends in toggleSync use exactly this intent,
	    // so a change here alters all three.
	    syncIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	    syncIntent.setData(Uri.parse(String.valueOf(2)));
	    
	    return syncIntent;
	}
	
	public static void openSyncSettings() {
		Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BatteryApplication.app.startActivity(intent);
	}

	public final ItemGroup getShortcut(boolean newIntent) {
		Intent intent = new Intent();
		// The explicit sync-settings activity is listed before the generic ACTION_SYNC_SETTINGS
		// intent, and both get the new-task flag when requested.
		intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.accounts.SyncSettingsActivity"));
	    if(newIntent) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
	    Intent accountIntent = new Intent(Settings.ACTION_SYNC_SETTINGS);
	    if(newIntent) accountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    
	    List<Intent> intents = new ArrayList<Intent>();
		intents.add(intent);
		intents.add(accountIntent);
		
	    ItemGroup itemGroup = new ItemGroup(intents, getClass().getName());
	    return itemGroup;
	}

	@Override
	public final void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode, String resultData, Bundle resultExtras) {
		// Only a result code of 0 triggers the UPDATE_SYNC broadcast; other codes are ignored.
		if(resultCode == 0){
			Intent updateIntent = new Intent();
			updateIntent.setAction("android.intent.action.UPDATE_SYNC");
			BatteryApplication.app.sendBroadcast(updateIntent);
		}
	} 
}
