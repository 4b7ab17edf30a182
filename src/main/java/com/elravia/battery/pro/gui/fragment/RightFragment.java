/*
 * Drives a sliding-menu panel of quick toggles and a brightness slider whose contents come from
 * the application's ordered settings list. onActivityCreated wires the views, theme colours and a
 * broadcast receiver, then starts updateTask on a background thread, while postQuickItemsRefresh
 * posts work back to the UI thread. populateSettingsList and refreshQuickItems rebuild the setting
 * rows and the quick cells, using the order each item is given and the RowHolder slots that click
 * handling later refreshes. Taps go through onClick to handleItemClick, which switches a system
 * setting by item type, logs an analytics event and redraws the cell with updateItemView.
 * Brightness changes from the buttons or slider are debounced through the handler, which runs this
 * fragment's run() to apply the percentage to the window and to BrightnessMode.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.SeekBarAnimation;
import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.base.ui.widgets.DiscreteSeekBar.OnProgressChangeListener;
import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.control.ActionCallback;
import com.elravia.battery.control.ActivityRegistry;
import com.elravia.battery.control.ChangeRegistry;
import com.elravia.battery.control.Marker;
import com.elravia.battery.control.StatusBarTinter;
import com.elravia.battery.control.ToggleCallback;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.modes.ActionListener;
import com.elravia.battery.modes.AirplaneMode;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.GpsMode;
import com.elravia.battery.modes.LockScreenMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.ScreenRotation;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes.SyncMode;
import com.elravia.battery.modes.TetherMode;
import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.LockScreenActivity;
import com.elravia.battery.pro.gui.QuickCustomizeActivity;
import com.elravia.battery.pro.gui.dialog.MasterVolumeDialog;
import com.elravia.battery.pro.gui.dialog.RingerModeDialog;
import com.elravia.battery.pro.gui.dialog.ScreenTimeoutDialog;
import com.elravia.battery.pro.gui.dialog.VolumeControlDialog;
import com.elravia.battery.pro.slidingui.SlidingMenuListener;
import com.elravia.battery.slider.RowHolder;
import com.elravia.battery.slider.SettingRow;
import com.common.analytics.Analytics;

import java.util.List;

/**
 * Implements several callback interfaces so one instance serves as click handler, seek-bar
 * listener, dialog dismiss listener, registry member, sliding-menu listener and the Runnable the
 * handler posts to apply brightness.
 */
public class RightFragment extends Fragment implements OnClickListener,
		OnProgressChangeListener, ActionListener, ActionCallback,
		ToggleCallback, Marker, SlidingMenuListener, Runnable {

	private static String TAG = "RightFragment";

	/**
	 * Brightness as a percentage in the seek bar's 0 to 100 range; set by the min and max buttons,
	 * the end of a slider drag and updateBrightnessUi, and read by run() when the posted task
	 * fires.
	 */
	private int brightness;
	private TextView brightnessText;
	private ImageView minButton;
	private ImageView maxButton;

	private Handler handler;

	// Slots
	RowHolder actionHolder;
	
	/**
	 * View id of the image in the cell holding the type 3 item, recorded by updateItemView so
	 * onAction can redraw that icon without looking the item up again.
	 */
	private int soundIconId;

	/**
	 * Limited to 0 to 100 in onActivityCreated, so its progress is the same percentage held in
	 * brightness.
	 */
	DiscreteSeekBar brightnessSeekBar;

	/**
	 * Default shared preferences of the activity's base context, read for the ThemeNewBackground
	 * and ListMode keys.
	 */
	private SharedPreferences preferences;

	/**
	 * Window attributes fetched on the first run() and reused afterwards; only screenBrightness is
	 * changed before they are written back.
	 */
	private WindowManager.LayoutParams layoutParams;
	
	/**
	 * Cell view ids indexed by item order, with -1 at index 0 so positions 1 to 15 line up with
	 * quickText1 to quickText15. updateItemView reads the text and image arrays at the same index,
	 * so all three arrays must keep the same length and order.
	 */
	private int[] quickTextIds = new int[] { -1, R.id.quickText1,
			R.id.quickText2, R.id.quickText3, R.id.quickText4, R.id.quickText5,
			R.id.quickText6, R.id.quickText7, R.id.quickText8, R.id.quickText9,
			R.id.quickText10, R.id.quickText11, R.id.quickText12,
			R.id.quickText13, R.id.quickText14, R.id.quickText15 };
	int[] quickImageIds = new int[] { -1, R.id.quickImage1, R.id.quickImage2,
			R.id.quickImage3, R.id.quickImage4, R.id.quickImage5,
			R.id.quickImage6, R.id.quickImage7, R.id.quickImage8,
			R.id.quickImage9, R.id.quickImage10, R.id.quickImage11,
			R.id.quickImage12, R.id.quickImage13, R.id.quickImage14,
			R.id.quickImage15 };
	
	/**
	 * onActivityCreated attaches click listeners from index 1 on, skipping the -1 entry;
	 * refreshQuickItems tags these layouts with their ModeItem so handleItemClick can read it
	 * back.
	 */
	int[] quickLayoutIds = new int[] { -1, R.id.quickLinearLayout1,
			R.id.quickLinearLayout2, R.id.quickLinearLayout3,
			R.id.quickLinearLayout4, R.id.quickLinearLayout5,
			R.id.quickLinearLayout6, R.id.quickLinearLayout7,
			R.id.quickLinearLayout8, R.id.quickLinearLayout9,
			R.id.quickLinearLayout10, R.id.quickLinearLayout11,
			R.id.quickLinearLayout12, R.id.quickLinearLayout13,
			R.id.quickLinearLayout14, R.id.quickLinearLayout15 };
	
	/**
	 * Built in onActivityCreated with the wifi, bluetooth, hotspot, GPS and sync actions that
	 * stateReceiver is registered for.
	 */
	private IntentFilter stateFilter;

	/**
	 * Creates the handler, receiver and refresh task up front so they exist before
	 * onActivityCreated registers or starts them; Handler() binds to the looper of the
	 * constructing thread, which is where posted brightness updates run.
	 */
	public RightFragment() {
		handler = new Handler();
		stateReceiver = new ConnectionStateReceiver(this);
		updateTask = new FragmentRefreshTask(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the panel's views are later found through getActivity()
		// rather than through this returned view.
		View v = inflater.inflate(R.layout.rightswitchlayout, null);

		return v;
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Only results for request code 1003, which every startActivityForResult call here uses,
		// or 66539 restyle the panel, and only while the activity is alive; the result code and
		// data are not examined.
		if (getActivity() != null && !getActivity().isFinishing()
				&& (requestCode == 1003 || requestCode == 66539)) {
			// Bar tinting needs API 19 or later and is done only while
			// BatteryConstants.chargeAlertSent is set; every colour here is chartColors indexed by
			// displayMode, so displayMode must be a valid index.
			if (BatteryConstants.chargeAlertSent) {
				if (android.os.Build.VERSION.SDK_INT >= 19) {
					StatusBarTinter systemBarTintManager = new StatusBarTinter(
							getActivity());
					systemBarTintManager.enableStatusBarTint();
					systemBarTintManager.enableNavigationBarTint();
					systemBarTintManager
							.setStatusBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
					systemBarTintManager
							.setNavigationBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
				}
			}
			
			// These lookups are null checked, so a layout lacking either toolbar is tolerated
			// here.
			Toolbar rightToolbar = (Toolbar) getActivity().findViewById(
					R.id.rightToolbar);
			if (rightToolbar != null) {
				rightToolbar
						.setBackgroundColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
			}

			Toolbar toolbar = (Toolbar) getActivity().findViewById(
					R.id.leftToolbar);
			if (toolbar != null) {
				toolbar.setBackgroundColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
			}
			
			((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(BatteryConstants.chartColors[BatteryConstants.displayMode]));
			
			// Re-applies the list or grid choice from BatteryConstants.animateEnabled, then starts
			// updateTask again on a new thread to refresh item states away from the UI thread.
			onChanged(BatteryConstants.animateEnabled);
			
			new Thread(updateTask).start();
		}
		
		// super runs for every result, including request codes this fragment does not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Wrapped because the receiver may not be registered or the activity may already be
		// detached; any exception is logged instead of thrown.
		try {
			getActivity().unregisterReceiver(stateReceiver);
		} catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
		}
	}

	/**
	 * Rebuilds the rows in settingsLinearLayout from the application's settings list and gives
	 * each item its list position as its order. Items before the first type 101 entry get a row
	 * unless they are type 100; that entry ends the walk, so later items keep their previous
	 * order. Example: types [1, 6, 100, 101, 2] give rows for 1 (slot 1) and 6 (slot 2), order 2
	 * for the type 100 item, and nothing for type 2.
	 */
	static void populateSettingsList(RightFragment fragment) {
		if (fragment.getActivity() == null || fragment.getActivity() != null
				&& fragment.getActivity().isFinishing()) {
			return;
		}
		// Existing rows are removed before the walk, so repeated calls rebuild the list instead of
		// appending to it.
		int size = BatteryApplication.app.getSettings().size();
		((LinearLayout) fragment.getActivity().findViewById(
				R.id.settingsLinearLayout)).removeAllViews();
		for (int i = 0; i < size; i++) {
			ModeItem item = (ModeItem) BatteryApplication.app.getSettings().get(i);
			// Items after the type 101 entry are not shown
			if (item.getType() == 101) {
				return;
			}
			item.setOrder(i);
			if (item.getType() != 100 && item.getType() != 101
					&& item.getType() != 100) {
				// Each row reports changes to this fragment, and known types are kept in fixed
				// RowHolder slots so handleItemClick and run() can refresh the matching row; types
				// not listed still get a row but no slot.
				SettingRow row = item.getHandler();
				row.setChangeListener(fragment);
				if (item.getType() == 1) {
					fragment.actionHolder.setSlot1(row);
				} else if (item.getType() == 13) {
					fragment.actionHolder.setSlot4(row);
				} else if (item.getType() == 6) {
					fragment.actionHolder.setSlot2(row);
				} else if (item.getType() == 9) {
					fragment.actionHolder.setSlot3(row);
				} else if (item.getType() == 5) {
					fragment.actionHolder.setSlot7(row);
				} else if (item.getType() == 2) {
					fragment.actionHolder.setSlot5(row);
				} else if (item.getType() == 12) {
					fragment.actionHolder.setSlot10(row);
				} else if (item.getType() == 14) {
					fragment.actionHolder.setSlot6(row);
				} else if (item.getType() == 3) {
					fragment.actionHolder.setSlot9(row);
				} else if (item.getType() == 10) {
					fragment.actionHolder.setSlot8(row);
				} else if (item.getType() == 4) {
					fragment.actionHolder.setSlot11(row);
				}
				// Rows are appended in list order, so the on-screen order follows the settings
				// order.
				View view = row.createView(BatteryApplication.app.getWindow(),
						fragment.getActivity().getLayoutInflater(), item,
						fragment.getActivity(), false, -14671840);
				((LinearLayout) fragment.getActivity().findViewById(
						R.id.settingsLinearLayout)).addView(view);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActivityRegistry.getInstance().register(this);
		ChangeRegistry.getInstance().register(this);

		// A fresh holder has empty slots until populateSettingsList fills them; until then the
		// getSlot null checks in handleItemClick and run() skip the row refresh.
		actionHolder = new RowHolder();

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());

		// ThemeNewBackground selects the colour index, defaulting to 0, and is stored in the
		// shared BatteryConstants.displayMode so the recolouring in onActivityResult uses the same
		// index.
		BatteryConstants.displayMode = preferences.getInt(
				"ThemeNewBackground", 0);
		// Unlike the lookups in onActivityResult this one is not null checked, so the hosting
		// layout must contain rightToolbar.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(
				R.id.rightToolbar);
		toolbar.setBackgroundColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);

		// The header is inflated separately and added to the toolbar; its separator returns the
		// sliding menu to the content and its customize icon opens the customize screen, both
		// through onClick.
		View toolbarView = getActivity().getLayoutInflater().inflate(
				R.layout.rightheaderlayout, null);
		toolbarView.findViewById(R.id.separatorLayout).setOnClickListener(this);
		toolbarView.findViewById(R.id.customizeImage).setOnClickListener(this);
		toolbar.addView(toolbarView);

		brightnessText = (TextView) getActivity().findViewById(
				R.id.brightnessView);
		minButton = (ImageView) getActivity().findViewById(R.id.min_button);
		minButton.setOnClickListener(this);
		maxButton = (ImageView) getActivity().findViewById(R.id.max_button);
		maxButton.setOnClickListener(this);
		brightnessSeekBar = (DiscreteSeekBar) getActivity().findViewById(
				R.id.brightnessSeekBar);
		// The fixed 0 to 100 range lets progress be used directly as a percentage everywhere in
		// this class.
		brightnessSeekBar.setOnTouchListener(new ParentTouchListener(this));
		brightnessSeekBar.setMax(100);
		brightnessSeekBar.setOnProgressChangeListener(this);
		
		BatteryConstants.displayMode = preferences.getInt(
				"ThemeNewBackground", 0);
		// ListMode defaults to true, which shows the list view; false shows the grid, as applied
		// by onChanged.
		BatteryConstants.animateEnabled = preferences.getBoolean(
				"ListMode", true);
		onChanged(BatteryConstants.animateEnabled);
		
		// Index 0 is the -1 placeholder and is skipped; each of the 15 layouts must exist in the
		// activity or this call throws.
		for (int i = 1; i < quickLayoutIds.length; i++) {
			getActivity().findViewById(quickLayoutIds[i]).setOnClickListener(this);
		}
		
		checkActivityState();
		// The first refresh runs on a new background thread; view work reached from there has to
		// go back to the UI thread, as postQuickItemsRefresh does.
		new Thread(updateTask).start();
		stateFilter = new IntentFilter();
		stateFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		stateFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		stateFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		stateFilter.addAction("android.intent.action.UPDATE_GPS");
		stateFilter.addAction("android.intent.action.UPDATE_SYNC");
		BatteryApplication.app.getSlidingMenu().addMenuListener(this);
		// A failed registration is logged rather than thrown, and the unregister in onDestroy
		// tolerates the receiver being absent.
		try {
			getActivity().registerReceiver(stateReceiver, stateFilter);
		} catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
		}
	}

	/**
	 * Runs a FragmentRefreshRunnable on the UI thread, but only while the activity is attached and
	 * not finishing, which makes it callable from background threads.
	 */
	static void postQuickItemsRefresh(RightFragment fragment) {
		if (fragment.getActivity() != null
				&& !fragment.getActivity().isFinishing()) {
			fragment.getActivity().runOnUiThread(new FragmentRefreshRunnable(fragment));
		}
	}

	@Override
	public final void perform() {
		checkActivityState();
		new Thread(updateTask).start();
	}

	/**
	 * Shows the quick cells before the first type 101 entry, hides the rest, then tags each
	 * remaining cell with its item and redraws it. INVISIBLE keeps the hidden cells' space in the
	 * grid, unlike GONE.
	 */
	static void refreshQuickItems(RightFragment fragment) {
		if (fragment.getActivity() == null || fragment.getActivity() != null
				&& fragment.getActivity().isFinishing()) {
			return;
		}
		int size = BatteryApplication.app.getSettings().size();
		// Position of the type 101 entry; quick items from there on are hidden
		int separatorIndex = 0;
		// Finds the first type 101 entry; with none, the index falls back to 0, which hides every
		// cell. Example: types [1, 6, 101, 2] give index 2, so positions 0 and 1 stay visible and
		// 2 and 3 become invisible.
		while (true) {
			if (separatorIndex >= size) {
				separatorIndex = 0;
				break;
			}
			if (((ModeItem) BatteryApplication.app.getSettings().get(
					separatorIndex)).getType() == 101) {
				break;
			}
			separatorIndex++;
		}
		for (int i = 0; i < size; i++) {
			ModeItem item = (ModeItem) BatteryApplication.app.getSettings().get(i);
			View view = fragment.getActivity().findViewById(
					fragment.quickLayoutIds[i]);
			if (separatorIndex <= i) {
				if (view != null) {
					view.setVisibility(View.INVISIBLE);
				}
			} else if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
			// Type 100 and 101 entries are not drawn as quick items, the loop stops after position
			// 14, and each cell is found by the item's order, which populateSettingsList sets from
			// the list position.
			if (item.getType() != 101 && item.getType() != 100) {
				if (i > 14) {
					break;
				}
				fragment.getActivity()
						.findViewById(fragment.quickLayoutIds[item.getOrder()])
						.setTag(item);
				fragment.updateItemView(item);
			}
		}
		// Brightness is refreshed at the end of every call, whether or not any quick item changed.
		fragment.updateBrightnessUi();
	}

	/**
	 * Reads the system brightness and converts it to a percentage for the seek bar; in auto mode
	 * the slider and both buttons are disabled and the label shows the auto text instead of a
	 * number.
	 */
	final void updateBrightnessUi() {
		int brightnessValue = BrightnessMode.getInstance().getBrightness();
		brightness = BrightnessMode.getInstance().brightnessToPercent(brightnessValue);
		brightnessSeekBar.setProgress(brightness);
		if (BrightnessMode.getInstance().isAutoBrightness()) {
			brightnessSeekBar.setEnabled(false);
			maxButton.setEnabled(false);
			minButton.setEnabled(false);
			brightnessText.setText(R.string.auto_brightness);
		} else {
			brightnessSeekBar.setEnabled(true);
			minButton.setEnabled(true);
			maxButton.setEnabled(true);
			brightnessText.setText(brightness + "%");
		}
	}

	/**
	 * Redraws one quick cell from the live state of its setting: always the title, then the icon
	 * chosen by type. Items with order 15 or more have no cell and are ignored. A state value
	 * outside both lists of a branch leaves the previous image in place.
	 */
	void updateItemView(ModeItem item) {
		if (getActivity() == null) {
			return;
		}
		if (item.getOrder() >= 15) {
			return;
		}
		((TextView) getActivity().findViewById(quickTextIds[item.getOrder()])).setText(item.getTitle());
		if (item.getType() == 1) {
			int state = WifiMode.getInstance().getWifiState();
			if (state == 0 || state == 4 || state == 1) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
			} else if (state == 2 || state == 3) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconPressed());
			}
		} else if (item.getType() == 6) {
			int state = BluetoothMode.getInstance().getState();
			if (state == -1 || state == 0 || state == 3 || state == 10
					|| state == 13) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
			} else if (state == 1 || state == 2 || state == 12 || state == 11) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconPressed());
			}
		} else if (item.getType() == 5) {
			if (AirplaneMode.getInstance().isAirplaneModeOn()) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconPressed());
			} else {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
			}
		} else if (item.getType() == 9) {
			// With background data off, the sync icon is drawn as off whatever the sync flag says.
			if (!SyncMode.getInstance().isBackgroundDataEnabled()) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
				return;
			}
			if (SyncMode.getInstance().isSyncEnabled()) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconPressed());
			} else {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
			}
		} else if (item.getType() == 13) {
			int state = TetherMode.getInstance().getTetherState();
			if (state == 1 || state == 0 || state == 4 || state == 11
					|| state == 10 || state == 14) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
			} else if (state == 3 || state == 2 || state == 13 || state == 12) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconPressed());
			}
		} else if (item.getType() == 2) {
			if (GpsMode.getInstance().isGpsEnabled()) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconPressed());
			} else {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
			}
		} else if (item.getType() == 14) {
			if (MobileDataMode.getInstance().getMobileDataState()) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconPressed());
			} else {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
			}
		} else if (item.getType() == 7) {
			((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
					.setImageResource(item.getIconPressed());
		} else if (item.getType() == 8) {
			((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
					.setImageResource(item.getIconPressed());
		} else if (item.getType() == 3) {
			// Remembers which image shows the ringer state so onAction can update it later.
			soundIconId = quickImageIds[item.getOrder()];
			int ringerMode = SoundMode.getInstance().getRingerMode();
			int vibrateSetting = SoundMode.getInstance().getVibrateSetting();
			// Silent shows ic_silent; normal shows ic_vibro_sound when the vibrate setting is on
			// and ic_sound otherwise; any other ringer mode falls through to ic_vibro.
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(R.drawable.ic_silent);
			} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				if (vibrateSetting == AudioManager.VIBRATE_SETTING_ON) {
					((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
							.setImageResource(R.drawable.ic_vibro_sound);
				} else {
					((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
							.setImageResource(R.drawable.ic_sound);
				}
			} else {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(R.drawable.ic_vibro);
			}
		} else if (item.getType() == 4) {
			// The brightness cell swaps both icon and label, replacing the title set at the top of
			// this method.
			if (BrightnessMode.getInstance().isAutoBrightness()) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(R.drawable.ic_brightness_auto);
				((TextView) getActivity().findViewById(quickTextIds[item.getOrder()])).setText(R.string.auto_brightness);
			} else {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
				((TextView) getActivity().findViewById(quickTextIds[item.getOrder()])).setText(R.string.brightness);
			}
		} else if (item.getType() == 12) {
			((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
					.setImageResource(item.getIconPressed());
		} else if (item.getType() == 10) {
			if (ScreenRotation.getInstance().isAutoRotateEnabled()) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconPressed());
			} else {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
			}
		} else if (item.getType() == 11) {
			// The lock item is drawn pressed only when device admin is active, the same condition
			// under which handleItemClick locks directly.
			if (LockScreenMode.getInstance(
					getActivity().getBaseContext()).isAdminActive()) {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconPressed());
			} else {
				((ImageView) getActivity().findViewById(quickImageIds[item.getOrder()]))
						.setImageResource(item.getIconNormal());
			}
		}
	}

	private void checkActivityState() {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
	}

	/**
	 * Turns auto-brightness off before a manual level is applied; it writes to BrightnessMode only
	 * when auto mode is currently on.
	 */
	private static void disableAutoBrightness() {
		if (BrightnessMode.getInstance().isAutoBrightness()) {
			BrightnessMode.getInstance().setAutoBrightness(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Request code 1003 makes the return from the customize screen trigger the restyle in
		// onActivityResult.
		if (v.getId() == R.id.customizeImage) {
			startActivityForResult(new Intent(getActivity()
					.getBaseContext(), QuickCustomizeActivity.class),
					1003);
		} else if (v.getId() == R.id.max_button) {
			disableAutoBrightness();
			brightnessSeekBar.setProgress(100);
			brightness = 100;
			// Removing any pending post first means quick repeated taps end in a single apply of
			// the latest value, 45 ms after the last tap.
			handler.removeCallbacks(this);
			handler.postAtTime(this, SystemClock.uptimeMillis() + 45L);
			brightnessText.setText(brightness + "%");
		} else if (v.getId() == R.id.min_button) {
			disableAutoBrightness();
			brightnessSeekBar.setProgress(0);
			brightness = 0;
			handler.removeCallbacks(this);
			handler.postAtTime(this, SystemClock.uptimeMillis() + 45L);
			brightnessText.setText(brightness + "%");
		} else if (v.getId() == R.id.quickLinearLayout1 || v.getId() == R.id.quickLinearLayout2 || v.getId() == R.id.quickLinearLayout3
				|| v.getId() == R.id.quickLinearLayout4 || v.getId() == R.id.quickLinearLayout5 || v.getId() == R.id.quickLinearLayout6
				|| v.getId() == R.id.quickLinearLayout7 || v.getId() == R.id.quickLinearLayout8 || v.getId() == R.id.quickLinearLayout9
				|| v.getId() == R.id.quickLinearLayout10 || v.getId() == R.id.quickLinearLayout11 || v.getId() == R.id.quickLinearLayout12
				|| v.getId() == R.id.quickLinearLayout13 || v.getId() == R.id.quickLinearLayout14 || v.getId() == R.id.quickLinearLayout15) {
			// Any of the 15 quick layouts goes to handleItemClick, which reads the ModeItem from
			// the view tag.
			handleItemClick(v);
		} else if (v.getId() == R.id.separatorLayout) {
			// The header separator returns the sliding menu to the content, provided the
			// application instance exists.
			if (BatteryApplication.app != null) {
				BatteryApplication.app.getSlidingMenu().showContent(true);
			}
		}
	}

	/**
	 * Acts on the tapped cell's item by type, then refreshes the matching settings row through its
	 * RowHolder slot if one was filled, logs an analytics event and finally redraws the cell.
	 * Cells without a tag are ignored.
	 */
	private void handleItemClick(View v) {
		ModeItem item = (ModeItem) v.getTag();
		if (item == null) {
			return;
		}
		if (item.getType() == 1) {
			int state = WifiMode.getInstance().getWifiState();
			// States 0 and 1 switch wifi on, 2 and 3 switch it off, and 4 only shows an error
			// toast; a SecurityException gets its own permission message, and any other failure a
			// generic one.
			if (state == 0 || state == 1) {
				try {
					WifiMode.getInstance().setWifiEnabled(true);
				} catch (SecurityException ex) {
					CustomizeToast.makeText(
							getActivity().getBaseContext(),
							R.string.wifi_switch_permission,
							Toast.LENGTH_LONG, R.drawable.dialog_error_icon).show();
				} catch (Exception ex) {
					CustomizeToast.makeText(
							getActivity().getBaseContext(),
							R.string.switch_wifi_error, Toast.LENGTH_LONG,
							R.drawable.dialog_error_icon).show();
				}
			} else if (state == 2 || state == 3) {
				try {
					WifiMode.getInstance().setWifiEnabled(false);
				} catch (SecurityException ex) {
					
					CustomizeToast.makeText(
							getActivity().getBaseContext(),
							R.string.wifi_switch_permission,
							Toast.LENGTH_LONG, R.drawable.dialog_error_icon).show();
				} catch (Exception ex) {
					CustomizeToast.makeText(
							getActivity().getBaseContext(),
							R.string.switch_wifi_error, Toast.LENGTH_LONG,
							R.drawable.dialog_error_icon).show();
				}
			} else if (state == 4) {
				CustomizeToast.makeText(
						getActivity().getBaseContext(),
						R.string.wifi_error_info, Toast.LENGTH_LONG,
						R.drawable.dialog_error_icon).show();
			}
			if (actionHolder.getSlot1() != null) {
				actionHolder.getSlot1().refresh();
			}
			Analytics.getInstance().logEvent("EventBatteryWifi");
		} else if (item.getType() == 6) {
			int state = BluetoothMode.getInstance().getState();
			// Uses the same state lists as the bluetooth icon: the normal-icon states request on,
			// the pressed-icon states request off, and any other state only refreshes.
			if (state == -1 || state == 0 || state == 3 || state == 10
					|| state == 13) {
				try {
					BluetoothMode.getInstance().setEnabled(true, false);
				} catch (SecurityException ex) {
					CustomizeToast.makeText(getActivity().getBaseContext(),
							R.string.bluetooth_switch_permission,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
				} catch (Exception ex) {
					CustomizeToast.makeText(getActivity().getBaseContext(),
							R.string.switch_bluetooth_error,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
				}
			} else if (state == 1 || state == 2 || state == 12 || state == 11) {
				try {
					BluetoothMode.getInstance().setEnabled(false, false);
				} catch (SecurityException ex) {
					CustomizeToast.makeText(getActivity().getBaseContext(),
							R.string.bluetooth_switch_permission,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
				} catch (Exception ex) {
					CustomizeToast.makeText(getActivity().getBaseContext(),
							R.string.switch_bluetooth_error,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
				}
			}
			if (actionHolder.getSlot2() != null) {
				actionHolder.getSlot2().refresh();
			}
			Analytics.getInstance().logEvent("EventBatteryBluetooth");
		} else if (item.getType() == 5) {
			// From API 17 this opens the first activity from the item's intent list that starts,
			// with request code 1003 so the panel restyles on return; older versions toggle
			// airplane mode directly.
			if (android.os.Build.VERSION.SDK_INT >= 17) {
				Context context = getActivity().getBaseContext();
				ItemGroup group = item.createView(false);
				for (int i = 0, n = group.getItems().size(); i < n; ++i) {
					try {
						Intent intent = (Intent) group.getItems().get(i);
						startActivityForResult(intent, 1003);
						break;
					} catch (Exception ex) {
						// A failed launch moves on to the next intent; only a failure on the last
						// one is logged.
						if (i + 1 == n) {
							Log.e(TAG, "cannot launch activity", ex);
						}
					}
				}
			} else {
				AirplaneMode.getInstance().toggleAirplaneMode();
			}
			if (actionHolder.getSlot7() != null) {
				actionHolder.getSlot7().refresh();
			}
			Analytics.getInstance().logEvent("EventBatteryAirplahe");
		} else if (item.getType() == 9) {
			// Looks for receivers of the sync intent, and the exported flag of the last non-null
			// one decides allowChangeSetting. Sync is toggled directly when that flag is set or
			// background data is on; otherwise, and when no receivers exist, the item's settings
			// screen is opened.
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> receivers = pm.queryBroadcastReceivers(
					SyncMode.getInstance().createSyncIntent(), 0);
			if (receivers != null && !receivers.isEmpty()) {
				boolean allowChangeSetting = false;
				for (ResolveInfo info : receivers) {
					if (info != null) {
						allowChangeSetting = ((info.activityInfo == null) ? false
								: info.activityInfo.exported);
					}
				}
				if (allowChangeSetting) {
					SyncMode.getInstance().toggleSync();
				} else if (!allowChangeSetting
						&& SyncMode.getInstance().isBackgroundDataEnabled()) {
					SyncMode.getInstance().toggleSync();
				} else {
					startItemIntentFallback(item);
				}
			} else {
				startItemIntentFallback(item);
			}
			if (actionHolder.getSlot3() != null) {
				actionHolder.getSlot3().refresh();
			}
			Analytics.getInstance().logEvent("EventBatteryAutoSync");
		} else if (item.getType() == 13) {
			int state = TetherMode.getInstance().getTetherState();
			if (state == 1 || state == 0 || state == 4 || state == 11
					|| state == 10 || state == 14) {
				TetherMode.getInstance().setTetherEnabled(true);
			} else if (state == 3 || state == 2 || state == 13 || state == 12) {
				TetherMode.getInstance().setTetherEnabled(false);
			}
			if (actionHolder.getSlot4() != null) {
				actionHolder.getSlot4().refresh();
			}
			Analytics.getInstance().logEvent("EventBatteryWifiHotspot");
		} else if (item.getType() == 2) {
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> receivers = pm.queryBroadcastReceivers(
					GpsMode.getInstance().createSettingsIntent(), 0);
			if (receivers != null && !receivers.isEmpty()) {
				boolean allowChangeSetting = false;
				for (ResolveInfo info : receivers) {
					if (info != null) {
						allowChangeSetting = ((info.activityInfo == null) ? false
								: info.activityInfo.exported);
					}
				}
				// GPS goes through requestUpdate only below API 11 with an exported receiver;
				// every other case opens the item's settings screen.
				int apiLevel = android.os.Build.VERSION.SDK_INT;
				if (allowChangeSetting && apiLevel < 11) {
					if (GpsMode.getInstance().isGpsEnabled()) {
						GpsMode.getInstance().requestUpdate();
					} else {
						GpsMode.getInstance().requestUpdate();
					}
				} else {
					startItemIntent(item);
				}
			} else {
				startItemIntent(item);
			}
			if (actionHolder.getSlot5() != null) {
				actionHolder.getSlot5().refresh();
			}
			Analytics.getInstance().logEvent("EventBatteryGPS");
		} else if (item.getType() == 14) {
			// From API 11, a SIM state of absent or unknown shows a toast and returns early, which
			// also skips the final updateItemView.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				TelephonyManager tm = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT
						|| tm.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
					CustomizeToast.makeText(getActivity().getBaseContext(),
							R.string.unable_to_open_the_mobile_data_interface,
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
					return;
				}
			}

			if (MobileDataMode.getInstance().getMobileDataState()) {
				MobileDataMode.getInstance().setMobileData(true);
			} else {
				MobileDataMode.getInstance().setMobileData(false);
			}
			if (actionHolder.getSlot6() != null) {
				actionHolder.getSlot6().refresh();
			}
			Analytics.getInstance().logEvent("EventBatteryMobileData");
		} else if (item.getType() == 7) {
			ScreenTimeoutDialog dlg = new ScreenTimeoutDialog(getActivity());
			// The dialog is shown only while the activity is not finishing.
			if (!dlg.isShowing() && !getActivity().isFinishing())
				dlg.show();
			Analytics.getInstance().logEvent("EventBatteryScreenTimeout");
		} else if (item.getType() == 8) {
			VolumeControlDialog dlg = new VolumeControlDialog(getActivity());
			if (!dlg.isShowing() && !getActivity().isFinishing())
				dlg.show();
			Analytics.getInstance().logEvent("EventBatteryScreenTimeout");
		} else if (item.getType() == 3) {
			// The ringer dialog gets the slot 9 row as its apply listener when present, and this
			// fragment, whose onAction redraws the sound icon, as its dismiss listener.
			RingerModeDialog dlg = new RingerModeDialog(getActivity());
			if (actionHolder.getSlot9() != null) {
				dlg.setApplyListener(actionHolder.getSlot9());
			}
			dlg.setDismissListener(this);
			if (!dlg.isShowing() && !getActivity().isFinishing())
				dlg.show();
			Analytics.getInstance().logEvent("EventBatteryScreenTimeout");
		} else if (item.getType() == 4) {
			// Flips auto-brightness, then updateBrightnessUi at once enables or disables the
			// slider and buttons to match.
			if (BrightnessMode.getInstance().isAutoBrightness()) {
				BrightnessMode.getInstance().setAutoBrightness(false);
			} else {
				BrightnessMode.getInstance().setAutoBrightness(true);
			}
			updateBrightnessUi();
			if (actionHolder.getSlot11() != null) {
				actionHolder.getSlot11().refresh();
			}
			Analytics.getInstance().logEvent("EventBatteryBrightness");
		} else if (item.getType() == 12) {
			MasterVolumeDialog dialog = new MasterVolumeDialog(getActivity());
			if (actionHolder.getSlot10() != null) {
				dialog.setCallback(actionHolder.getSlot10());
			}
			if (!dialog.isShowing() && !getActivity().isFinishing()) {
				dialog.show();
			}
			Analytics.getInstance().logEvent("EventBatteryMasterVolume");
		} else if (item.getType() == 10) {
			if (ScreenRotation.getInstance().isAutoRotateEnabled()) {
				ScreenRotation.getInstance().setAutoRotateEnabled(false);
			} else {
				ScreenRotation.getInstance().setAutoRotateEnabled(true);
			}
			if (actionHolder.getSlot8() != null) {
				actionHolder.getSlot8().refresh();
			}
			Analytics.getInstance().logEvent("EventBatteryAutoRotate");
		} else if (item.getType() == 11) {
			// With device admin active the screen locks at once; otherwise LockScreenActivity is
			// started in a new task.
			if (LockScreenMode.getInstance(
					getActivity().getBaseContext()).isAdminActive()) {
				LockScreenMode.getInstance(
						getActivity().getBaseContext()).lockScreen();
			} else {
				Intent intent = new Intent(getActivity()
						.getBaseContext(), LockScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			}
		}
		// Redraws the cell from the state read right after the action.
		updateItemView(item);
	}

	/**
	 * Starts the first intent in the item's group that launches without an exception, using
	 * request code 1003 so onActivityResult restyles the panel on return; only a failure on the
	 * last intent is logged, and an empty group starts nothing.
	 */
	private void startItemIntent(ModeItem item) {
		Context context = getActivity().getBaseContext();
		ItemGroup group = item.createView(false);
		for (int i = 0, n = group.getItems().size(); i < n; ++i) {
			try {
				Intent intent = (Intent) group.getItems().get(i);
				startActivityForResult(intent, 1003);
				break;
			} catch (Exception ex) {
				if (i + 1 == n) {
					Log.e(TAG, "cannot launch activity", ex);
				}
			}
		}
	}

	/**
	 * Same first-working-intent loop as startItemIntent, used by the sync branch of
	 * handleItemClick.
	 */
	private void startItemIntentFallback(ModeItem item) {
		Context context = getActivity().getBaseContext();
		ItemGroup group = item.createView(false);
		for (int i = 0, n = group.getItems().size(); i < n; ++i) {
			try {
				Intent intent = (Intent) group.getItems().get(i);
				startActivityForResult(intent, 1003);
				break;
			} catch (Exception ex) {
				if (i + 1 == n) {
					Log.e(TAG, "cannot launch activity", ex);
				}
			}
		}
	}

	/**
	 * Applies the pending brightness percentage on the handler's thread: converts it to a system
	 * value, sets the window's screenBrightness to that value over brightnessCeiling, stores it
	 * through BrightnessMode and refreshes the slot 11 row. The float cast matters because integer
	 * division would give 0 for every value below the ceiling; for a ceiling of 200, a value of 50
	 * gives 0.25.
	 */
	@Override
	public void run() {
		int brightnessValue = BrightnessMode.getInstance().percentToBrightness(
				brightness);
		WindowManager.LayoutParams params = layoutParams;
		int max = BrightnessMode.brightnessCeiling;

		// The window attributes are fetched only on the first run and cached in layoutParams.
		if (params == null) {
			params = BatteryApplication.app.getWindow().getAttributes();
			layoutParams = params;
		}
		params.screenBrightness = (float) brightnessValue / max;
		BatteryApplication.app.getWindow().setAttributes(params);
		BrightnessMode.getInstance().setBrightness(brightnessValue);

		if (actionHolder.getSlot11() != null) {
			actionHolder.getSlot11().refresh();
		}
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags update the label here; nothing is applied to the screen until the drag
		// ends in onStopProgressTouch.
		if (fromUser) {
			setBrightnessText(seekBar.getProgress());
		}
	}

	@Override
	public void onStartProgressTouch(DiscreteSeekBar seekBar) {
		// Starts a rotate animation on both buttons for the length of the drag and shows the
		// starting percentage.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		maxButton.startAnimation(AnimationUtils.loadAnimation(getActivity()
				.getBaseContext(), R.anim.roratebrightness));
		minButton.startAnimation(AnimationUtils.loadAnimation(getActivity()
				.getBaseContext(), R.anim.roratebrightness));
		setBrightnessText(seekBar.getProgress());
	}

	@Override
	public void onStopProgressTouch(DiscreteSeekBar seekBar) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// At the end of a drag auto mode is switched off, the final progress becomes brightness,
		// run() is posted 45 ms later with any earlier post removed, and the button animations
		// started on touch are cleared.
		disableAutoBrightness();
		brightness = seekBar.getProgress();
		handler.removeCallbacks(this);
		handler.postAtTime(this, SystemClock.uptimeMillis() + 45L);
		brightnessText.setText(brightness + "%");
		maxButton.clearAnimation();
		minButton.clearAnimation();
	}

	/**
	 * The parameter shadows the field, so this only changes the label and never the stored
	 * brightness.
	 */
	private void setBrightnessText(int brightness) {
		brightnessText.setText(String.valueOf(brightness) + "%");
	}
	
	@Override
	public final void onAction() {
		// Reads the ringer state again and redraws the image recorded in soundIconId with the same
		// rules as updateItemView, so a type 3 cell must have been drawn first.
		int ringerMode = SoundMode.getInstance().getRingerMode();
		int vibrateSetting = SoundMode.getInstance().getVibrateSetting();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			((ImageView) getActivity().findViewById(soundIconId))
					.setImageResource(R.drawable.ic_silent);
		} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			if (vibrateSetting == AudioManager.VIBRATE_SETTING_ON) {
				((ImageView) getActivity().findViewById(soundIconId))
						.setImageResource(R.drawable.ic_vibro_sound);
			} else {
				((ImageView) getActivity().findViewById(soundIconId))
						.setImageResource(R.drawable.ic_sound);
			}
		} else {
			((ImageView) getActivity().findViewById(soundIconId))
					.setImageResource(R.drawable.ic_vibro);
		}
	}
	
	@Override
	public final void onChanged(boolean animatingMode) {
		if (getActivity() == null || getActivity() != null
				&& getActivity().isFinishing()) {
			return;
		}
		// true shows the list scroll view and hides the grid, false does the reverse; GONE removes
		// the hidden one from layout entirely.
		if (animatingMode) {
			getActivity().findViewById(R.id.listScrollView)
					.setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.gridLayout).setVisibility(
					View.GONE);
		} else {
			getActivity().findViewById(R.id.listScrollView).setVisibility(
					View.GONE);
			getActivity().findViewById(R.id.gridLayout).setVisibility(
					View.VISIBLE);
		}
	}
	
	@Override
	public final void onMenuOpened() {
		if (getActivity() == null || getActivity() != null
				&& getActivity().isFinishing()) {
			return;
		}
		// Runs only when the grid is showing: starts a WaveAnimationRunnable on a new thread,
		// fades in the brightness area, animates the slider from 0 up to the current percentage
		// over 400 ms and scales both buttons. The local brightness shadows the field and leaves
		// it unchanged.
		if (getActivity().findViewById(R.id.gridLayout).getVisibility() == View.VISIBLE) {
			new Thread(new WaveAnimationRunnable(this)).start();
			int brightnessValue = BrightnessMode.getInstance().getBrightness();
			int brightness = BrightnessMode.getInstance().brightnessToPercent(brightnessValue);
			getActivity()
					.findViewById(R.id.brightnessLayout)
					.startAnimation(
							AnimationUtils.loadAnimation(getActivity()
									.getBaseContext(), R.anim.seekbaralpha));
			SeekBarAnimation anim = new SeekBarAnimation(brightnessSeekBar,
					0, brightness);
			anim.setDuration(400L);
			brightnessSeekBar.startAnimation(anim);
			minButton.startAnimation(AnimationUtils.loadAnimation(getActivity()
					.getBaseContext(), R.anim.wave_scale));
			maxButton.startAnimation(AnimationUtils.loadAnimation(getActivity()
					.getBaseContext(), R.anim.wave_scale));
		}
	}

	Handler updateHandler = new WaveAnimationHandler(this);

	/**
	 * Created in the constructor, registered with stateFilter in onActivityCreated and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver stateReceiver;

	/**
	 * Created in the constructor and started on a new Thread by onActivityCreated, perform and
	 * onActivityResult, so the same Runnable instance may run on several threads at once.
	 */
	private Runnable updateTask;
}
