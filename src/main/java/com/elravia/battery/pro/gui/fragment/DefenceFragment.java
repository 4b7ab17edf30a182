/*
 * Settings screen for several battery-defence options. On activity creation it loads saved values
 * from the default shared preferences into BatteryConstants statics and the toggle buttons. After
 * that, onClick routes each row or button to a preference save, a dialog, a license check or a
 * command send. Wi-Fi interval and signal changes go through the application's control manager. If
 * the manager is not optimized, the fragment registers itself as the callback and calls connect,
 * and the connection callbacks then send the command; otherwise the command is sent at once. Reply
 * callbacks unregister the fragment, show a success or failure toast and dismiss the shared
 * progress dialog.
 */
package com.elravia.battery.pro.gui.fragment;

import android.app.ActivityManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.common.analytics.Analytics;
import com.common.util.StringUtils;
import com.elravia.base.ui.ArrayWheelAdapter;
import com.elravia.base.ui.BestProgressDialog;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.OnWheelChangedListener;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.base.ui.WheelView;
import com.elravia.battery.control.TweakManager;
import com.elravia.battery.control.ResultCallback;
import com.elravia.battery.control.WifiCallback;
import com.elravia.battery.format.WirelessNotifier;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.dialog.BaseDimDialog;
import com.elravia.battery.pro.gui.dialog.OnIntervalChangedListener;
import com.elravia.battery.pro.gui.dialog.WifiScanIntervalDialog;
import com.elravia.battery.pro.gui.dialog.WirelessHandlerDialog;
import com.elravia.battery.pro.license.LicenseChecker;
import com.elravia.battery.pro.license.LicenseVerifier;
import com.elravia.battery.pro.service.BatteryService;

import java.util.List;

public class DefenceFragment extends Fragment implements OnClickListener,
		OnWheelChangedListener, ResultCallback, WifiCallback, OnIntervalChangedListener
		 {
	
	/**
	 * Shared by syncWifiInterval and syncSignal: it is shown before a command goes out and
	 * dismissed by whichever callback receives the reply or a non-root state.
	 */
	private BestProgressDialog progressDialog;
	
	/**
	 * Holds the last index the wheel listener reported; it starts at 0, is set only in onChanged,
	 * and applyWifiTipType reads it.
	 */
	int wifiTipType = 0;
	
	private TextToggleButton signalToggle;
	
	/**
	 * Set in onActivityCreated; every save and read in this class assumes that method has already
	 * run.
	 */
	SharedPreferences preferences;
	
	private TextToggleButton wirelessToggle;
	
	private TextToggleButton cloudToggle;
	
	private TextToggleButton cloudDefenceToggle;
	
	private TextToggleButton wirelessTimeToggle;
	
	/**
	 * License check used by the wireless row, the event row and both signal controls.
	 */
	private LicenseChecker advancedUserChecker;
	
	/**
	 * Mirrors the wireless toggle's state; applyWirelessCheck persists it under
	 * "TurnWirelessCheck".
	 */
	private boolean wirelessChecked;
	
	/**
	 * Views are looked up through the activity's findViewById, so the fragment's layout must
	 * already be in the activity's view hierarchy when this runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.defense);
		advancedUserChecker = new LicenseChecker();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getBaseContext());
		// Defaults to false when nothing has been saved yet.
		wirelessChecked = preferences.getBoolean("TurnWirelessCheck", false);
		// One progress dialog is built here and reused for every later command, so the sync
		// methods only show or dismiss it.
		progressDialog = new BestProgressDialog(getActivity());
		progressDialog.setContentView(R.layout.loadinglayout);
		((TextView) progressDialog.findViewById(R.id.loadingText)).setText(R.string.init);
		getActivity().findViewById(R.id.wifiRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.defenceLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.wirelessRelativeLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.eventLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.signalLayout).setOnClickListener(this);
		getActivity().findViewById(R.id.wirelessTimeRelativeLayout).setOnClickListener(this);
	    getActivity().findViewById(R.id.cloudLayout).setOnClickListener(this);
	    getActivity().findViewById(R.id.cloudDefenceLayout).setOnClickListener(this);
	    cloudToggle = (TextToggleButton) getActivity().findViewById(R.id.cloudToggleButton);
	    cloudToggle.setOnClickListener(this);
	    // The two cloud toggles take their initial state from the BatteryConstants statics rather
	    // than from preferences read here.
	    cloudToggle.setChecked(BatteryConstants.showTempOnIcon);
	    cloudDefenceToggle = (TextToggleButton) getActivity().findViewById(R.id.cloudDefenceToggleButton);
	    cloudDefenceToggle.setOnClickListener(this);
	    cloudDefenceToggle.setChecked(BatteryConstants.showImportantInfo);
		wirelessToggle = (TextToggleButton) getActivity().findViewById(R.id.wirelessToggleButton);
		wirelessToggle.setOnClickListener(this);
		wirelessToggle.setChecked(wirelessChecked);
		// Statics are refreshed from preferences so later commands use the saved settings; with
		// nothing stored the interval is 600, the interval toggle is on and the signal toggle is
		// off.
		BatteryConstants.iconSize = preferences.getInt("WiFiInterval", 600);
		BatteryConstants.iconVisible = preferences.getBoolean("RunWiFiInterval", true);
		BatteryConstants.debugEnabled = 
                preferences.getBoolean("TurnOnSignal", false);
		wirelessTimeToggle = (TextToggleButton) getActivity().findViewById(R.id.wirelessTimeToggleButton);
		wirelessTimeToggle.setChecked(BatteryConstants.iconVisible);
		signalToggle = (TextToggleButton) getActivity().findViewById(R.id.signalToggleButton);
		signalToggle.setOnClickListener(this);
		wirelessTimeToggle.setOnClickListener(this);
		signalToggle.setChecked(BatteryConstants.debugEnabled);
	}

	/**
	 * Inflated without a parent; onActivityCreated wires the views afterwards.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.defencelayout, null);
	}
	
	/**
	 * Only records the new index; nothing is persisted until applyWifiTipType runs.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		wifiTipType = newValue;
	}
	
	/**
	 * Persists wifiTipType under "WifiTipType" and copies it to BatteryConstants.minLevelB. It
	 * then rebuilds BatteryApplication.mServiceMap from the running services, keyed by process
	 * name. BatteryService is restarted with the change extra only if this package's process
	 * appears in that map. The fragment must be attached, because getActivity is dereferenced
	 * throughout.
	 */
	static void applyWifiTipType(DefenceFragment fragment) {
		int index = 0;
		SharedPreferences.Editor editor = fragment.preferences.edit();
		editor.putInt("WifiTipType", fragment.wifiTipType);
		editor.commit();
		BatteryConstants.minLevelB = fragment.wifiTipType;
		// Cleared first so processes recorded by an earlier scan cannot satisfy the package check
		// below.
		BatteryApplication.mServiceMap.clear();
		List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) fragment.getActivity()
				.getSystemService("activity")).getRunningServices(999);
		// A null list is treated as empty, so the loop does nothing and the service is not
		// started.
		int count = runningServices != null ? runningServices.size() : 0;
		for (; index < count; index++) {
			ActivityManager.RunningServiceInfo info = runningServices.get(index);
			// A service counts if it was started or has a client label, and its flags lack the bit
			// with value 8; the containsKey guard stops a process with several services from being
			// added twice.
			if ((info.started || info.clientLabel != 0) && (info.flags & 8) == 0
					&& !BatteryApplication.mServiceMap.containsKey(info.process)) {
				BatteryApplication.mServiceMap.put(info.process, info.process);
			}
		}
		// Only tell the service about the change when this app's process has a running service
		if (BatteryApplication.mServiceMap.containsKey(fragment.getActivity().getPackageName())) {
			Intent intent = new Intent(fragment.getActivity().getBaseContext(), BatteryService.class);
			intent.putExtra("android.intent.extra.CHANGE_WIFI_TIP", true);
			fragment.getActivity().startService(intent);
		}
		// Logged whether or not the service was started.
		Analytics.getInstance().logEvent("EventBatteryWifiTip", 1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.cloudLayout: {
		    	// For example, with the cloud toggle on, a row click turns it off and saveCloud
		    	// then writes false.
		    	cloudToggle.setChecked(!cloudToggle.isChecked());
		    	saveCloud();
		    }
		    break;
		    case R.id.cloudDefenceLayout: {
		    	cloudDefenceToggle.setChecked(!cloudDefenceToggle.isChecked());
		    	saveCloudDefence();
		    }
		    break;
		    case R.id.cloudToggleButton: {
		        saveCloud();
		    }
		    break;
		    case R.id.cloudDefenceToggleButton: {
		    	saveCloudDefence();
		    }
		    break;
			case R.id.wifiRelativeLayout: 
				final BaseDimDialog dialog = new BaseDimDialog(getActivity());
				android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.windowAnimations = R.style.PopupwindowInStyle;
				dialog.setContentView(R.layout.networktiplayout);
				// The saved tip type, defaulting to 2, is loaded so the wheel opens on the stored
				// choice.
				BatteryConstants.minLevelB = preferences.getInt("WifiTipType", 2);
				String[] array = getResources().getStringArray(R.array.networktip);
				WheelView y = (WheelView) dialog.findViewById(R.id.year);
		        y.setAdapter(new ArrayWheelAdapter(array));
		        y.addChangingListener(this);
		        y.setCurrentItem(BatteryConstants.minLevelB);
		        // Text size is scaled by screen density; at density 2.0 this gives 30 pixels.
		        y.TEXT_SIZE = (int) (15 * getActivity().getResources().getDisplayMetrics().density);
		        Button finishButton = (Button) dialog.findViewById(R.id.btn_datetime_ok);
		        Button cancelButton = (Button) dialog.findViewById(R.id.btn_datetime_cancel);
		        finishButton.setOnClickListener(new DefenceDialogClickListener(this, dialog));
		        cancelButton.setOnClickListener(new DefenceDialogDismissListener(this, dialog));
		        // The dialog is shown only while the activity is not finishing.
		        if (!dialog.isShowing() && !getActivity().isFinishing()) {
		        	dialog.show();
		        }
				break;
			case R.id.defenceLayout: 
				if (getActivity() != null) {
					((BatteryManagerActivity) getActivity()).showFragment(new AppConsumptionFragment());
				}
				break;
			// Both ids share this case: the row opens the interval dialog, which reports back
			// through onIntervalChanged, while the toggle button syncs at once and persists its
			// own new state.
			case R.id.wirelessTimeToggleButton: 
			case R.id.wirelessTimeRelativeLayout: 
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (v.getId() == R.id.wirelessTimeRelativeLayout) {
						WifiScanIntervalDialog wifiDialog = new WifiScanIntervalDialog(getActivity(), this);
					    wifiDialog.show();
					} else {
						syncWifiInterval(true);
					}
				}
				break;
            case R.id.wirelessRelativeLayout: 
                // When licensed the toggle is flipped and applied; otherwise only a toast appears
                // and the toggle keeps its state.
                boolean canShowWirelessDialog = advancedUserChecker.isLicensed(getActivity()
					.getBaseContext());
					if (canShowWirelessDialog) {
						wirelessToggle.setChecked(!wirelessToggle.isChecked());
						wirelessChecked = wirelessToggle.isChecked();
						applyWirelessCheck();
					} else {
						CustomizeToast.makeText(
								getActivity().getBaseContext(),
								R.string.you_are_not_an_advanced_user,
								Toast.LENGTH_LONG,
								R.drawable.dialog_alert_icon).show();
					}
				break;
			case R.id.wirelessToggleButton: 
	                // This case uses a fresh LicenseVerifier instead of advancedUserChecker; on
	                // denial the toggle, already flipped by the click, is forced back off.
	                LicenseVerifier verifier = new LicenseVerifier();
					boolean isLicensed = verifier
							.isLicensed(getActivity().getBaseContext());
					if (isLicensed) {
						wirelessChecked = wirelessToggle.isChecked();
						applyWirelessCheck();
					} else {
						wirelessToggle.setChecked(false);
						CustomizeToast.makeText(
								getActivity().getBaseContext(),
								R.string.you_are_not_an_advanced_user,
								Toast.LENGTH_LONG,
								R.drawable.dialog_alert_icon).show();
					}
				break;
			 case R.id.eventLayout: {
				// The dialog opens only when the fragment is attached and the license check
				// passes.
				canShowWirelessDialog = getActivity() != null && advancedUserChecker
				.isLicensed(getActivity().getBaseContext());
			    if (canShowWirelessDialog) {
			    	final WirelessHandlerDialog handlerDialog = new WirelessHandlerDialog(getActivity());
			    	if (getActivity() != null && !getActivity().isFinishing()) {
			    		handlerDialog.show();
			    	}
			    } else {
			    	CustomizeToast.makeText(
							getActivity().getBaseContext(),
							R.string.you_are_not_an_advanced_user,
							Toast.LENGTH_LONG,
							R.drawable.dialog_alert_icon).show();
			    }
			 }
				break;
			 case R.id.signalLayout: {
				 // This condition passes when the fragment is detached or the license check
				 // succeeds; a denial forces the toggle off and shows the toast.
				 canShowWirelessDialog = getActivity() == null || advancedUserChecker
							.isLicensed(getActivity().getBaseContext());
				    if (canShowWirelessDialog) {
				    	signalToggle.setChecked(!signalToggle.isChecked());
				    	syncSignal();
				    } else {
				    	signalToggle.setChecked(false);
				    	CustomizeToast.makeText(
								getActivity().getBaseContext(),
								R.string.you_are_not_an_advanced_user,
								Toast.LENGTH_LONG,
								R.drawable.dialog_alert_icon).show();
				    }
				
			}
				break;
			 case R.id.signalToggleButton: {
				 canShowWirelessDialog = getActivity() == null || advancedUserChecker
							.isLicensed(getActivity().getBaseContext());
				    if (canShowWirelessDialog) {
				    	syncSignal();
				    } else {
				    	signalToggle.setChecked(false);
				    	CustomizeToast.makeText(
								getActivity().getBaseContext(),
								R.string.you_are_not_an_advanced_user,
								Toast.LENGTH_LONG,
								R.drawable.dialog_alert_icon).show();
				    }
			}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Updates the static first and then commits it under "Cloud", so other readers of the static
	 * see the change at once.
	 */
	private void saveCloud() {
        SharedPreferences.Editor editor = preferences.edit();
        BatteryConstants.showTempOnIcon = cloudToggle.isChecked();
        editor.putBoolean("Cloud", BatteryConstants.showTempOnIcon);
        editor.commit();
	}
	
	/**
	 * Same pattern as saveCloud, stored under "CloudDefence".
	 */
	private void saveCloudDefence() {
        SharedPreferences.Editor editor = preferences.edit();
        BatteryConstants.showImportantInfo = cloudDefenceToggle.isChecked();
        editor.putBoolean("CloudDefence", BatteryConstants.showImportantInfo);
        editor.commit();
	}
	
	/**
	 * With show true (toggle clicked) it re-reads the interval and persists the toggle state
	 * before sending. With false (interval dialog path) it uses the current BatteryConstants
	 * values as they are.
	 */
	private void syncWifiInterval(boolean show) {
		if (!progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
			progressDialog.show();
		}
		if (show) {
            BatteryConstants.iconSize = preferences.getInt("WiFiInterval", 600);
            BatteryConstants.iconVisible = wirelessTimeToggle.isChecked();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RunWiFiInterval", BatteryConstants.iconVisible);
            editor.commit();
		}
		// A manager that is not optimized is connected first; onWifiConnectionChanged then sends
		// the command once the connection reports its state.
		if (BatteryApplication.app != null && !BatteryApplication.app.getControlManager().isOptimized()) {
			BatteryApplication.app.getControlManager().setWifiCallback(this);
			BatteryApplication.app.getControlManager().connect();
		} else {
			if (BatteryApplication.app != null && BatteryApplication.app.getControlManager().isOptimized()) {
				BatteryApplication.app.getControlManager().setWifiCallback(this);
				// The command is the interval command, a space, a number and a carriage return;
				// with iconSize 600 and the toggle on it sends the command followed by " 600\r",
				// and with the toggle off it sends a fixed 15.
				if (BatteryConstants.iconVisible) {
				    BatteryApplication.app.getControlManager().sendCommand( 
						 TweakManager.getInstance().getIntervalCommand() + " " + BatteryConstants.iconSize + "\r");
				} else {
					BatteryApplication.app.getControlManager().sendCommand( 
							TweakManager.getInstance().getIntervalCommand() + " " + 15 + "\r");
				}
			}
		}
	}
	
	/**
	 * Persists the signal toggle under "TurnOnSignal" before anything is sent, so the saved value
	 * changes even if the command later fails.
	 */
	private void syncSignal() {
		if (!progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
			progressDialog.show();
		}
		BatteryConstants.debugEnabled = signalToggle.isChecked();
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("TurnOnSignal", BatteryConstants.debugEnabled);
        editor.commit();
		if (BatteryApplication.app != null && !BatteryApplication.app.getControlManager().isOptimized()) {
			BatteryApplication.app.getControlManager().setResultCallback(this);
			BatteryApplication.app.getControlManager().connect();
		} else {
			if (BatteryApplication.app != null && BatteryApplication.app.getControlManager().isOptimized()) {
				BatteryApplication.app.getControlManager().setResultCallback(this);
				// An enabled signal toggle sends the toggle command with " 0", and a disabled one
				// sends it with " 1".
				if (BatteryConstants.debugEnabled) {
					BatteryApplication.app.getControlManager().sendCommand(
							TweakManager.getInstance().getToggleCommand() + " 0\r");
				} else {
					BatteryApplication.app.getControlManager().sendCommand(
							TweakManager.getInstance().getToggleCommand() + " 1\r");
				}
			}
		}
	}
	
	/**
	 * Commits the flag first. When checked, the notification is shown only if "TurnOnWireless" is
	 * false (default true) and cancelled otherwise; when unchecked it is always cancelled.
	 */
	private void applyWirelessCheck() {
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("TurnWirelessCheck", wirelessChecked);
        editor.commit();
        if (wirelessChecked) {
        	if (!preferences.getBoolean("TurnOnWireless", true)) {
        		WirelessNotifier.showWirelessNotification(getActivity().getBaseContext());
        	} else {
        		WirelessNotifier.cancelWirelessNotification(getActivity().getBaseContext());
        	}
        } else {
        	WirelessNotifier.cancelWirelessNotification(getActivity().getBaseContext());
        }
	}

	/**
	 * Called by the control manager after connect. True sends the same toggle command syncSignal
	 * would. False unregisters the fragment and closes the progress dialog.
	 */
	@Override
	public final void onStateChanged(boolean isRoot) {
		if (isRoot) {
			if (BatteryApplication.app != null) {
			    BatteryApplication.app.getControlManager().setResultCallback(this);
			    if (BatteryConstants.debugEnabled) {
					BatteryApplication.app.getControlManager().sendCommand(
							TweakManager.getInstance().getToggleCommand() + " 0\r");
				} else {
					BatteryApplication.app.getControlManager().sendCommand(
							TweakManager.getInstance().getToggleCommand() + " 1\r");
				}
			}
		} else {
			BatteryApplication.app.getControlManager().setResultCallback((ResultCallback) null);
			if (progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
    			progressDialog.dismiss();
    		}
		}
	}

	/**
	 * Unregisters first so a later reply is not delivered here. A reply starting with the toggle
	 * command counts as success, and any other non-empty reply as failure. An empty reply shows no
	 * toast, but the dialog is still dismissed.
	 */
	@Override
	public final void onMessage(String succes) {
		BatteryApplication.app.getControlManager().setResultCallback((ResultCallback) null);
		if (getActivity() != null) {
		    if (!StringUtils.isEmpty(succes)) {
		    	if (succes.startsWith(TweakManager.getInstance().getToggleCommand())) {
		    		CustomizeToast.makeText(getActivity(), 
		    				R.string.succes, Toast.LENGTH_SHORT, 
		    				R.drawable.dialog_ok_icon).show();
		    	} else {
		    		CustomizeToast.makeText(getActivity(), 
		    				R.string.failure, Toast.LENGTH_SHORT, 
		    				R.drawable.dialog_alert_icon).show();
		    	}
		    }
		    if (progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
			    progressDialog.dismiss();
		    }
		}
	}

	@Override
    public void onStop() {
           super.onStop();
	   	// Clears the result callback so replies arriving after the fragment stops are not
	   	// delivered to it.
	   	BatteryApplication.app.getControlManager().setResultCallback((ResultCallback) null);
	}

	@Override
	public final void onWifiResponse(String raw) {
		BatteryApplication.app.getControlManager().setWifiCallback((WifiCallback) null);
		if (getActivity() != null) {
		    if (!StringUtils.isEmpty(raw)) {
		    	if (raw.startsWith(TweakManager.getInstance().getIntervalCommand())) {
		    		CustomizeToast.makeText(getActivity(), 
		    				R.string.succes, Toast.LENGTH_SHORT, 
		    				R.drawable.dialog_ok_icon).show();
		    	} else {
		    		CustomizeToast.makeText(getActivity(), 
		    				R.string.failure, Toast.LENGTH_SHORT, 
		    				R.drawable.dialog_alert_icon).show();
		    	}
		    }
		    if (progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
			    progressDialog.dismiss();
		    }
		}
	}

	@Override
	public final void onWifiConnectionChanged(boolean isRoot) {
		if (isRoot) {
			if (BatteryApplication.app != null) {
				BatteryApplication.app.getControlManager().setWifiCallback(this);
				if (BatteryConstants.iconVisible) {
				    BatteryApplication.app.getControlManager().sendCommand( 
						 TweakManager.getInstance().getIntervalCommand() + " " + BatteryConstants.iconSize + "\r");
				} else {
					BatteryApplication.app.getControlManager().sendCommand( 
							TweakManager.getInstance().getIntervalCommand() + " " + 15 + "\r");
				}
			}
		} else {
			BatteryApplication.app.getControlManager().setWifiCallback((WifiCallback) null);
			if (progressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
    			progressDialog.dismiss();
    		}
		}
	}

	@Override
	public final void onIntervalChanged() {
		// Passes false so the toggle state is not re-persisted; the dialog path only needs the
		// command resent.
		syncWifiInterval(false);
	}

}
