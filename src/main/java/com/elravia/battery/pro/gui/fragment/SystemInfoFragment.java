/*
 * Fills a screen of device details from system properties, using the matching Build field as the
 * fallback, and it adds the kernel version and the screen size.
 */
package com.elravia.battery.pro.gui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravia.battery.pro.R;

public class SystemInfoFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.system);
        
		String board       = SystemProperties.get("ro.product.board", Build.BOARD);
		String brandname   = SystemProperties.get("ro.product.manufacturer", Build.MANUFACTURER);
		String model       = SystemProperties.get("ro.product.model", Build.MODEL);
		String version     = SystemProperties.get("ro.build.display.id", Build.DISPLAY);
		// No fallback is given, so the value comes only from the property lookup.
		String androidVer  = SystemProperties.get("ro.build.version.release");
		// Joins the JVM os.version with the build incremental; for example "3.4.0" and "1234" give
		// "3.4.0(1234)".
		String kernelVer   = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")" ;
		// From SDK 8 on Build.HARDWARE is used; older releases show the product name property
		// instead.
		String hardware = (Build.VERSION.SDK_INT >= 8) ? Build.HARDWARE : SystemProperties.get("ro.product.name");
		
		((TextView)getActivity().findViewById(R.id.model)).setText(model);
		((TextView)getActivity().findViewById(R.id.manufacture)).setText(brandname);
		((TextView)getActivity().findViewById(R.id.hardware)).setText(hardware);
		((TextView)getActivity().findViewById(R.id.board)).setText(board);
		((TextView)getActivity().findViewById(R.id.version)).setText(version);
		
		((TextView)getActivity().findViewById(R.id.androidVersion)).setText(androidVer);
		((TextView)getActivity().findViewById(R.id.kernelVersion)).setText(kernelVer);
		((TextView)getActivity().findViewById(R.id.screenResolution)).setText(
				String.format("%sx%s", getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.systeminfolayout, null);
	}

}
