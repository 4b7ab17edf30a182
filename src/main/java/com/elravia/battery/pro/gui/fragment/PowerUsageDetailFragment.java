package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.CpuLoadCalculator;
import com.elravia.battery.adapter.BatteryEntry;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.item.ModeItemFactory;
import com.elravia.battery.pro.R;
import com.elravia.battery.slider.RowHolder;
import com.elravia.battery.slider.SettingRow;

/**
 * The battery use of one row of the app statistics: its share, the times and traffic it was
 * computed from, the settings that switch what it used, and for an app its package.
 */
public class PowerUsageDetailFragment extends Fragment {
	BatteryEntry usageData;
	private double totalPower;
	int appFlags;
	ImageView iconImage;
	boolean detailsShown;
	RowHolder toggleManager = new RowHolder();
	private PowerUsageLoader loader;
	private BroadcastReceiver stateReceiver = new PowerUsageStateReceiver(this);

	public PowerUsageDetailFragment(BatteryEntry usageData, double totalPower) {
		this.usageData = usageData;
		this.totalPower = totalPower;
	}

	public PowerUsageDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.powerusagedetaillayout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (usageData == null) {
			return;
		}
		AppFragment app = usageData.getFragment();
		iconImage = (ImageView) getActivity().findViewById(R.id.iconImage);
		((TextView) getActivity().findViewById(R.id.percentText)).setText(String.format("%s%%  %s / %s",
				CpuLoadCalculator.format(usageData.getPowerRatio()),
				BatteryUtils.formatCapacity(getActivity(), app.getPower()),
				BatteryUtils.formatCapacity(getActivity(), totalPower)));
		((ProgressBar) getActivity().findViewById(R.id.percentProgressBar)).setProgress((int) usageData.getPowerRatio());

		LinearLayout controls = (LinearLayout) getActivity().findViewById(R.id.controlsLayout);
		if (app.category == BatteryCategory.WIFI) {
			toggleManager.setSlot1(addToggle(controls, 1));
			toggleManager.setSlot4(addToggle(controls, 13));
		} else if (app.category == BatteryCategory.BLUETOOTH) {
			toggleManager.setSlot2(addToggle(controls, 6));
		} else if (app.category == BatteryCategory.IDLE) {
			toggleManager.setSlot3(addToggle(controls, 9));
		} else if (app.category == BatteryCategory.APP && app.gpsTime > 0) {
			toggleManager.setSlot5(addToggle(controls, 2));
		}

		if (app.category == BatteryCategory.APP || app.category == BatteryCategory.SYSTEM) {
			// names the uid's app (or system process) and sets icon and title when done
			loader = new PowerUsageLoader(this, app.uid, app.getName());
		} else {
			iconImage.setImageResource(app.iconResId);
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(usageData.getLabel());
		}
		if (app.category != BatteryCategory.APP) {
			refreshDetails();
		}
	}

	private SettingRow addToggle(LinearLayout controls, int type) {
		ModeItem item = ModeItemFactory.createModeItem(type, -1, getActivity());
		SettingRow row = item.getHandler();
		controls.addView(row.createView(getActivity().getWindow(), getActivity().getLayoutInflater(), item,
				getActivity(), true, Color.BLACK));
		return row;
	}

	/** Lists the figures the battery use of this row was computed from. */
	void refreshDetails() {
		detailsShown = true;
		AppFragment app = usageData.getFragment();
		LinearLayout details = (LinearLayout) getActivity().findViewById(R.id.detailsLayout);
		details.removeAllViews();
		if (app.category == BatteryCategory.APP || app.category == BatteryCategory.SYSTEM) {
			addDetail(details, R.string.cpu, DurationFormatter.formatMillis(getActivity(), app.cpuTime));
			addDetail(details, R.string.wakelocks, DurationFormatter.formatMillis(getActivity(), app.wakelockTime));
			addDetail(details, R.string.gps, DurationFormatter.formatMillis(getActivity(), app.gpsTime));
			addDetail(details, R.string.wifi, DurationFormatter.formatMillis(getActivity(), app.wifiTime));
			addDetail(details, R.string.download, String.valueOf(app.networkReceived));
			addDetail(details, R.string.upload, String.valueOf(app.networkSent));
		} else {
			addDetail(details, R.string.realtime, DurationFormatter.formatMillis(getActivity(), app.time));
		}
	}

	private void addDetail(LinearLayout details, int label, String value) {
		TextView text = new TextView(getActivity());
		text.setText(getString(label) + ": " + value);
		details.addView(text);
	}

	/** Shows the package of the app. */
	void loadPackageDetails(String packageName) {
		TextView packageText = (TextView) getActivity().findViewById(R.id.packageText);
		packageText.setText((appFlags & ApplicationInfo.FLAG_SYSTEM) != 0
				? packageName + " (" + getString(R.string.system) + ")" : packageName);
		packageText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction("android.intent.action.UPDATE_GPS");
		filter.addAction("android.intent.action.UPDATE_SYNC");
		try {
			getActivity().registerReceiver(stateReceiver, filter);
		} catch (Exception e) {
			Log.e("PowerUsageDetail", "Exception", e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			getActivity().unregisterReceiver(stateReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loader != null) {
			loader.cancel();
		}
	}
}
