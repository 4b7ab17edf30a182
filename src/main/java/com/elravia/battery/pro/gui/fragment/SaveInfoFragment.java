/*
 * Shows the stored battery optimization records from the BatteryOptimization table in a list, with
 * a toggle for notifications about important information. A loader with id 0 runs a query that
 * returns the newest rows first and hands the cursor to BatteryOptimizeAdapter. The clean menu
 * action deletes the records through BatteryDatabaseManager and then forces that loader to query
 * again. The toggle state is kept in BatteryConstants.notifyEnabled and saved under
 * BatteryConstants.importantInfoKey.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.adapter.BatteryOptimizeAdapter;
import com.elravia.battery.control.OPGCursorLoader;
import com.elravia.battery.database.BatteryDatabaseManager;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

public class SaveInfoFragment extends Fragment implements LoaderCallbacks, View.OnClickListener {
	private SharedPreferences prefs;
	private BatteryOptimizeAdapter optimizeAdapter;
	private ListView optimizeListView;
	private TextToggleButton optInfoToggle;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.optimize);
		
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		optInfoToggle = (TextToggleButton)getActivity().findViewById(R.id.optInfoToggleButton);
		optInfoToggle.setOnClickListener(this);
		getActivity().findViewById(R.id.optInfoLayout).setOnClickListener(this);
		// The option defaults to on when nothing has been saved yet.
		BatteryConstants.notifyEnabled = prefs.getBoolean(BatteryConstants.importantInfoKey, true);
		optInfoToggle.setChecked(BatteryConstants.notifyEnabled);
		
		optimizeListView = (ListView)getActivity().findViewById(R.id.optimizeListview);
		
		optimizeAdapter = new BatteryOptimizeAdapter(getActivity().getBaseContext());
		optimizeListView.setAdapter(optimizeAdapter);
		
		// Loader id 0 is the only id this fragment uses, and the clean action reuses it to
		// requery.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.saveinfolayout, null);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.cleanmenulayout, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean done = false;
		switch (item.getItemId()) {
			case R.id.menu_clean:
				try {
					BatteryDatabaseManager batteryDatabaseManager = new BatteryDatabaseManager(getActivity().getBaseContext());
					// The manager is closed in the finally block whether clearing succeeds or
					// throws.
					batteryDatabaseManager.openWritable();
					try {
					int result = batteryDatabaseManager.clearOptimizations();
					
					if (result > 0) {
						// initLoader returns the existing loader for id 0, and forceLoad makes it
						// run the query again so the emptied table shows.
						getLoaderManager().initLoader(0, null, SaveInfoFragment.this).forceLoad();
						CustomizeToast.makeText(getActivity().getBaseContext(), R.string.succeed, Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon).show();
					} else {
						CustomizeToast.makeText(getActivity().getBaseContext(), R.string.list_is_empty, Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon).show();
					}
					
					} finally {
						batteryDatabaseManager.close();
					}
				} catch (Exception e) {
					Log.e("SaveInfoFragment", "Clearing optimizations failed", e);
				}
				done = true;
				break;
			default:
				done = super.onOptionsItemSelected(item);
				break;
		}
		return done;
    }

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Rows are sorted by _id descending, so the newest optimization is listed first.
		return new OPGCursorLoader(getActivity().getBaseContext(), "select * from BatteryOptimization ORDER BY _id DESC");
	}
	
	private void saveOptInfoState() {
		BatteryConstants.notifyEnabled = optInfoToggle.isChecked();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(BatteryConstants.importantInfoKey, BatteryConstants.notifyEnabled);
		editor.commit();
	}

	@Override
	public void onLoadFinished(Loader loader, Object obj) 
    {
		Cursor cursor = (Cursor)obj;
		// A null cursor leaves the adapter's current cursor in place.
		if (optimizeAdapter != null && cursor != null) {
			optimizeAdapter.swapCursor(cursor);
		}
		// The list shows only when the cursor has at least one row; otherwise the infoText view
		// takes its place.
		if (getActivity() != null && cursor != null && cursor.getCount() > 0 && !getActivity().isFinishing()) {
			optimizeListView.setVisibility(View.VISIBLE);
			View textView = getActivity().findViewById(R.id.infoText);
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		} else {
			optimizeListView.setVisibility(View.GONE);
			View textView = getActivity().findViewById(R.id.infoText);
			if (textView != null) {
				textView.setVisibility(View.VISIBLE);
			}
		}
    }

	@Override
	public void onLoaderReset(Loader loader) {
		if (optimizeAdapter != null) {
			// Swapping in null lets the adapter drop the cursor that the loader is about to
			// release.
			optimizeAdapter.swapCursor(null);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.optInfoToggleButton) {
			saveOptInfoState();
		} else if (view.getId() == R.id.optInfoLayout) {
			// A tap on the surrounding row flips the toggle before saving, so row taps and toggle
			// taps both persist the new state.
			optInfoToggle.setChecked(!optInfoToggle.isChecked());
			saveOptInfoState();
		}
	}

}
