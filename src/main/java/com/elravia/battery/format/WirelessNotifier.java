/*
 * Posts and removes a notification that the user cannot clear, built from a custom RemoteViews
 * layout. It is keyed by the R.string.wireless_sleep id, so cancel removes what show posted. Below
 * API 11 it uses the legacy Notification constructor and hides the toggle image. From API 11 it
 * uses Notification.Builder and wires the toggle image to open BatteryManagerActivity. Every
 * failure in either method is swallowed.
 */
package com.elravia.battery.format;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.WirelessActivity;

public final class WirelessNotifier {
    
    /**
     * @param appContext
     */
    public static void cancelWirelessNotification(Context appContext) {
   	 try{
   		if(appContext != null) {
   			 NotificationManager mNotificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
   			 // Uses the same id as notify in showWirelessNotification. A null context does
   			 // nothing.
   			 mNotificationManager.cancel(R.string.wireless_sleep);
   		}
   	 }catch(Throwable e){
   	 }
   }
    
    /**
     * Shows the ongoing wireless sleep notification.
     * @param appContext
     */
    public static void showWirelessNotification(Context appContext) {
    	try{
    		if(appContext != null ) {

    			int backgroundResId = -1;
    			// Looks up a framework drawable by name for the row background, using a legacy
    			// name below API 9. getIdentifier returns 0 when the name is absent, so the later
    			// checks for a value above 0 skip the background.
    			if(Build.VERSION.SDK_INT < 9) {
    				backgroundResId = appContext.getResources().getIdentifier("notification_row_legacy_bg", "drawable", "android");
    		   	}else {
    		   		backgroundResId = appContext.getResources().getIdentifier("notification_bg", "drawable", "android");
    		   	}

    			NotificationManager mNotificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);

				RemoteViews mNotificationViews = new RemoteViews(appContext.getPackageName(), 
    					R.layout.wirelessnotificationlayout);
        		// On the pre-API 11 path the toggle image is hidden, and tapping the notification
        		// opens WirelessActivity.
        		if(Build.VERSION.SDK_INT < 11) {
    				Notification notification = null;        		
        			notification = new Notification(R.drawable.ic_wifi_p, appContext.getString(R.string.app_name), System.currentTimeMillis());

    			 	// FLAG_NO_CLEAR makes the user's clear-all leave it;
    			 	// cancelWirelessNotification removes it.
    			 	notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;

					Intent notificationIntent = new Intent(appContext, WirelessActivity.class);
    		        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Request code 0 with FLAG_UPDATE_CURRENT means reposting updates the extras
					// of an existing matching PendingIntent instead of creating another.
					PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.contentIntent = contentIntent;
					mNotificationViews.setViewVisibility(R.id.toggleImage, View.GONE);
					mNotificationViews.setTextViewText(R.id.notifiTitle,appContext.getString(R.string.wireless_sleep));

					if(backgroundResId > 0) {
						mNotificationViews.setInt(R.id.notifiLayout, "setBackgroundResource", backgroundResId);
					}
					notification.contentView = mNotificationViews;
    				mNotificationManager.notify(R.string.wireless_sleep, notification);
    				
    		   	}else {

    		   		// The "RunSwitchActivity" extra travels with the same PendingIntent, which
    		   		// serves both the toggle image click and the notification tap.
    		   		Intent notificationIntent = new Intent(appContext, BatteryManagerActivity.class);
					notificationIntent.putExtra("RunSwitchActivity", true);
    		        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotificationViews.setOnClickPendingIntent(R.id.toggleImage, contentIntent);
					
        		   	String contentTitle = appContext.getString(R.string.wireless_sleep);
        		   	Notification.Builder builder = new Notification.Builder(appContext);
        		   	builder.setContentIntent(contentIntent);
        		   	builder.setContentTitle(contentTitle);
        		   	builder.setContentText(contentTitle);
					if(backgroundResId > 0) {
						mNotificationViews.setInt(R.id.notifiLayout, "setBackgroundResource", backgroundResId);
					}
					builder.setContent(mNotificationViews);
					builder.setSmallIcon(R.drawable.ic_wifi_p);
					Notification notification;
					// Jelly Bean and later get minimum priority and use build(). API 11 to 15 use
					// the older getNotification().
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						builder.setPriority(Notification.PRIORITY_MIN);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						notification = builder.build();
					}else {
        		   		notification = builder.getNotification();
        		   	}
        		   	// The OR keeps the flags the builder set and adds no-clear.
        		   	notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
    				mNotificationManager.notify(R.string.wireless_sleep, notification);		   		

    		   	}
    		}
    	} catch (Throwable e) {
    	}

    }

}
