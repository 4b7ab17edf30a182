/*
 * Shows a list of launcher apps, grouped under third-party and system headers, from which the user
 * picks entries to hand to an AppFilterListener. The constructor wires the buttons and the list,
 * then starts a background thread that runs run() on this dialog. run() fills the shared items
 * list and then posts message 1 to handler, a ListRefreshHandler built around this dialog. A tap
 * on a row passes that single entry to the listener and closes the dialog, while the OK button
 * passes every enabled AppItem in items.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.common.util.BatteryPhoneShareHelper;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.adapter.AppItem;
import com.elravia.battery.adapter.AppNameComparator;
import com.elravia.battery.adapter.AppWidgetAdapter;
import com.elravia.battery.adapter.ListEntry;
import com.elravia.battery.adapter.SectionItem;
import com.elravia.battery.control.AppFilterListener;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.PermissionChecker;
import com.elravia.battery.pro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppFilterDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, Runnable {
    private SharedPreferences prefs;
    /**
     * onItemClick reads entries through this adapter by list position.
     */
    AppWidgetAdapter adapter;
    /**
     * Holds section headers, each followed by its app entries, and is filled by run() on the
     * worker thread; for example, 3 third-party apps and no system apps give one header followed
     * by those 3 entries.
     */
    List items;
    ListView appListView;
    private List systemApps;
    private List thirdPartyApps;
    private Thread loadThread;
    /**
     * Receives message 1 once run() has finished filling items.
     */
    private Handler handler = new ListRefreshHandler(this);
    private AppFilterListener listener;
    /**
     * Read from the "AppFilterPosition" preference, defaulting to 0.
     */
    int filterPosition;
    public AppFilterDialog(Context context) {
        super(context, R.style.DimDialog);
        setContentView(R.layout.appfilterdialoglayout);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        items = new ArrayList();
        systemApps = new ArrayList();
        thirdPartyApps = new ArrayList();
        appListView = (ListView)findViewById(R.id.mAppListView);
        appListView.setOnItemClickListener(this);
        // The loading layout stays visible while the list has no rows.
        appListView.setEmptyView(this.findViewById(R.id.loadingLinearLayout));
        filterPosition = prefs.getInt("AppFilterPosition", 0);
        // Without the app-op permission the user only sees a toast; loading still goes ahead.
        if(!PermissionChecker.isAppOpAllowed(getContext())) {
			CustomizeToast.makeText(getContext(),
							R.string.please_allow_window_to_access,
							Toast.LENGTH_SHORT,
							R.drawable.dialog_alert_icon)
					.show();
        }
        
        // The package query and the label loading run off the UI thread, and the results reach the
        // screen through handler.
        loadThread = new Thread(this);
		loadThread.start();
    }
    public final void setListener(AppFilterListener filterListener) {
    	listener = filterListener;
    }
    /**
     * Any touch the dialog receives closes it before the usual handling runs.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }
    public final void run() {
        // Matching MAIN with LAUNCHER lists the activities that appear in a launcher, which can
        // include several per package.
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List launcherApps = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (launcherApps != null)
        {
          int i = launcherApps.size();
          for (int j = 0; j < i; j++)
          {
		// Each entry is wrapped so that one that fails, for example while loading its label, is
		// skipped without ending the loop.
		try {
            ResolveInfo resolveInfo = (ResolveInfo)launcherApps.get(j);
            String label = resolveInfo.loadLabel(getContext().getPackageManager()).toString();
            AppItem appItem = new AppItem(resolveInfo, label);
            String packageName = resolveInfo.activityInfo.packageName;
            // Packages with this prefix are left out of both groups.
            if (!packageName.startsWith("com.sampledev")) {
                // ApplicationInfo.FLAG_SYSTEM
                if ((resolveInfo.activityInfo.applicationInfo.flags & 0x1) != 0) {
                    if ((!systemApps.contains(appItem)) && BatteryUtils.isInKillList(packageName, prefs)){
                        systemApps.add(appItem);
                    }
                } else {
                    if ((!thirdPartyApps.contains(appItem)) && BatteryUtils.isInKillList(packageName, prefs)){
                        thirdPartyApps.add(appItem);
                    }
                }
            }
		} catch(Exception e) {
			// entries that fail to load are skipped
		}
          }
      // Both groups are sorted with AppNameComparator before they are copied into items, so each
      // section is ordered on its own.
      Collections.sort(thirdPartyApps, new AppNameComparator());
      Collections.sort(systemApps, new AppNameComparator());
      // A header is added only for a group with at least one app, so an empty group leaves no
      // empty section.
      if (!thirdPartyApps.isEmpty()){
      	  items.add(new SectionItem(getContext().getString(R.string.thirdparty_applications)));
        	items.addAll(thirdPartyApps);
      }
      if (!systemApps.isEmpty()){
      	 items.add(new SectionItem(getContext().getString(R.string.system_application)));
      		items.addAll(systemApps);
      }
      }
      // Sent even when the query returned null, in which case the handler runs with an empty items
      // list.
      BatteryPhoneShareHelper.sendMessage(handler, 1);
    }
    /**
     * Only a non-null entry from the adapter closes the dialog; the listener, if one is set, gets
     * that one entry after dismiss.
     */
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ListEntry item = adapter.getItemAt(position);
        if (item != null){
        	dismiss();
            if (listener != null)listener.onItemAdded(item);
        }
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.okButton) {
			if(items != null) {
				// The instanceof test skips section headers; every AppItem whose isEnabled returns
				// true is passed to the listener one at a time, in list order.
				for(ListEntry item: (List<ListEntry>)items) {
					if(item != null && item instanceof AppItem) {
						AppItem appItem = (AppItem)item;
						if(listener != null && appItem.isEnabled()) {
							listener.onItemAdded(item);
						}
					}
				}
			}
			// OK closes the dialog even when no listener is set or no entry is enabled.
			dismiss();
		} else if(v.getId() == R.id.cancelButton) {
			dismiss();
		}
	}
}
