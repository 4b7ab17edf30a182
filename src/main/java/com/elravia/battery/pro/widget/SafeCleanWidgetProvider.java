/*
 * Shows or hides the whole Safe Clean widget on every placed instance in answer to two custom
 * broadcasts. The hide action passes true to updateAllWidgets and the show action passes false,
 * and each id is then redrawn by updateWidget. A tap opens SafeCleanActivity in a new task. A
 * system update pass always redraws the widget visible.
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

import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.SafeCleanActivity;

public class SafeCleanWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Static and rewritten on each updateWidget call, so the Safe Clean layout is the one pushed
	 * to every id.
	 */
	private static RemoteViews remoteViews;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if ("android.intent.action.SAFE_CLEAN_HIDE_ACTION".equals(intent.getAction())) {
			updateAllWidgets(context, true);
		} else if ("android.intent.action.SAFE_CLEAN_SHOW_ACTION".equals(intent.getAction())) {
			updateAllWidgets(context, false);
		}
	}
	
	private static void updateAllWidgets(Context context, boolean hide) {
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetaimodelayout);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// These literal names must match this provider's registered component, or no ids are found
		// and neither broadcast has any effect.
		ComponentName thisWidget = new ComponentName("com.elravia.battery.pro",
				"com.elravia.battery.pro.widget.SafeCleanWidgetProvider");
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if (appWidgetIds != null) {
			for (int id : appWidgetIds) {
				updateWidget(context, appWidgetManager, id, hide);
			}
		}
	}
	
	private static void updateWidget(Context context, 
			AppWidgetManager appWidgetManager, int appWidgetId, boolean hide) {
		// Falls back to the shared manager when the caller passes none.
		if (appWidgetManager == null) {
			appWidgetManager = AppWidgetManager.getInstance(context);
		}
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgetsafecleanlayout);
		// Widget Pending Intent
		Intent clickIntent = new Intent(context, SafeCleanActivity.class);//launch this activity
		clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 13433 gives this PendingIntent its own slot, and FLAG_UPDATE_CURRENT lets
		// all ids share it.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 13433, 
				clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Hiding the root layout also hides the tap target, so the widget can't be clicked until a
		// show broadcast arrives.
		if (hide) {
			remoteViews.setViewVisibility(R.id.widgetLayout, View.GONE);
		} else {
			remoteViews.setViewVisibility(R.id.widgetLayout, View.VISIBLE);
		}
		remoteViews.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (appWidgetIds != null) {
			int count = appWidgetIds.length;
			for (int i = 0; i < count; i++) {
				int appWidgetId = appWidgetIds[i];
				// Passing false here means an update pass undoes an earlier hide.
				updateWidget(context, appWidgetManager, appWidgetId, false);
			}
		}
	}

}
