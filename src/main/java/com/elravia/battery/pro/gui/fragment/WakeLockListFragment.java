/*
 * Shows a wake-lock screen: it inflates its layout, and once the host activity exists it reads
 * /sys/power/wake_lock through BatteryExec and logs each line returned. The title bar's menu
 * button either steps back through the fragment back stack or toggles the app's sliding menu. Each
 * resume recolors the title bar from a stored theme index. The two state callbacks do nothing.
 */
package com.elravia.battery.pro.gui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.util.StringUtils;
import com.elravia.battery.control.OnStateChangeListener;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;

import java.util.ArrayList;

public class WakeLockListFragment  extends Fragment implements View.OnClickListener,OnStateChangeListener{

	// read flags passed to BatteryExec.readProcFile
	public static final int[] procReadFlags = new int[] {4105};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The menu button belongs to the activity's layout, not this fragment's, so it is looked
		// up only after the activity has been created.
		getActivity().findViewById(R.id.menuBtn).setOnClickListener(this);
		
		ArrayList<String> wakeLockList = new ArrayList<String>();
		// One-slot array filled by readProcFile; slot 0 is read below as the file's text.
		String[] procWakeLockFile = new String[1];
		boolean flag = BatteryExec.readProcFile("/sys/power/wake_lock", procReadFlags, procWakeLockFile, null, null);
		Log.e("flag", "flag="+flag);
		// Lines are logged only when the read reported success and returned non-empty text; split
		// drops trailing empty lines.
		if(flag && !StringUtils.isEmpty(procWakeLockFile[0])){
			for (final String s : procWakeLockFile[0].split("\n")) {
				Log.e("line", "line="+s);
            }
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wakelocklistlayout, null);
		return view;
	}

	@Override
	public final void onStateChanged(boolean first, boolean last) {
		
	}

	@Override
	public final void onRefresh() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBtn:
			// Back-stack entries take priority; the sliding menu toggles only at the root, and
			// only if the app and its menu exist.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else if (BatteryApplication.app != null
					&& BatteryApplication.app.getSlidingMenu() != null) {
				BatteryApplication.app.getSlidingMenu().toggle();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stops before preferences and views are touched when the fragment has no activity or that
		// activity is closing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		BatteryConstants.displayMode = PreferenceManager.getDefaultSharedPreferences(
				getActivity().getBaseContext()).getInt(
				"ThemeNewBackground", 0);
		// The stored index, default 0, must lie within chartColors.
		ColorDrawable colorDrawable = new ColorDrawable(
				BatteryConstants.chartColors[BatteryConstants.displayMode]);
		Drawable drawable = getResources().getDrawable(
				R.drawable.actionbar_bottom);
		// Layers draw in array order, so the theme color sits beneath the actionbar_bottom image.
		LayerDrawable layerDrawable = new LayerDrawable(
				new Drawable[] { colorDrawable, drawable });
		getActivity().findViewById(R.id.titleLayout)
				.setBackgroundDrawable(layerDrawable);
	}
	
}
