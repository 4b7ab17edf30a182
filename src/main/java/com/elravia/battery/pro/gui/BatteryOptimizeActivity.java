package com.elravia.battery.pro.gui;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.elravia.battery.control.StatusBarTinter;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.drawer.DrawerArrowDrawable;
import com.elravia.battery.pro.gui.fragment.SaveInfoFragment;

public class BatteryOptimizeActivity extends ActionBarActivity {
	private DrawerArrowDrawable homeIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.batteryoptimizelayout);
		SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		BatteryConstants.chargeAlertSent = appPreferences.getBoolean("isImmersiveMode", true);
		// With Immersive Mode
		if (BatteryConstants.chargeAlertSent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window w = getWindow();
			WindowManager.LayoutParams attrs = w.getAttributes();
			attrs.flags |= 0x0c000000;
			w.setAttributes(attrs);
			StatusBarTinter tinter = new StatusBarTinter(this);
			tinter.enableStatusBarTint();
			tinter.enableNavigationBarTint();
					tinter.setStatusBarColor(
							BatteryConstants.chartColors[BatteryConstants.displayMode]);
					tinter.setNavigationBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		homeIndicator = new BatteryOptimizeDrawer(this, this);
		homeIndicator.setProgress(1f);
		getSupportActionBar().setHomeAsUpIndicator(homeIndicator);
		getSupportActionBar()
				.setBackgroundDrawable(new ColorDrawable(BatteryConstants.chartColors[BatteryConstants.displayMode]));

		Thread.setDefaultUncaughtExceptionHandler(com.elravia.battery.logging.CrashLogger.getInstance());
		getSupportFragmentManager().beginTransaction().replace(R.id.batteryLayout, new SaveInfoFragment()).commit();
		overridePendingTransition(R.anim.popupwindow_down, R.anim.still);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
		}
		return super.onKeyDown(keyCode, event);
	}
}
