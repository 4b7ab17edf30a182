/*
 * Keeps the custom mode widget showing whether mode id 6 is current, and makes a tap on the whole
 * widget open BatteryManagerActivity. onUpdate reads the current mode from ModePrefs and always
 * draws the widget as enabled. A mode widget action broadcast instead supplies its own enabled
 * flag and mode id and redraws every instance. Both paths go through updateModeWidget, which
 * builds a fresh view each time.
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

public class CustomModeAppWidgetProvider extends AppWidgetProvider {
	
	private static RemoteViews modeRv;
	private static AppWidgetManager modeAppWidgetManager;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if ("android.intent.action.BATTERY_MODE_WIDGET_ACTION"
				.equals(action)) {
			// Missing extras default to enabled and mode 0, which hides the power-save image.
			boolean isEnable = intent.getBooleanExtra("android.intent.extra.EXTRA_MODE_ENABLE", true);
			int currentModeId = intent.getIntExtra("android.intent.extra.MODE_TYPE", 0);
			if (modeRv == null) {
				modeRv = new RemoteViews(context.getPackageName(),
						R.layout.widgetcustommodelayout);
			}
			// The manager is cached in a static field and reused by later broadcasts.
			if (modeAppWidgetManager == null) {
				modeAppWidgetManager = AppWidgetManager
						.getInstance(context);
			}
			ComponentName thisWidget = new ComponentName(
					"com.elravia.battery.pro",
					"com.elravia.battery.pro.widget.CustomModeAppWidgetProvider");
			int[] appWidgetIds = modeAppWidgetManager
					.getAppWidgetIds(thisWidget);

			if (appWidgetIds != null) {
				for (int appWidgetId : appWidgetIds) {
					updateModeWidget(context,
							modeAppWidgetManager, appWidgetId, isEnable, currentModeId);
				}
			}
		}
	}

	/**
	 * Builds a new view for one instance, so nothing from an earlier call carries over into it.
	 */
	private static void updateModeWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, boolean isEnable, int currentModeId) {
		modeRv = new RemoteViews(context.getPackageName(),
				R.layout.widgetcustommodelayout);

		Intent baIntent = new Intent(context, BatteryManagerActivity.class);
		// These extras tell BatteryManagerActivity to open with type 6 in mode view.
		baIntent.putExtra("android.intent.extra.EXTRA_TYPE", 6);
		baIntent.putExtra("android.intent.extra.EXTRA_MODE", true);
		baIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		baIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent baPendingIntent = null;
		
		// When enabled, the click launches the activity; when disabled, it carries an empty
		// Intent. Both use request code 6 with FLAG_UPDATE_CURRENT.
		if (isEnable) {
			baPendingIntent = PendingIntent.getActivity(
					context, 6, baIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			baPendingIntent = PendingIntent.getActivity(
					context, 6, new Intent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// mode 6 is the power saving mode
		if (currentModeId == 6) {
			modeRv.setViewVisibility(R.id.powersaveModeImageView,
					View.VISIBLE);
		} else {
			modeRv.setViewVisibility(R.id.powersaveModeImageView,
					View.GONE);
		}
		modeRv.setOnClickPendingIntent(
				R.id.widgetLayout, baPendingIntent);
		appWidgetManager.updateAppWidget(appWidgetId, modeRv);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (appWidgetIds != null) {
			final int N = appWidgetIds.length;
			// The mode id is read once and shared by all instances in this update.
			int currentModeId = ModePrefs.getCurrentModeId(context);
			boolean isEnable = true;

			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i];
				updateModeWidget(context, appWidgetManager,
						appWidgetId, isEnable, currentModeId);
			}
		}
	}
}
