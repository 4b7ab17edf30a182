package com.elravia.battery.pro.gui.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.util.BatteryPhoneShareHelper;
import com.elravia.battery.adapter.AppConsumptionAdapter;
import com.elravia.battery.adapter.AppStatsItem;
import com.elravia.battery.adapter.ListEntry;
import com.elravia.battery.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The installed third-party apps that can drain the battery on their own: those that start
 * themselves when the phone boots, and those that may keep it awake (wake lock permission).
 * A row opens the app's system settings page.
 */
public class AppConsumptionFragment extends Fragment implements AdapterView.OnItemClickListener, Runnable {
	List items = new ArrayList();
	List proactiveItems = new ArrayList();
	List wakeLockItems = new ArrayList();
	AppConsumptionAdapter adapter;
	int selectedPosition;
	private Handler handler = new AppConsumptionHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.appconsumptionlayout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.proactive_defense);
		adapter = new AppConsumptionAdapter(getActivity());
		((ListView) getActivity().findViewById(R.id.optimizeListview)).setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		items.clear();
		BatteryPhoneShareHelper.sendMessage(handler, 4);
		new Thread(this).start();
	}

	/** Scans the installed packages, off the UI thread. */
	@Override
	public final void run() {
		if (getActivity() == null) {
			return;
		}
		PackageManager pm = getActivity().getPackageManager();
		String own = getActivity().getPackageName();
		List proactive = new ArrayList();
		List<String> seen = new ArrayList<String>();
		for (ResolveInfo info : pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
			ApplicationInfo ai = info.activityInfo.applicationInfo;
			if (isThirdParty(ai, own) && !seen.contains(ai.packageName)) {
				seen.add(ai.packageName);
				proactive.add(new AppStatsItem(1, ai.loadLabel(pm).toString(), ai.packageName));
			}
		}
		List wakeLock = new ArrayList();
		for (PackageInfo pi : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
			if (isThirdParty(pi.applicationInfo, own) && pi.requestedPermissions != null
					&& Arrays.asList(pi.requestedPermissions).contains("android.permission.WAKE_LOCK")) {
				wakeLock.add(new AppStatsItem(4, pi.applicationInfo.loadLabel(pm).toString(), pi.packageName));
			}
		}
		proactiveItems = proactive;
		wakeLockItems = wakeLock;
		if (!proactive.isEmpty()) {
			BatteryPhoneShareHelper.sendMessage(handler, 2);
		}
		if (!wakeLock.isEmpty()) {
			BatteryPhoneShareHelper.sendMessage(handler, 5);
		}
		BatteryPhoneShareHelper.sendMessage(handler, 3);
	}

	private static boolean isThirdParty(ApplicationInfo ai, String own) {
		return ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !own.equals(ai.packageName);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListEntry entry = adapter.getEntry(position);
		if (entry instanceof AppStatsItem) {
			selectedPosition = position;
			try {
				startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
						Uri.fromParts("package", ((AppStatsItem) entry).description, null)));
			} catch (Exception e) {
				Log.e("AppConsumption", "Exception", e);
			}
		}
	}

	/** Forgets the row to scroll back to, once the list is shown again. */
	void clearSelection() {
		selectedPosition = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.releaseIcons();
		}
	}
}
