/*
 * Draws a home-screen widget of quick-setting cells and reacts to taps on them and to system state
 * broadcasts. loadItems builds a sorted list of items from the type ids in BatteryApplication.IDS
 * and their saved cell positions. updateAllItems and updateItemView then write titles, click
 * broadcasts and on/off icons into one shared static RemoteViews, which updateWidget or
 * pushRemoteViews sends to every widget instance. A tap returns to onReceive as a widget action
 * broadcast carrying the item type and cell index; toggleItem changes the setting or opens a
 * dialog or settings screen, then rebuilds every widget. State-change broadcasts redraw only the
 * affected cell, and first rebuild the whole view if the static RemoteViews was lost. Because the
 * static fields are shared, loadItems must run before updateAllItems, and remoteViews must exist
 * before any updateItemView call.
 */
package com.elravia.battery.pro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.modes.AirplaneMode;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.GpsMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.ScreenRotation;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes.SyncMode;
import com.elravia.battery.modes.TetherMode;
import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.item.ModeItemComparator;
import com.elravia.battery.item.ModeItemFactory;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.WidgetActivity;
import com.elravia.battery.pro.gui.dialog.ScreenTimeoutDialog;
import com.elravia.battery.pro.gui.dialog.VolumeControlDialog;
import com.elravia.battery.pro.gui.dialog.BrightnessDialog;
import com.elravia.battery.pro.gui.dialog.MasterVolumeDialog;
import com.elravia.battery.pro.gui.dialog.RingerModeDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatteryAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Image, layout and text ids for the nine cells, parallel across the three arrays; slot 0
	 * holds -1 so an item's order 1..9 indexes its cell directly.
	 */
	private static int[] imageIds = new int[] { -1, R.id.quickImage1,
			R.id.quickImage2, R.id.quickImage3, R.id.quickImage4,
			R.id.quickImage5, R.id.quickImage6, R.id.quickImage7,
			R.id.quickImage8, R.id.quickImage9 };

	private static int[] linearLayoutIds = new int[] { -1,
			R.id.quickLinearLayout1, R.id.quickLinearLayout2,
			R.id.quickLinearLayout3, R.id.quickLinearLayout4,
			R.id.quickLinearLayout5, R.id.quickLinearLayout6,
			R.id.quickLinearLayout7, R.id.quickLinearLayout8,
			R.id.quickLinearLayout9 };

	private static int[] textIds = new int[] { -1, R.id.quickText1,
			R.id.quickText2, R.id.quickText3, R.id.quickText4, R.id.quickText5,
			R.id.quickText6, R.id.quickText7, R.id.quickText8, R.id.quickText9 };
	
	/**
	 * Shared by every widget instance and every call. It is null in a fresh process, which each
	 * onReceive branch checks before drawing into it.
	 */
	private static RemoteViews remoteViews;

	/**
	 * Refilled by loadItems and sorted with ModeItemComparator; updateAllItems walks it in that
	 * order.
	 */
	private static ArrayList<ModeItem> widgetItems = new ArrayList<ModeItem>();
	private static SharedPreferences prefs = null;
	/**
	 * Display height in pixels, captured by loadItems and read by updateAllItems to decide whether
	 * the last row is hidden.
	 */
	private static int screenHeight;

	private static AppWidgetManager appWidgetManager;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	/**
	 * Draws the items in list order until the end marker 101 or the eleventh entry is reached,
	 * skipping group labels.
	 */
	private static void updateAllItems(Context context) {
		int mode = -1;
		int size = widgetItems.size();
		for (int i = 0; i < size; i++) {
			ModeItem item = widgetItems.get(i);
			mode = item.getType();
			// 101 ends the list, 100 is a group label without a widget cell
			if (mode == 101) {
				break;
			}
			if (mode == 100) {
				continue;
			}
			// Reaching index 10 ends the walk. On a screen at most 480 px tall the last row is
			// also hidden; for example, a 480-pixel screen with 12 listed items hides it, while a
			// list that ends earlier never gets here.
			if (i == 10) {
				if (screenHeight <= 480) {
					remoteViews.setViewVisibility(R.id.lastRowLinearLayout,
							View.GONE);
				}
				break;
			}
			updateItemView(item, context);
		}
	}

	private static void updateItemView(ModeItem item, Context context) {
		// Orders of 10 or more have no cell in the id arrays, so such items are left undrawn.
		if (item.getOrder() >= textIds.length) {
			return;
		}
		int mode = item.getType();

		remoteViews.setTextViewText(textIds[item.getOrder()], item.getTitle());

		// The type and order ride in the broadcast so onReceive can rebuild the same item when the
		// cell is tapped.
		Intent startBcast = new Intent(
				"android.intent.action.BATTERY_WIDGET_ACTION");
		startBcast.putExtra("android.intent.extra.EXTRA_TYPE", item.getType());
		startBcast.putExtra("android.intent.extra.EXTRA_INDEX", item.getOrder());

		// Each cell gets its own request code, for example order 3 gives 1003. Without this, cells
		// would share one PendingIntent and FLAG_UPDATE_CURRENT would overwrite the extras of the
		// others.
		PendingIntent startPendingIntent = PendingIntent.getBroadcast(
				context, item.getOrder() + 1000, startBcast,
				PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(
				linearLayoutIds[item.getOrder()], startPendingIntent);

		// The pressed icon marks a setting as on and the normal icon marks it as off; each branch
		// below maps one service's state onto that choice.
		if (mode == 1) {
			int wifiStatus = WifiMode.getInstance().getWifiState();
			if (wifiStatus == WifiManager.WIFI_STATE_UNKNOWN
					|| wifiStatus == WifiManager.WIFI_STATE_DISABLING
					|| wifiStatus == WifiManager.WIFI_STATE_DISABLED) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconNormal());
			} else if (wifiStatus == WifiManager.WIFI_STATE_ENABLED
					|| wifiStatus == WifiManager.WIFI_STATE_ENABLING) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconPressed());
			}
		} else if (mode == 6) {
			int bluetoothState = BluetoothMode.getInstance().getState();
			// A state of -1 is treated the same as the off and disconnect states.
			if (bluetoothState == -1
					|| bluetoothState == BluetoothAdapter.STATE_DISCONNECTED
					|| bluetoothState == BluetoothAdapter.STATE_DISCONNECTING
					|| bluetoothState == BluetoothAdapter.STATE_OFF
					|| bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconNormal());
			} else if (bluetoothState == BluetoothAdapter.STATE_CONNECTING
					|| bluetoothState == BluetoothAdapter.STATE_CONNECTED
					|| bluetoothState == BluetoothAdapter.STATE_ON
					|| bluetoothState == BluetoothAdapter.STATE_TURNING_ON) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconPressed());
			}
		} else if (mode == 5) {
			AirplaneMode.getInstance();
			if (AirplaneMode.isAirplaneModeOn()) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconPressed());
			} else {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconNormal());
			}
		} else if (mode == 9) {
			// Sync shows as on only when background data and sync are both enabled; if background
			// data is off, the icon is normal whatever the sync flag is.
			boolean mobileDataEnable = SyncMode.getInstance()
					.isBackgroundDataEnabled();
			if (mobileDataEnable) {
				boolean sync = SyncMode.getInstance().isSyncEnabled();
				if (sync) {
					remoteViews.setImageViewResource(
							imageIds[item.getOrder()], item.getIconPressed());
				} else if (!sync) {
					remoteViews.setImageViewResource(
							imageIds[item.getOrder()], item.getIconNormal());
				}
			} else {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconNormal());
			}
		} else if (mode == 13) {
			int tetherStatus = TetherMode.getInstance().getTetherState();
			// The numeric tether states are split into two lists; a state in neither list leaves
			// the cell's previous image in place.
			if (tetherStatus == 1 || tetherStatus == 0 || tetherStatus == 4
					|| tetherStatus == 11 || tetherStatus == 10
					|| tetherStatus == 14) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconNormal());
			} else if (tetherStatus == 3 || tetherStatus == 2
					|| tetherStatus == 13 || tetherStatus == 12) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconPressed());
			}
		} else if (mode == 2) {
			if (GpsMode.getInstance().isGpsEnabled()) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconPressed());
			} else {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconNormal());
			}
		} else if (mode == 14) {
			if (MobileDataMode.getInstance().getMobileDataState()) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconPressed());
			} else {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconNormal());
			}
		} else if (mode == 7) {
			// Types 7, 8 and 12 always draw the pressed icon, because a tap opens a dialog in
			// toggleItem rather than switching them on or off.
			remoteViews.setImageViewResource(imageIds[item.getOrder()],
					item.getIconPressed());
		} else if (mode == 8) {
			remoteViews.setImageViewResource(imageIds[item.getOrder()],
					item.getIconPressed());
		} else if (mode == 3) {
			// Fixed drawables are used here, not the item's icons: silent gives ic_silent, normal
			// with vibrate on gives ic_vibro_sound, normal otherwise gives ic_sound, and any other
			// ringer mode gives ic_vibro.
			int ringerMode = SoundMode.getInstance().getRingerMode();
			int vibrate = SoundMode.getInstance().getVibrateSetting();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], R.drawable.ic_silent);
			} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				if (vibrate == AudioManager.VIBRATE_SETTING_ON) {
					remoteViews.setImageViewResource(
							imageIds[item.getOrder()],
							R.drawable.ic_vibro_sound);
				} else {
					remoteViews.setImageViewResource(
							imageIds[item.getOrder()], R.drawable.ic_sound);
				}
			} else {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], R.drawable.ic_vibro);
			}
		} else if (mode == 4) {
			BrightnessMode.getInstance();
			if (BrightnessMode.isAutoBrightness()) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconPressed());
			} else {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconPressed());
			}
		} else if (mode == 12) {
			remoteViews.setImageViewResource(imageIds[item.getOrder()],
					item.getIconPressed());
		} else if (mode == 10) {
			// Auto-rotate on gives the pressed icon and off gives the normal one.
			ScreenRotation.getInstance();
			if (ScreenRotation.isAutoRotateEnabled()) {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconPressed());
			} else {
				remoteViews.setImageViewResource(
						imageIds[item.getOrder()], item.getIconNormal());
			}
		}
	}

	/**
	 * Acts on a tapped item by its type, shows errors as toasts, and then rebuilds every widget so
	 * the icons reflect the new state.
	 */
	private static void toggleItem(Context context, ModeItem item) {
		if (item.getType() == 1) {

			int status = WifiMode.getInstance().getWifiState();

			// Disabling or disabled turns Wi-Fi on; enabling or enabled turns it off; an unknown
			// state only shows a toast.
			if (status == WifiManager.WIFI_STATE_DISABLING
					|| status == WifiManager.WIFI_STATE_DISABLED) {
				try {
					WifiMode.getInstance().setWifiEnabled(true);
				} catch (SecurityException ex) {
					CustomizeToast.makeText(context,
							R.string.wifi_switch_permission, Toast.LENGTH_LONG,
							R.drawable.dialog_error_icon).show();
				} catch (Exception ex) {
					CustomizeToast.makeText(context,
							R.string.switch_wifi_error, Toast.LENGTH_LONG,
							R.drawable.dialog_error_icon).show();
				}
			} else if (status == WifiManager.WIFI_STATE_ENABLING
					|| status == WifiManager.WIFI_STATE_ENABLED) {
				try {
					WifiMode.getInstance().setWifiEnabled(false);
				} catch (SecurityException ex) {
					CustomizeToast.makeText(context,
							R.string.wifi_switch_permission, Toast.LENGTH_LONG,
							R.drawable.dialog_error_icon).show();
				} catch (Exception ex) {
					CustomizeToast.makeText(context,
							R.string.switch_wifi_error, Toast.LENGTH_LONG,
							R.drawable.dialog_error_icon).show();
				}
			} else if (status == WifiManager.WIFI_STATE_UNKNOWN) {
				CustomizeToast.makeText(context, R.string.wifi_error_info,
						Toast.LENGTH_LONG, R.drawable.dialog_error_icon)
						.show();
			}
		} else if (item.getType() == 6) {
			int state = BluetoothMode.getInstance().getState();
			// The Bluetooth state groups match those in updateItemView, so the icon and the action
			// agree: a state drawn as off is switched on.
			if (state == -1
					|| state == BluetoothAdapter.STATE_DISCONNECTED
					|| state == BluetoothAdapter.STATE_DISCONNECTING
					|| state == BluetoothAdapter.STATE_OFF
					|| state == BluetoothAdapter.STATE_TURNING_OFF) {
				try {
					BluetoothMode.getInstance().setEnabled(true, false);
				} catch (SecurityException ex) {
					CustomizeToast.makeText(context,
							R.string.bluetooth_switch_permission,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon)
							.show();
				} catch (Exception ex) {
					CustomizeToast.makeText(context,
							R.string.switch_bluetooth_error, Toast.LENGTH_SHORT,
							R.drawable.dialog_error_icon).show();
				}
			} else if (state == BluetoothAdapter.STATE_CONNECTING
					|| state == BluetoothAdapter.STATE_CONNECTED
					|| state == BluetoothAdapter.STATE_ON
					|| state == BluetoothAdapter.STATE_TURNING_ON) {
				try {
					BluetoothMode.getInstance().setEnabled(false, false);
				} catch (SecurityException ex) {
					CustomizeToast.makeText(context,
							R.string.bluetooth_switch_permission,
							Toast.LENGTH_SHORT, R.drawable.dialog_error_icon)
							.show();
				} catch (Exception ex) {
					CustomizeToast.makeText(context,
							R.string.switch_bluetooth_error, Toast.LENGTH_SHORT,
							R.drawable.dialog_error_icon).show();
				}
			}
		} else if (item.getType() == 5) {
			AirplaneMode.getInstance();
			AirplaneMode.toggleAirplaneMode();
		} else if (item.getType() == 9) {
			// When no broadcast receiver answers the sync intent, the sync settings screen opens
			// instead.
			PackageManager pm = context.getPackageManager();
			SyncMode.getInstance();
			List<ResolveInfo> keywords = pm.queryBroadcastReceivers(
					SyncMode.createSyncIntent(), 0);
			if (keywords == null || keywords.isEmpty()) {
				showSyncSettings(item, context);
			} else {
				boolean result = false;
				// result ends up as the exported flag of the last non-null entry, not of any
				// entry: for [exported, not exported] it is false.
				for (ResolveInfo ri : keywords) {
					if (ri != null) {
						result = (ri.activityInfo == null) ? false : ri.activityInfo.exported;
					}
				}
				// Sync is toggled when that receiver is exported, or when it is not but background
				// data is on; otherwise the settings screen opens.
				if (result) {
					SyncMode.getInstance().toggleSync();
				} else if (!result && SyncMode.getInstance().isBackgroundDataEnabled()) {
					SyncMode.getInstance().toggleSync();
				} else {
					showSyncSettings(item, context);
				}
			}
		} else if (item.getType() == 13) {
			int status = TetherMode.getInstance().getTetherState();
			if (status == 1 || status == 0 || status == 4 || status == 11
					|| status == 10 || status == 14) {
				TetherMode.getInstance().setTetherEnabled(true);
			} else if (status == 3 || status == 2 || status == 13
					|| status == 12) {
				TetherMode.getInstance().setTetherEnabled(false);
			}
		} else if (item.getType() == 2) {
			PackageManager pm = context.getPackageManager();
			GpsMode.getInstance();
			// The receivers are checked the same way as for sync; result again comes from the last
			// non-null entry.
			List<ResolveInfo> keywords = pm.queryBroadcastReceivers(
					GpsMode.createSettingsIntent(), 0);
			if (keywords == null || keywords.isEmpty()) {
				showGpsSettings(item, context);
			} else {
				boolean result = false;
				for (ResolveInfo ri : keywords) {
					if (ri != null) {
						result = (ri.activityInfo == null) ? false : ri.activityInfo.exported;
					}
				}

				int sdkVersion = Build.VERSION.SDK_INT;
				// Only below Honeycomb, with an exported receiver, is a GPS update requested;
				// every other case opens the GPS settings screen.
				if (result && sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
					if (GpsMode.getInstance().isGpsEnabled()) {
						GpsMode.getInstance().requestUpdate();
					} else {
						GpsMode.getInstance().requestUpdate();
					}
				} else if (!result) {
					showGpsSettings(item, context);
				} else {
					showGpsSettings(item, context);
				}
			}
		} else if (item.getType() == 14) {
			// On Honeycomb and later, an absent or unknown SIM stops here with a toast, and the
			// early return also skips the widget refresh at the end.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int simState = manager.getSimState();
				if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
					CustomizeToast
							.makeText(
									context,
									R.string.unable_to_open_the_mobile_data_interface,
									Toast.LENGTH_SHORT,
									R.drawable.dialog_alert_icon).show();
					return;
				}
			}
			if (MobileDataMode.getInstance().getMobileDataState()) {
				MobileDataMode.getInstance().setMobileData(true);
			} else {
				MobileDataMode.getInstance().setMobileData(false);
			}
		} else if (item.getType() == 7) {
			// Types 7, 8, 3, 4 and 12 each build a new dialog on the receiver's context and change
			// no setting here.
			ScreenTimeoutDialog sld = new ScreenTimeoutDialog(context);
			if (!sld.isShowing()) {
				sld.show();
			}

		} else if (item.getType() == 8) {
			VolumeControlDialog vcd = new VolumeControlDialog(context);
			if (!vcd.isShowing()) {
				vcd.show();
			}
		} else if (item.getType() == 3) {
			RingerModeDialog rmd = new RingerModeDialog(context);
			if (!rmd.isShowing()) {
				rmd.show();
			}
		} else if (item.getType() == 4) {
			BrightnessDialog bd = new BrightnessDialog(context);
			if (!bd.isShowing()) {
				bd.show();
			}
		} else if (item.getType() == 12) {
			MasterVolumeDialog mvd = new MasterVolumeDialog(context);
			if (!mvd.isShowing()) {
				mvd.show();
			}
		} else if (item.getType() == 10) {
			ScreenRotation.getInstance();
			// Auto-rotate is flipped to the opposite of its current value.
			if (ScreenRotation.isAutoRotateEnabled()) {
				ScreenRotation.getInstance();
				ScreenRotation.setAutoRotateEnabled(false);
			} else {
				ScreenRotation.getInstance();
				ScreenRotation.setAutoRotateEnabled(true);
			}
		}
		// Runs after every branch except the no-SIM return, and reloads the items and icons from
		// preferences and live state.
		updateAllWidgets(context);
	}

	/**
	 * WidgetActivity reads its content from static fields, so they are set before startActivity.
	 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context, and
	 * CLEAR_TOP brings back an existing instance.
	 */
	private static void showSyncSettings(ModeItem item, Context context) {
		WidgetActivity.settingsList = item.createView(false);
		WidgetActivity.settingType = item.getType();

		Intent intent = new Intent(context, WidgetActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private static void showGpsSettings(ModeItem item, Context context) {
		WidgetActivity.settingsList = item.createView(false);
		WidgetActivity.settingType = item.getType();

		Intent intent = new Intent(context, WidgetActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * super lets AppWidgetProvider dispatch the standard widget broadcasts, such as onUpdate; the
	 * branches below handle the tap action and the state-change broadcasts.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if ("android.intent.action.BATTERY_WIDGET_ACTION"
				.equals(intent.getAction())) {
			
			int modeIndex = intent.getIntExtra("android.intent.extra.EXTRA_INDEX", -1);
			int modeType = intent.getIntExtra("android.intent.extra.EXTRA_TYPE", -1);
			// A broadcast without both extras cannot name a cell and is ignored.
			if (modeIndex == -1 || modeType == -1) {
				return;
			}
			
			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.batteryappwidgetlayout);
			}
			// The item is rebuilt from type and index by the factory rather than looked up in
			// widgetItems, so it works even after the static list has been emptied.
			ModeItem modeItem = ModeItemFactory.createModeItem(modeType, modeIndex, context);
			toggleItem(context, modeItem);
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// Each state branch reads the cell position saved under the type id as a string key,
			// here "1" for Wi-Fi; -1 means the item has no saved position, so there is nothing to
			// redraw.
			int defaultIndex = PreferenceManager
					.getDefaultSharedPreferences(context).getInt(
							String.valueOf(1), -1);
			if (defaultIndex == -1) {
				return;
			}
			// After a lost view, the full layout is rebuilt first; otherwise the push below would
			// send a view with only this one cell filled in.
			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.batteryappwidgetlayout);
				loadItems(context);
				updateAllItems(context);
			}
			ModeItem freezeItem = ModeItemFactory.createModeItem(1,
					defaultIndex, context);
			updateItemView(freezeItem, context);
			// Pushes the shared view, unchanged apart from this cell, to every instance.
			pushRemoteViews(context);
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			BluetoothMode.getInstance();
			// Bluetooth changes are ignored when the adapter is unavailable, matching loadItems,
			// which leaves the Bluetooth cell out.
			if(!BluetoothMode.getInstance().isAvailable()){
				return;
			}

			int defaultIndex = PreferenceManager
					.getDefaultSharedPreferences(context).getInt(
							String.valueOf(6), -1);
			if (defaultIndex == -1) {
				return;
			}
			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.batteryappwidgetlayout);
				loadItems(context);
				updateAllItems(context);
			}
			ModeItem freezeItem = ModeItemFactory.createModeItem(6,
					defaultIndex, context);
			updateItemView(freezeItem, context);
			pushRemoteViews(context);
		} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			int defaultIndex = PreferenceManager
					.getDefaultSharedPreferences(context).getInt(
							String.valueOf(13), -1);
			if (defaultIndex == -1) {
				return;
			}
			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.batteryappwidgetlayout);
				loadItems(context);
				updateAllItems(context);
			}
			ModeItem freezeItem = ModeItemFactory.createModeItem(13,
					defaultIndex, context);
			updateItemView(freezeItem, context);
			pushRemoteViews(context);
		} else if ("android.intent.action.UPDATE_GPS".equals(action)) {
			int defaultIndex = PreferenceManager
					.getDefaultSharedPreferences(context).getInt(
							String.valueOf(2), -1);
			if (defaultIndex == -1) {
				return;
			}
			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.batteryappwidgetlayout);
				loadItems(context);
				updateAllItems(context);
			}
			ModeItem freezeItem = ModeItemFactory.createModeItem(2,
					defaultIndex, context);
			updateItemView(freezeItem, context);
			pushRemoteViews(context);
		} else if ("android.intent.action.UPDATE_SYNC".equals(action)
				|| "com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(action)) {
			int defaultIndex = PreferenceManager
					.getDefaultSharedPreferences(context).getInt(
							String.valueOf(9), -1);
			if (defaultIndex == -1) {
				return;
			}
			if (remoteViews == null) {
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.batteryappwidgetlayout);
				loadItems(context);
				updateAllItems(context);
			}
			ModeItem freezeItem = ModeItemFactory.createModeItem(9,
					defaultIndex, context);
			updateItemView(freezeItem, context);
			pushRemoteViews(context);
		} else if ("android.intent.action.BATTERY_WIDGET_UPDATE_ACTION".equals(action)) {
			updateAllWidgets(context);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Each listed instance is rebuilt on its own; a null array draws nothing.
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				updateWidget(context, appWidgetManager, appWidgetId);
			}
		}

	}

	/**
	 * Creates a fresh view and reloads the items on every call, so N instances cause N reloads;
	 * the last view built stays in the static field for later single-cell pushes.
	 */
	private static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.batteryappwidgetlayout);

		loadItems(context);
		updateAllItems(context);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	/**
	 * Finds all instances through the fixed component name and rebuilds each one, caching the
	 * manager for pushRemoteViews.
	 */
	private static void updateAllWidgets(Context context) {
		appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(
				"com.elravia.battery.pro",
				"com.elravia.battery.pro.widget.BatteryAppWidgetProvider");
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				updateWidget(context, appWidgetManager, appWidgetId);
			}
		}
	}

	/**
	 * Sends the current shared view without rebuilding it, so callers must have drawn their change
	 * into remoteViews first.
	 */
	private static void pushRemoteViews(Context context) {
		if (appWidgetManager == null) {
			appWidgetManager = AppWidgetManager.getInstance(context);
		}
		ComponentName thisWidget = new ComponentName(
				"com.elravia.battery.pro",
				"com.elravia.battery.pro.widget.BatteryAppWidgetProvider");
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if (appWidgetIds != null) {
			for (int appWidgetId : appWidgetIds) {
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}
		}
	}

	/**
	 * Rebuilds widgetItems from BatteryApplication.IDS, giving each item the position saved under
	 * its id. The default position is the number of items added so far: with no saved positions,
	 * the first added item gets 0 and the next gets 1. A skipped Bluetooth id therefore does not
	 * take up a slot.
	 */
	private static void loadItems(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		widgetItems.clear();
		int[] IDS = BatteryApplication.IDS;
		int length = IDS.length;
		
		BluetoothMode btMode = BluetoothMode.getInstance();
		for (int i = 0; i < length; i++) {
			int id = IDS[i];
			// Bluetooth is only listed when the device supports it
			if (id == 6) {
				if (!btMode.isAvailable()) {
					continue;
				}
			}
			
			ModeItem freezeItem = ModeItemFactory.createModeItem(id,
					prefs.getInt(String.valueOf(id), widgetItems.size()),
					context);
			// Ids for which the factory returns null are left out of the list.
			if (freezeItem != null) {
				widgetItems.add(freezeItem);
			}
		}

		// Sorting puts the list in the order that updateAllItems walks it, including where the 100
		// and 101 markers fall.
		Collections.sort(widgetItems, new ModeItemComparator());
	}
}
