/*
 * Lets the user keep a blacklist or a whitelist of launcher activities and turn a lock-screen
 * clean option on or off. Both lists live in default shared preferences as comma-separated
 * "package/activity" strings, under "AppFilter" for spinner index 0 and "WhiteAppFilter" for index
 * 1. The spinner choice is kept in BatteryConstants.styleIndex and "KillListType", and every later
 * read or write picks its key from that index. loadFilterList fills appList from the selected
 * string, and refreshAppList then wraps appList in a new adapter. Add-dialog and adapter callbacks
 * edit the stored string and the adapter together, then call BatteryUtils.getKillList.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.common.util.StringUtils;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.adapter.AppFilterAdapter;
import com.elravia.battery.adapter.AppItem;
import com.elravia.battery.adapter.ListEntry;
import com.elravia.battery.control.AppFilterListener;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.dialog.AppFilterDialog;
import com.elravia.battery.pro.license.LicenseVerifier;

import java.util.ArrayList;
import java.util.List;

public class SafeCleanFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, AppFilterListener {

	/**
	 * Spinner index whose list is loaded now; onItemSelected reloads only when a new index differs
	 * from it.
	 */
	private int lastFilterType;
	
	private TextToggleButton lockToggleButton;
	private ListView appListView;
	private Spinner typeSpinner;
	private AppFilterAdapter appAdapter;
	/**
	 * Backing list handed to each new AppFilterAdapter; loadFilterList only appends to it, so it
	 * must be cleared before a different list is loaded.
	 */
	private List appList;
	private SharedPreferences prefs;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.safe_clean);
		
		lockToggleButton = (TextToggleButton)getActivity().findViewById(R.id.lockToggleButton);
		lockToggleButton.setOnClickListener(this);
		
		String[] typeArray = new String[]{
				getString(R.string.blacklist),
				getString(R.string.whitelist),
		};
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		// Spinner index 0 is the blacklist and 1 the whitelist, matching the order of typeArray.
		BatteryConstants.styleIndex = prefs.getInt("KillListType", 0);
		BatteryConstants.useCustomIcons = prefs.getBoolean("CleanLockScreen", false);
		lockToggleButton.setChecked(BatteryConstants.useCustomIcons);
		lastFilterType = BatteryConstants.styleIndex;
		
		typeSpinner = (Spinner)getActivity().findViewById(R.id.safetypeSpiner);
		// The listener is attached before setSelection, but the lastFilterType check in
		// onItemSelected makes the first selection callback do nothing, so the list is loaded
		// once, below.
		typeSpinner.setOnItemSelectedListener(this);
		typeSpinner.setAdapter(new ArrayAdapter(getActivity().getBaseContext(), R.layout.spinneritemlayout, R.id.spinnerText, typeArray));
		
		appListView = (ListView)getActivity().findViewById(R.id.appFilterListView);
		// The loading view stays up as the empty view until refreshAppList replaces it with
		// explicit visibility handling.
		appListView.setEmptyView(getActivity().findViewById(R.id.loadingLinearLayout));
		
		typeSpinner.setSelection(lastFilterType);
		
		appList = new ArrayList();
		// loadFilterList must run before refreshAppList, because the adapter is built from
		// whatever appList holds at that moment.
		loadFilterList();
		refreshAppList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.safecleanlayout, null);
	}
	
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.addmenulayout, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		if (item.getItemId() == R.id.menu_add) {
			// The dialog reports a picked app back through onItemAdded, since this fragment is its
			// listener.
			AppFilterDialog appFilterDialog = new AppFilterDialog(getActivity());
			
			appFilterDialog.setListener(this);
			appFilterDialog.show();
		}
    	return super.onOptionsItemSelected(item);
    }
	
	// Rebuilds the list from the saved entries; entries that no longer resolve are dropped from the saved list.
	private void loadFilterList()
    {
        String filterList;
        
		if (BatteryConstants.styleIndex==0) {
			filterList = prefs.getString("AppFilter", "");
		} else {
			filterList = prefs.getString("WhiteAppFilter", "");
		}
		
		StringBuffer stringbuffer = new StringBuffer();
        // An empty or missing preference skips the loop, so an empty string is written back and
        // appList stays empty.
        if(!StringUtils.isEmpty(filterList))
        {
            String entries[] = filterList.split(",");
            int i = entries.length;
            int j = 0;
            while(j < i) 
            {
                String entry = entries[j];
                if(!StringUtils.isEmpty(entry))
                {
                	try {
                		String parts[] = entry.split("/");
	                    // Only entries with exactly one slash are used; "a/b/c" or "a" is skipped
	                    // and not written back.
	                    if(parts != null && parts.length == 2)
	                    {
	                        Intent intent = new Intent("android.intent.action.MAIN");
	                        intent.addCategory("android.intent.category.LAUNCHER");
	                        intent.setClassName(parts[0], parts[1]);
	                        
	                        // Any exception raised while resolving or labelling is caught below,
	                        // so that entry is neither listed nor kept in the rewritten string.
	                        ResolveInfo resolveinfo = getActivity().getPackageManager().resolveActivity(intent, 65536);
	                        String label = resolveinfo.loadLabel(getActivity().getPackageManager()).toString();
	                        AppItem appitem = new AppItem(resolveinfo, label);
	                        appList.add(appitem);
	                        
	                        // A kept entry gets a leading comma unless it is the first, so
	                        // "a/X,,b/Y" comes back as "a/X,b/Y" when both resolve.
	                        if (StringUtils.isEmpty(stringbuffer.toString())) {
	                        	stringbuffer.append(entry);
	                        } else {
	                        	stringbuffer.append(",").append(entry);
	                        }
	                    }
                	} catch (Exception e) {
                	} catch (OutOfMemoryError e) {
                	}
                }
                j++;
            }
	    }
	    
		// The rewrite runs even when nothing was dropped, and it targets the same key the loop
		// read.
		SharedPreferences.Editor editor = prefs.edit();
		if (BatteryConstants.styleIndex==0) {
			editor.putString("AppFilter", stringbuffer.toString());
		} else {
			editor.putString("WhiteAppFilter", stringbuffer.toString());
		}
	    editor.commit();
    }
	
	/**
	 * Returns without doing anything once the activity is gone or finishing, so a late callback
	 * leaves the views alone.
	 */
	private void refreshAppList() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// A fresh adapter is built on each call over the shared appList, and this fragment is set
		// again as its listener.
		appAdapter = new AppFilterAdapter(getActivity().getBaseContext(), appList);
		
		appAdapter.setListener(this);
		
		appListView.setAdapter(appAdapter);
		// The empty view is removed so the two branches below alone decide whether the list or the
		// "empty" view shows.
		appListView.setEmptyView(null);

		getActivity().findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);
		if (appAdapter.isEmpty()) {
			appListView.setVisibility(View.GONE);
			getActivity().findViewById(R.id.empty).setVisibility(View.VISIBLE);
		} else {
			appListView.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.empty).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.lockToggleButton) {
			// Unlicensed users get the toggle forced back off with a toast, and the stored
			// "CleanLockScreen" value is left as it was.
			new LicenseVerifier();
    		if (LicenseVerifier.isLicensed(getActivity().getBaseContext())) {
    			BatteryConstants.useCustomIcons = lockToggleButton.isChecked();
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putBoolean("CleanLockScreen", BatteryConstants.useCustomIcons);
    			editor.commit();
    		} else {
    			lockToggleButton.setChecked(false);
    			CustomizeToast.makeText(getActivity().getBaseContext(), R.string.you_are_not_an_advanced_user, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    		}
        }
	}
	
	@Override
	public final void onItemAdded(ListEntry listentry)
	{
		// Storage and the adapter are updated first, then the list view is rebuilt.
		persistItemSelection(listentry);
		refreshAppList();
	}

	@Override
	public final void onItemRemoved(ListEntry listentry)
	{
		StringBuffer stringbuffer = new StringBuffer();
		String filterList = (BatteryConstants.styleIndex==0)?prefs.getString("AppFilter", ""):prefs.getString("WhiteAppFilter", "");
		AppItem appitem = (AppItem)listentry;
		
		// Builds the same "package/activity" form that persistItemSelection stores.
		String removedEntry = appitem.getResolveInfo().activityInfo.packageName + "/" + appitem.getResolveInfo().activityInfo.name;
		
		if (!StringUtils.isEmpty(filterList)) {
			// Every stored copy of the removed entry is left out, so removing a/X from
			// "a/X,b/Y,a/X" stores "b/Y".
			for (String entry : filterList.split(",")) {
				if (!StringUtils.isEmpty(removedEntry) && !removedEntry.equals(entry)) {
					appendFilterEntry(stringbuffer, entry);
				}
			}
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		if (BatteryConstants.styleIndex==0) {
			editor.putString("AppFilter", stringbuffer.toString());
		} else {
			editor.putString("WhiteAppFilter", stringbuffer.toString());
		}
		editor.commit();
		appAdapter.removeItem(listentry);
		// Called only after the commit, so it is given preferences that already hold the shortened
		// list.
		BatteryUtils.getKillList(prefs);
		refreshAppList();
	}
		
	/**
	 * Synchronized on the fragment, so two calls cannot read and rewrite the same preference
	 * string at once.
	 */
	private synchronized void persistItemSelection(ListEntry listentry)
	{
		StringBuffer stringbuffer = new StringBuffer();
		String filterList = (BatteryConstants.styleIndex==0)?prefs.getString("AppFilter", ""):prefs.getString("WhiteAppFilter", "");
		stringbuffer.append(filterList);
		// A null or non-AppItem entry leaves the stored string unchanged, although it is still
		// written back.
		if(listentry != null && (listentry instanceof AppItem))
		{
			AppItem appitem = (AppItem)listentry;
			appAdapter.addItem(appitem);
			String newEntry = appitem.getResolveInfo().activityInfo.packageName + "/" + appitem.getResolveInfo().activityInfo.name;
			// No check for duplicates is made, so adding an app already on the list stores it
			// twice.
			appendFilterEntry(stringbuffer, newEntry);
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (BatteryConstants.styleIndex==0) {
			editor.putString("AppFilter", stringbuffer.toString());
		} else {
			editor.putString("WhiteAppFilter", stringbuffer.toString());
		}
		editor.commit();
		BatteryUtils.getKillList(prefs);
	}
	
	/**
	 * Puts a comma before entry unless the buffer is empty, so "" plus "a/X" gives "a/X" and "a/X"
	 * plus "b/Y" gives "a/X,b/Y".
	 */
	private static void appendFilterEntry(StringBuffer stringbuffer, String entry)
	{
		if(StringUtils.isEmpty(stringbuffer.toString()))
		{
			stringbuffer.append(entry);
		} else
		{
			stringbuffer.append(",").append(entry);
		}
	}
	
	@Override
	public void onItemSelected(AdapterView adapterview, View v, int index, long index2) {
		if (lastFilterType != index && !(getActivity() == null || getActivity().isFinishing())) {
			// The new index is stored in the shared constant and in preferences before reloading,
			// since loadFilterList chooses its key from BatteryConstants.styleIndex.
			BatteryConstants.styleIndex = index;
			lastFilterType = index;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("KillListType", index);
			editor.commit();
			if (appList != null && appList.size() > 0) {
				// Cleared first because loadFilterList appends, which would otherwise mix both
				// lists.
				appList.clear();
			}
			loadFilterList();
			refreshAppList();
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterview) {
	}
	
}
