/*
 * Shows the detail chart for one battery history entry. The constructor stores the entry data, its
 * index and an intent. onCreateView inflates the layout, and onActivityCreated sets the title and
 * hands the three stored values to the chart's handleResult.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.BaseBatteryHistoryChart;
import com.elravia.battery.pro.gui.BatteryHistoryChart;

public class BatteryHistoryDetailFragment extends Fragment {
	private BaseBatteryHistoryChart historyChart;
	private Object data;
	private int index;
	private Intent intent;
	
	public BatteryHistoryDetailFragment(Object data, int index, Intent intent) {
		this.data = data;
		this.index = index;
		this.intent = intent;
	}
	
	/**
	 * With this constructor data and intent stay null and index stays 0, and these values are what
	 * handleResult then receives.
	 */
	public BatteryHistoryDetailFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.history);
		// If the chart view is missing, is not a BatteryHistoryChart, or handleResult throws, the
		// trace is printed and historyChart is left null instead of failing the activity.
		try {
			historyChart = (BatteryHistoryChart) getActivity().findViewById(R.id.battery_history_chart);
			historyChart.handleResult(data, index, intent);
		} catch (Exception e) {
			e.printStackTrace();
			historyChart = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.batteryhistorydetaillayout, null);
		return view;
	}
}
