/*
 * Redraws each Game-mode home-screen widget when the battery mode changes or the system asks for
 * an update. Both paths end in updateWidget, which rebuilds the views for one id and pushes them.
 * A tap opens BatteryManagerActivity with type 3 unless modes are reported disabled, and the
 * indicator image shows only while mode 3 is current. Broadcasts carry the mode in their extras,
 * while onUpdate reads it from ModePrefs.
 */
package com.elravia.battery.pro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.elravia.battery.item.ModePrefs;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;

public class GameModeAppWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Static, so these outlive this provider, which Android creates anew for each broadcast;
	 * updateWidget replaces remoteViews on every call.
	 */
	private static RemoteViews remoteViews;
	private static AppWidgetManager appWidgetManager; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if ("android.intent.action.BATTERY_MODE_WIDGET_ACTION".equals(intent.getAction())) {
			// Absent extras mean enabled and mode 0, and mode 0 hides the indicator.
			boolean modeEnabled = intent.getBooleanExtra("android.intent.extra.EXTRA_MODE_ENABLE", true);
			int newModeType = intent.getIntExtra("android.intent.extra.MODE_TYPE", 0);
			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetgamemodelayout);
			}
			if (appWidgetManager == null) {
				appWidgetManager = AppWidgetManager.getInstance(context);
			}
			// These literal names must match this provider's registered component, or no ids come
			// back and nothing is redrawn.
			ComponentName thisWidget = new ComponentName("com.elravia.battery.pro",
					"com.elravia.battery.pro.widget.GameModeAppWidgetProvider");
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			if (appWidgetIds != null) {
				for (int appWidgetId : appWidgetIds) {					
					updateWidget(context, appWidgetManager, appWidgetId, modeEnabled, newModeType);
				}
			}
		}
	}
	
	private static void updateWidget(Context context, 
			AppWidgetManager appWidgetManager, int appWidgetId, boolean modeEnabled, int newModeType) {
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetgamemodelayout);
		// Widget Pending Intent
		Intent clickIntent = new Intent(context, BatteryManagerActivity.class);//launch this activity
		clickIntent.putExtra("android.intent.extra.EXTRA_TYPE", 3);
		clickIntent.putExtra("android.intent.extra.EXTRA_MODE", true);
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 3 keeps this PendingIntent apart from the other mode widgets' ones, whose
		// intents differ only in extras. When disabled, an empty Intent with no target is used, so
		// a tap no longer opens the activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, 
				modeEnabled ? clickIntent : new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
		// Example: MODE_TYPE 3 shows the indicator, MODE_TYPE 4 hides it.
		if (newModeType == 3) {
			remoteViews.setViewVisibility(R.id.powersaveModeImageView, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.powersaveModeImageView, View.GONE);
		}
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (appWidgetIds != null) {
			int count = appWidgetIds.length;
			// Read once and applied to every id; this path always treats modes as enabled.
			int newModeType = ModePrefs.getCurrentModeId(context);
			for (int i = 0; i < count; i++) {
				int appWidgetId = appWidgetIds[i];
				updateWidget(context, appWidgetManager, appWidgetId, true, newModeType);
			}
		}
	}

}
