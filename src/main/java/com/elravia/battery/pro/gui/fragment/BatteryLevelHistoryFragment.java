/*
 * Lists battery level history items in a fast-scrolling ListView. The list passed to the
 * constructor is kept as-is. onActivityCreated wraps it in a BatteryLevelAdapter and sets the
 * title, and onDestroy empties both and detaches the adapter.
 */
package com.elravia.battery.pro.gui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elravia.battery.adapter.BatteryLevelAdapter;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

import java.util.List;

public class BatteryLevelHistoryFragment extends Fragment {
	private ListView listView;
	private BatteryLevelAdapter adapter;
	private List items;

	public BatteryLevelHistoryFragment(List items) {
		this.items = items;
	}

	/**
	 * This constructor leaves items null, so the adapter built later receives a null list.
	 */
	public BatteryLevelHistoryFragment() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.clear();
		}
		if (items != null) {
			// The stored reference is the caller's own list object, so this clear empties that
			// list for every other holder of it too.
			items.clear();
		}
		if (listView != null) {
			listView.setAdapter(null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A lastChargeCounter of 0 appends the unplugged label to the title and 1 appends the
		// charged label; any other value leaves the action bar title unchanged.
		if (BatteryConstants.lastChargeCounter == 0) {
			((ActionBarActivity) this.getActivity()).getSupportActionBar().setTitle(new StringBuilder(getString(R.string.history)).append(" (").append(getString(R.string.unplugged)).append(")").toString());
		} else if (BatteryConstants.lastChargeCounter == 1) {
			((ActionBarActivity) this.getActivity()).getSupportActionBar().setTitle(new StringBuilder(getString(R.string.history)).append(" (").append(getString(R.string.charged)).append(")").toString());
		}
		// The list is looked up through the activity, which works here because the view inflated
		// in onCreateView is attached by now.
		listView = (ListView) getActivity().findViewById(R.id.historyList);
		listView.setFastScrollEnabled(true);
		adapter = new BatteryLevelAdapter(getActivity().getBaseContext(), items);
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.batterylevelhistorylayout, null);
		return view;
	}
}
