package com.elravia.battery.pro.gui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravia.battery.item.ModeItem;
import com.elravia.battery.item.ModeItemFactory;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.R;
import com.elravia.battery.slider.RowHolder;
import com.elravia.battery.slider.SettingRow;

public class WirelessActivity extends Activity implements View.OnClickListener {
	private LinearLayout remindLayout;
	
	private BroadcastReceiver stateReceiver = new StateChangeReceiver(this);

	private IntentFilter stateFilter;
	RowHolder connectionManager;
	private final String tag = "RemindDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminddialog);
		Thread.setDefaultUncaughtExceptionHandler(CrashLogger.getInstance());
		connectionManager = new RowHolder();
		stateFilter = new IntentFilter();
		stateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		stateFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		stateFilter.addAction("android.intent.action.UPDATE_GPS");
		stateFilter.addAction("android.intent.action.UPDATE_SYNC");
		remindLayout = (LinearLayout)findViewById(R.id.remindLinearLayout);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.wireless_sleep);
		View close = findViewById(R.id.remindClose);
		close.setOnClickListener(this);
		
		remindLayout.removeAllViews();
		ImageView divider = new ImageView(getBaseContext());
		divider.setBackgroundResource(R.drawable.divider);
		remindLayout.addView(divider);
		ModeItem wifimode = ModeItemFactory.createModeItem(1, -1, getBaseContext());
		SettingRow wifiElement = wifimode.getHandler();
		connectionManager.setSlot1(wifiElement);
		View view = wifiElement.createView(getWindow(),getLayoutInflater(), wifimode, getBaseContext(), true, Color.BLACK);
		view.setBackgroundColor(0x00FFFFFF);
		remindLayout.addView(view);
		view.setOnClickListener(null);
		divider = new ImageView(getBaseContext());
		divider.setBackgroundResource(R.drawable.divider);
		remindLayout.addView(divider);
		ModeItem btMode = ModeItemFactory.createModeItem(14, -1, getBaseContext());
		SettingRow bluetoothElement = btMode.getHandler();
		connectionManager.setSlot6(bluetoothElement);
		view = btMode.getHandler().createView(getWindow(),getLayoutInflater(), btMode, getBaseContext(), false, Color.BLACK);
		view.setBackgroundColor(0x00FFFFFF);
		remindLayout.addView(view);
		divider = new ImageView(getBaseContext());
		divider.setBackgroundResource(R.drawable.divider);
		remindLayout.addView(divider);

		try {
			registerReceiver(stateReceiver, stateFilter);
		} catch (Exception e) {
			Log.e(tag, "Exception", e);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			remindLayout.removeAllViews();
			unregisterReceiver(stateReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.remindClose:
			finish();
			break;
		}
	}
}
