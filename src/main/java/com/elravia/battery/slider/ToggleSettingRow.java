/*
 * Builds and runs one row in a list of system toggles, and its integer ModeItem type picks the
 * behaviour. createView inflates the row, stores the views, context and item in fields, and calls
 * refresh2. refresh2 reads the live state from each mode singleton and sets the title, icon,
 * description, colours and toggle to match. Clicks go through onClick, which asks a mode to switch
 * through applyChange, opens a ringer or timeout dialog, or opens a settings screen through
 * launchSettings. Whether the row sits in a dialog decides if feedback goes to the DialogListener
 * or to a toast, and onChanged, onAction and refresh all just repaint through refresh2.
 */
package com.elravia.battery.slider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.LightingColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.analytics.Analytics;
import com.common.util.StringUtils;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.control.Marker;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.modes.ActionListener;
import com.elravia.battery.modes.SoundMode;
import com.elravia.battery.modes.StateListener;
import com.elravia.battery.modes.SyncMode;
import com.elravia.battery.modes.TetherMode;
import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.SystemSettingsActivity;
import com.elravia.battery.pro.gui.dialog.DialogListener;
import com.elravia.battery.pro.gui.dialog.RingerModeDialog;
import com.elravia.battery.pro.gui.dialog.ScreenTimeoutDialog;

import java.util.List;

/**
 * A row in the settings list that shows and switches a single system
 * setting.
 * 
 */
public final class ToggleSettingRow implements View.OnClickListener, StateListener,
		ActionListener, SettingRow {
	/**
	 * logging string
	 */
	private final String logTag = "ToggleSetting";

	/**
	 * The title of the current row {@link TextView}
	 */
	private TextView titleView;

	/**
	 * The description of the current row {@link TextView}
	 */
	private TextView descriptionView;

	/**
	 * The toggle {@link TextToggleButton}
	 */
	private TextToggleButton toggleButton;

	/**
	 * The icon {@link ImageView}
	 */
	private ImageView iconView;

	/**
	 * The wrench {@link ImageView}
	 */
	private ImageView wrenchView;

	/**
	 * Context of the application
	 */
	private Context context;

	/**
	 * The popup button {@link ImageView}
	 */
	private ImageView popupButton;

	/**
	 * The settings item {@link ModeItem}
	 */
	private ModeItem item;

	/**
	 * The change listener of this row
	 */
	private Marker callback;

	// whether the row is shown inside a dialog
	private boolean inDialog;
	/**
	 * May stay null, and every use checks for null first, so a row in a dialog with no listener
	 * gives no error feedback at all, while a row outside a dialog still shows a toast.
	 */
	private DialogListener dialogListener;

	/**
	 * This method updates row information but does not add to the listview.
	 */
	@Override
	public final View createView(Window window, LayoutInflater inflater,
			ModeItem item, Context context, boolean isInDialog,
			int textColor) {
		// These fields are set before any view work because refresh2 and every click path read
		// context, inDialog and item; calling refresh before createView would hit the still-null
		// fields.
		this.context = context;
		inDialog = isInDialog;
		this.item = item;

		// Inflating with a null parent gives the root no parent layout params; the caller must
		// attach the returned view itself.
		View view = inflater.inflate(R.layout.rowsettingtogglelayout, null);
			titleView = (TextView) view.findViewById(R.id.title_view); 
			titleView.setTextColor(textColor);
			descriptionView = (TextView) view.findViewById(R.id.descr_view);
			toggleButton = (TextToggleButton) view.findViewById(R.id.clicable_right);
			wrenchView = (ImageView) view.findViewById(R.id.wrenchImage);
			// Only the two exact colours 0xFF000000 and 0xFF202020 select the default triangle;
			// any other value, for example 0xFFFFFFFF, selects triangle_w. The popup icon below
			// uses the same test.
			if(textColor == 0xFF000000 || textColor == 0xFF202020) {
				wrenchView.setImageResource(R.drawable.triangle_default);
			} else {
				wrenchView.setImageResource(R.drawable.triangle_w);
			}
			// The toggle, the popup and the whole row all report to this object's onClick, which
			// tells them apart by view id.
			toggleButton.setOnClickListener(this);
			iconView = (ImageView) view.findViewById(R.id.icon_view);
			popupButton = (ImageView) view.findViewById(R.id.popup_button);
			// Only checkable items show the popup, and onClick opens a dialog from it only for the
			// ringer and screen timeout types.
			popupButton.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
			popupButton.setOnClickListener(this);
			if(textColor == 0xFF000000 || textColor == 0xFF202020) {
				popupButton.setImageResource(R.drawable.rowpopup);
			} else {
				popupButton.setImageResource(R.drawable.rowpopup_w);
			}
			view.setOnClickListener(this);

		// Runs last because it writes to every view looked up above.
		refresh2();
		return view;
	}

	/**
	 * Refreshes the GUI. Call this when the setting for the item was changed by
	 * an external entity. For instance, when changing the screen timeout
	 * setting from a different GUI entity.
	 */
	private void refresh2() {
		// Each branch below sets only what it needs, so a colour, enabled flag or visibility that
		// a branch leaves alone keeps its value from an earlier refresh; for example, Wi-Fi state
		// 1 keeps whatever description colour state 0 or 3 last set.
		titleView.setText(item.getTitle());
		// The multiply colour 0xFF000000 zeroes every RGB channel, and the add colour then fills
		// them, so each icon pixel takes the chart colour of the current display mode while
		// keeping its own alpha, which LightingColorFilter does not change.
		iconView.setColorFilter(new LightingColorFilter(0xFF000000,
				BatteryConstants.chartColors[BatteryConstants.displayMode]));
		// The pressed icon is the default here; the ringer branch may replace it with an icon for
		// the exact ringer mode.
		iconView.setImageResource(item.getIconPressed());
	
		// Turn on/off the toggle button text indication
		if (item.getType() == 1) { // Wi-Fi
			// Five state values are handled. In 0 and 4 the toggle is off and unclickable, in 2 it
			// is checked but unclickable, and 1 and 3 allow a click. Any other value leaves the
			// row as it was.
			int state = WifiMode.getInstance().getWifiState();
			if (state == 0) {
				item.setDescription(context.getString(R.string.turned_off));
				toggleButton.setChecked(false);
				toggleButton.setEnabled(false);
				descriptionView.setTextColor(0xFF848484);
			}else if (state == 1) {
				item.setDescription(context.getString(R.string.turned_off));
				toggleButton.setChecked(false);
				toggleButton.setEnabled(true);
			} else if (state == 2) {
				item.setDescription(context.getString(R.string.turned_on));
				toggleButton.setEnabled(false);
				toggleButton.setChecked(true);
			} else if (state == 3) {
				item.setDescription(context.getString(R.string.turned_on));
				toggleButton.setChecked(true);
				toggleButton.setEnabled(true);
				descriptionView.setTextColor(0xFF439E2F);
			}else if (state == 4) {
				item.setDescription(context.getString(R.string.wifi_error));
				toggleButton.setChecked(false);
				toggleButton.setEnabled(false);
				descriptionView.setTextColor(0xFF848484);
			}
		} else if (item.getType() == 3) { // ringer
			// Silent always reads as off. Normal mode splits on the vibrate setting: value 1 shows
			// vibrate-with-sound and any other value shows plain sound. Every other ringer mode
			// falls into the vibrate branch, which keeps the previous description colour.
			int soundSetting = SoundMode.getInstance().getRingerMode();
			int vibrationSetting = SoundMode.getInstance().getVibrateSetting();
			if (soundSetting == AudioManager.RINGER_MODE_SILENT) {
				item.setDescription(context.getString(R.string.ringer_silent));
				iconView.setImageResource(R.drawable.ic_silent);
				toggleButton.setChecked(false);
				descriptionView.setTextColor(0xFF848484);
			} else {
				if (soundSetting == AudioManager.RINGER_MODE_NORMAL) {
					if (vibrationSetting == 1) {
						item.setDescription(context
								.getString(R.string.ringer_vibrosound));
						iconView.setImageResource(R.drawable.ic_vibro_sound);
					} else {
						item.setDescription(context
								.getString(R.string.ringer_sound));
						iconView.setImageResource(R.drawable.ic_sound);
					}
					descriptionView.setTextColor(0xFF439E2F);
					toggleButton.setChecked(true);
				} else {
					// Ringer set to vibrating
					item.setDescription(context
							.getString(R.string.ringer_vibro));
					iconView.setImageResource(R.drawable.ic_vibro);
					toggleButton.setChecked(true);
				}
			}
		} else if (item.getType() == 5) { // airplane mode
			// From API 17 the toggle is hidden and the wrench shown, so the row can only point the
			// user to settings; the checked state is still written to the hidden button. The off
			// colour here is 0xFFBBBBBB, not the 0xFF848484 used below 17.
			if(android.os.Build.VERSION.SDK_INT >= 17) { //Android 4.2
				toggleButton.setVisibility(View.GONE);
				wrenchView.setVisibility(View.VISIBLE);
				if(com.elravia.battery.modes.AirplaneMode.getInstance().isAirplaneModeOn()){
					toggleButton.setChecked(true);
					descriptionView.setTextColor(0xFF439E2F);
					item.setDescription(context.getString(R.string.turned_on));
				} else {
					toggleButton.setChecked(false);
					descriptionView.setTextColor(0xFFBBBBBB);
					item.setDescription(context.getString(R.string.turned_off));
				}
			} else {
				if(com.elravia.battery.modes.AirplaneMode.getInstance().isAirplaneModeOn()){
					toggleButton.setChecked(true);
					descriptionView.setTextColor(0xFF439E2F);
					item.setDescription(context.getString(R.string.turned_on));
				} else {
					toggleButton.setChecked(false);
					descriptionView.setTextColor(0xFF848484);
					item.setDescription(context.getString(R.string.turned_off));
				}
			}
		} else if (item.getType() == 9) { // auto sync
			// Sync counts as on only when background data is enabled too; with background data off
			// the row shows off whatever the sync flag says.
			if (!SyncMode.getInstance().isBackgroundDataEnabled()) {
				toggleButton.setChecked(false);
				descriptionView.setTextColor(0xFF848484);
				item.setDescription(context.getString(R.string.turned_off));
			} else if (SyncMode.getInstance().isSyncEnabled()) {
				toggleButton.setChecked(true);
				descriptionView.setTextColor(0xFF439E2F);
				item.setDescription(context.getString(R.string.turned_on));
			} else {
				descriptionView.setTextColor(0xFF848484);
				toggleButton.setChecked(false);
				item.setDescription(context.getString(R.string.turned_off));
			}
		}else if (item.getType() == 14) { // mobile data
			// From API 21 the same hidden-toggle and wrench layout as airplane mode applies, and
			// this branch does not touch the checked state.
			if(android.os.Build.VERSION.SDK_INT >= 21) { //Android 5.0
				toggleButton.setVisibility(View.GONE);
				wrenchView.setVisibility(View.VISIBLE);
				if(com.elravia.battery.modes.MobileDataMode.getInstance().getMobileDataState()){
					item.setDescription(context.getString(R.string.turned_on));
					descriptionView.setTextColor(0xFF439E2F);
				} else {
					descriptionView.setTextColor(0xFF848484);
					item.setDescription(context.getString(R.string.turned_off));
				}
			} else {
				if(com.elravia.battery.modes.MobileDataMode.getInstance().getMobileDataState()){
					toggleButton.setChecked(true);
					item.setDescription(context.getString(R.string.turned_on));
					descriptionView.setTextColor(0xFF439E2F);
				} else {
					toggleButton.setChecked(false);
					descriptionView.setTextColor(0xFF848484);
					item.setDescription(context.getString(R.string.turned_off));
				}
			}
		} else if (item.getType() == 7) { // screen timeout
			// This method never undoes the hiding; only the GPS branch sets the toggle back to
			// visible.
			toggleButton.setVisibility(View.GONE);
			item.setDescription(com.elravia.battery.modes.ScreenTimeout
					.getInstance().getScreenTimeoutText());
		} else if (item.getType() == 2) { // GPS
			// Whether a receiver for the GPS settings intent is exported decides between a working
			// toggle and the wrench-only layout.
			if (com.elravia.battery.modes.GpsMode.getInstance()
					.isReceiverExported()) {
				toggleButton.setVisibility(View.VISIBLE);
				wrenchView.setVisibility(View.GONE);
				if (com.elravia.battery.modes.GpsMode.getInstance()
						.isGpsEnabled()) {
					toggleButton.setChecked(true);
					descriptionView.setTextColor(0xFF439E2F);
					item.setDescription(context.getString(R.string.turned_on));
				} else {
					descriptionView.setTextColor(0xFF848484);
					toggleButton.setChecked(false);
					item.setDescription(context.getString(R.string.turned_off));
				}
			} else {
				toggleButton.setVisibility(View.GONE);
				wrenchView.setVisibility(View.VISIBLE);
				if (com.elravia.battery.modes.GpsMode.getInstance()
						.isGpsEnabled()) {
					descriptionView.setTextColor(0xFF439E2F);
					item.setDescription(context.getString(R.string.turned_on));
				} else {
					item.setDescription(context.getString(R.string.turned_off));
					descriptionView.setTextColor(0xFF848484);
				}
			}
		} else if (item.getType() == 13) { // Wi-Fi hotspot
			// Tether values fall into four groups with the same outcomes as Wi-Fi: 0 or 10 is off
			// and unclickable, 1, 4, 11 or 14 is off and clickable, 2 or 12 is on and unclickable,
			// and 3 or 13 is on and clickable.
			int state = TetherMode.getInstance().getTetherState();
				if (state == 0
						|| state == 10) {
					toggleButton.setChecked(false);
					toggleButton.setEnabled(false);
					descriptionView.setTextColor(0xFF848484);
					item.setDescription(context.getString(R.string.turned_off));
				} else if (state == 1 
						|| state == 4
						|| state == 11
						|| state == 14) {
					toggleButton.setChecked(false);
					toggleButton.setEnabled(true);
					item.setDescription(context.getString(R.string.turned_off));
				} else if (state == 2
						|| state == 12) {
					toggleButton.setChecked(true);
					toggleButton.setEnabled(false);
					item.setDescription(context.getString(R.string.turned_on));
				} else if (state == 3
						|| state == 13) {
					toggleButton.setChecked(true);
					toggleButton.setEnabled(true);
					descriptionView.setTextColor(0xFF439E2F);
					item.setDescription(context.getString(R.string.turned_on));
				}
		} else if (item.getType() == 6) { // Bluetooth
			// Bluetooth uses the same four outcomes with its own grouping; -1, 0 and 10 count as
			// off but clickable, and an unlisted value leaves the row untouched.
			int state = com.elravia.battery.modes.BluetoothMode.getInstance().getState();
			if (state == 3 || state == 13) {
				toggleButton.setChecked(false);
				toggleButton.setEnabled(false);
				descriptionView.setTextColor(0xFF848484);
				item.setDescription(context.getString(R.string.turned_off));
			} else if (state == -1 || state == 0 || state == 10) {
				toggleButton.setChecked(false);
				toggleButton.setEnabled(true);
				item.setDescription(context.getString(R.string.turned_off));
			} else if (state == 11 || state == 1) {
				toggleButton.setChecked(true);
				toggleButton.setEnabled(false);
				item.setDescription(context.getString(R.string.turned_on));
			} else if (state == 2 || state == 12) {
				toggleButton.setChecked(true);
				toggleButton.setEnabled(true);
				descriptionView.setTextColor(0xFF439E2F);
				item.setDescription(context.getString(R.string.turned_on));
			}
		} else if (item.getType() == 10) { // auto rotate
			if (com.elravia.battery.modes.ScreenRotation.getInstance()
					.isAutoRotateEnabled()) {
				toggleButton.setChecked(true);
				descriptionView.setTextColor(0xFF439E2F);
				item.setDescription(context.getString(R.string.enabled));
			} else {
				toggleButton.setChecked(false);
				descriptionView.setTextColor(0xFF848484);
				item.setDescription(context.getString(R.string.disabled));
			}
		}
		// An empty description leaves the previous text in the view instead of blanking it.
		if (!StringUtils.isEmpty(item.getDescription())) {
			descriptionView.setText(item.getDescription());
		}
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// A popup click acts only for the ringer and screen timeout types; for every other type it
		// does nothing.
		if (v.getId() == R.id.popup_button) {
			if (item.getType() == 3) {
				final RingerModeDialog ringerDialog = new RingerModeDialog(
						context);
				// The row passes itself to the dialog. Both listener callbacks it implements,
				// onAction and onChanged, only call refresh2, so a callback from the dialog
				// repaints the row.
				ringerDialog.setDismissListener(this);
				// The listener is told about the dialog before the dialog is shown.
				if (dialogListener != null) {
					dialogListener.onDialogShown(ringerDialog);
				}
				// With an activity context the dialog is shown only while that activity is not
				// finishing, since showing a window over a finishing activity can throw a bad
				// token error; a non-activity context is checked only for an already visible
				// dialog.
				if (context instanceof FragmentActivity) {
					if (!ringerDialog.isShowing()
							&& !((FragmentActivity) context).isFinishing())
						ringerDialog.show();
				} else if (context instanceof Activity) {
					if (!ringerDialog.isShowing()
							&& !((Activity) context).isFinishing())
						ringerDialog.show();
				} else {
					if (!ringerDialog.isShowing())
						ringerDialog.show();
				}
				// Logged on every popup click for this type, whether or not the dialog was
				// actually shown.
				Analytics.getInstance().logEvent("EventBatteryRinger");
			} else if (item.getType() == 7) {
				final ScreenTimeoutDialog screenTimeoutDialog = new ScreenTimeoutDialog(
						context);
				if (dialogListener != null) {
					dialogListener.onDialogShown(screenTimeoutDialog);
				}
				screenTimeoutDialog.setListener(this);
				if (context instanceof FragmentActivity) {
					if (!screenTimeoutDialog.isShowing()
							&& !((FragmentActivity) context).isFinishing())
						screenTimeoutDialog.show();
				} else if (context instanceof Activity) {
					if (!screenTimeoutDialog.isShowing()
							&& !((Activity) context).isFinishing())
						screenTimeoutDialog.show();
				} else {
					if (!screenTimeoutDialog.isShowing())
						screenTimeoutDialog.show();
				}
				Analytics.getInstance().logEvent("EventBatteryScreenTimeout");
			}
		} else if (v.getId() == R.id.toggle) {
			// Mobile data on API 11 or newer with an absent or unknown SIM gives feedback and
			// returns early, so no settings screen opens.
			if (item.getType() == 14 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyService.getSimState() == TelephonyManager.SIM_STATE_ABSENT
						|| telephonyService.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
					if (inDialog) {
						if (dialogListener != null) {
							dialogListener.onItemSelected(R.drawable.dialog_alert_icon);
						}
					} else {
						CustomizeToast.makeText(context,R.string.unable_to_open_the_mobile_data_interface,Toast.LENGTH_SHORT,R.drawable.dialog_alert_icon).show();
					}
					return;
				}
			} else if (item.getType() == 9 && inDialog) {
				// Sync from a dialog first closes the service dialog by broadcast, then tries the
				// system sync settings screen by explicit class name. resolveActivity returns null
				// when that activity does not exist, and the code then falls through to
				// launchSettings.
				Intent killDialogIntent2 = new Intent("android.intent.action.END_SERVICE_DIALOG");
				context.sendBroadcast(killDialogIntent2);
				Intent syncSetting = new Intent();
				syncSetting.setClassName("com.android.settings","com.android.settings.accounts.SyncSettingsActivity");
				PackageManager packageManager = context.getPackageManager();
				ResolveInfo resolveInfo = packageManager.resolveActivity(syncSetting,0);
				if (resolveInfo != null) {
					// NEW_TASK is needed because the context used to start the activity may not be
					// an activity.
					syncSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(syncSetting);
					return;
				}
			}
			// Every toggle-id click that is not stopped above ends in a settings screen and never
			// in a direct switch.
			launchSettings();
		} else if (v.getId() == R.id.clicable_right) {
			// Same SIM check as above, but refresh2 runs before returning so the toggle shows the
			// real state again instead of the clicked one.
			if (item.getType() == 14 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyService.getSimState() == TelephonyManager.SIM_STATE_ABSENT
						|| telephonyService.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
					if (inDialog) {
						if (dialogListener != null) {
							dialogListener.onItemSelected(R.drawable.dialog_alert_icon);
						}
					} else {
						CustomizeToast.makeText(context,R.string.unable_to_open_the_mobile_data_interface,Toast.LENGTH_SHORT,R.drawable.dialog_alert_icon).show();
					}
					refresh2();
					return;
				}
			}
			// applyChange takes the target from the button's checked state, and refresh2 then
			// shows whatever state the modes report right after the request.
			applyChange();
			refresh2();
		}
	}

	/**
	 * Sets the change listener of this row.
	 * 
	 * @param callback
	 *            The {@link Marker} of this row.
	 */
	@Override
	public final void setChangeListener(Marker callback) {
		this.callback = callback;
	}

	/**
	 * Switch the correct mode on/off
	 * 
	 */
	private void applyChange() {
		// Most types switch to toggleButton.isChecked(). Airplane mode and sync toggle instead,
		// GPS may open settings, and mobile data passes the negated checked state. Each switching
		// branch logs its analytics event after the attempt, even when the attempt failed.
		if (item.getType() == 1) {
			try {
				// State 4, which refresh2 shows as a Wi-Fi error, gives error feedback instead of
				// calling setWifiEnabled.
				if(WifiMode.getInstance().getWifiState() == 4){
					if (inDialog) {
						if (dialogListener != null) {
							dialogListener.onItemSelected(R.drawable.dialog_error_icon);
						}
					} else {
						CustomizeToast.makeText(context,R.string.wifi_error_info, Toast.LENGTH_LONG,R.drawable.dialog_error_icon).show();
					}
				} else {
				WifiMode.getInstance().setWifiEnabled(toggleButton.isChecked());
				}
			} catch (SecurityException e) {
				if (inDialog) {
					if (dialogListener != null) {
						dialogListener.onItemSelected(R.drawable.dialog_error_icon);
					}
				} else {
					CustomizeToast.makeText(context,R.string.wifi_switch_permission, Toast.LENGTH_LONG,R.drawable.dialog_error_icon).show();
				}
			} catch (Exception e) {
				if (inDialog) {
					if (dialogListener != null) {
						dialogListener.onItemSelected(R.drawable.dialog_error_icon);
					}
				} else {
					CustomizeToast.makeText(context,R.string.switch_wifi_error, Toast.LENGTH_LONG,R.drawable.dialog_error_icon).show();
				}
			}
			Analytics.getInstance().logEvent("EventBatteryWifi");
		} else if (item.getType() == 3) {
			SoundMode.getInstance().setRingerMode(toggleButton.isChecked());
			Analytics.getInstance().logEvent("EventBatteryRinger");
		} else if (item.getType() == 5) {
			com.elravia.battery.modes.AirplaneMode.getInstance().toggleAirplaneMode();
			Analytics.getInstance().logEvent("EventBatteryAirplahe");
		} else if (item.getType() == 9) {
			// Asks the package manager for receivers of the sync intent to decide whether sync can
			// be switched directly.
			final PackageManager packageManager = context.getPackageManager();
			final List<ResolveInfo> syncReceivers = packageManager
					.queryBroadcastReceivers(SyncMode.getInstance().createSyncIntent(), 0);
			if (syncReceivers != null && !syncReceivers.isEmpty()) {
				boolean isReceiverExported = false;
				// The flag ends up as the exported value of the last non-null entry, not of any
				// entry: receivers exported true then false give false. A null activityInfo counts
				// as not exported.
				for (ResolveInfo info : syncReceivers) {
					if (info != null) {
						isReceiverExported = info.activityInfo == null ? false
								: info.activityInfo.exported;
					}
				}
				// A receiver that is not exported still allows a toggle when background data is
				// enabled; only with background data off does the row open settings. A null or
				// empty receiver list always opens settings.
				if (isReceiverExported) {
					SyncMode.getInstance().toggleSync();
				} else {
					if (!isReceiverExported
							&& SyncMode.getInstance()
									.isBackgroundDataEnabled()) {
						SyncMode.getInstance().toggleSync();
					} else {
						launchSettings();
					}
				}
			} else {
				launchSettings();
			}
			Analytics.getInstance().logEvent("EventBatteryAutoSync");
		}else if (item.getType() == 14) {
			// This check runs at every API level, while the one in onClick runs only from API 11,
			// so clicks on older devices are still stopped here.
			TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyService.getSimState() == TelephonyManager.SIM_STATE_ABSENT
					|| telephonyService.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
				if (inDialog) {
					if (dialogListener != null) {
						dialogListener.onItemSelected(R.drawable.dialog_alert_icon);
					}
				} else {
					CustomizeToast.makeText(context,R.string.unable_to_open_the_mobile_data_interface, Toast.LENGTH_SHORT,R.drawable.dialog_alert_icon).show();
				}
				return;
			}
			// The mode receives the opposite of the button's checked state.
			com.elravia.battery.modes.MobileDataMode.getInstance().setMobileData(!toggleButton.isChecked() ? true : false);
			Analytics.getInstance().logEvent("EventBatteryMobileData");
		} else if (item.getType() == 2) {
			final PackageManager packageManager = context.getPackageManager();
			final List<ResolveInfo> gpsServices = packageManager
					.queryBroadcastReceivers(com.elravia.battery.modes.GpsMode
							.getInstance().createSettingsIntent(), 0);
			// Direct GPS switching needs an exported receiver and an API below 11. For example,
			// API 10 with an exported receiver calls requestUpdate, while API 21 with the same
			// receiver opens settings.
			if (gpsServices != null && !gpsServices.isEmpty()) {
				boolean isReceiverExported = false;
				for (ResolveInfo info : gpsServices) {
					if (info != null) {
						isReceiverExported = info.activityInfo == null ? false
								: info.activityInfo.exported;
					}
				}
				final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				if (isReceiverExported && currentapiVersion < 11) { // If [1] the
															// exported is true
															// and [2] the
															// android version
															// is Android2.3 and
															// below
					com.elravia.battery.modes.GpsMode gpsMode = com.elravia.battery.modes.GpsMode
							.getInstance();
					toggleButton.isChecked();
					gpsMode.requestUpdate();
				} else {
					launchSettings();
				}
			} else {
				launchSettings();
			}
			Analytics.getInstance().logEvent("EventBatteryGPS");
		} else if (item.getType() == 13) {
			TetherMode.getInstance().setTetherEnabled(toggleButton.isChecked());
			Analytics.getInstance().logEvent("EventBatteryWifiHotspot");
		} else if (item.getType() == 6) {
			try {
				// The dialog flag is passed to the Bluetooth mode together with the target state.
				com.elravia.battery.modes.BluetoothMode.getInstance().setEnabled(toggleButton.isChecked(),inDialog);
			} catch (SecurityException e) {
				if (inDialog) {
					if (dialogListener != null) {
						dialogListener.onItemSelected(R.drawable.dialog_error_icon);
					}
				} else {
					CustomizeToast.makeText(context,R.string.bluetooth_switch_permission, Toast.LENGTH_SHORT,R.drawable.dialog_error_icon).show();
				}
			} catch (Exception e) {
				if (inDialog) {
					if (dialogListener != null) {
						dialogListener.onItemSelected(R.drawable.dialog_error_icon);
					}
				} else {
					CustomizeToast.makeText(context,R.string.switch_bluetooth_error, Toast.LENGTH_SHORT,R.drawable.dialog_error_icon).show();
				}
			}
			Analytics.getInstance().logEvent("EventBatteryBluetooth");
		} else if (item.getType() == 10) {
			com.elravia.battery.modes.ScreenRotation.getInstance()
					.setAutoRotateEnabled(toggleButton.isChecked());
			Analytics.getInstance().logEvent("EventBatteryAutoRotate");
		}
	}

	/**
	 * Logs the same event names as applyChange, for when a settings screen opens instead of a
	 * switch. Screen timeout and any unknown type log nothing here.
	 */
	private void logToggleEvent() {
		if (item.getType() == 1) {
			Analytics.getInstance().logEvent("EventBatteryWifi");
		} else if (item.getType() == 3) {
			Analytics.getInstance().logEvent("EventBatteryRinger");
		} else if (item.getType() == 5) {
			Analytics.getInstance().logEvent("EventBatteryAirplahe");
		} else if (item.getType() == 9) {
			Analytics.getInstance().logEvent("EventBatteryAutoSync");
		} else if (item.getType() == 14) {
			Analytics.getInstance().logEvent("EventBatteryMobileData");
		} else if (item.getType() == 2) {
			Analytics.getInstance().logEvent("EventBatteryGPS");
		} else if (item.getType() == 13) {
			Analytics.getInstance().logEvent("EventBatteryWifiHotspot");
		} else if (item.getType() == 6) {
			Analytics.getInstance().logEvent("EventBatteryBluetooth");
		} else if (item.getType() == 10) {
			Analytics.getInstance().logEvent("EventBatteryAutoRotate");
		}
	}

	/**
	 * This method starts the settings activity when a settings title is
	 * clicked.
	 */
	private void launchSettings() {
		// Any exception outside the per-entry handler, including one thrown while building the
		// group or starting the dialog-path activity, is caught and ignored, so the click then
		// simply does nothing.
		try {
			if (!inDialog) {
				// Each group entry is tried in order. The first one that starts ends the loop, a
				// failing one moves on to the next, and only a failure on the last shows a toast.
				// An empty group starts nothing and shows no toast.
				final ItemGroup entries = item.createView(false);
				final int length = entries.getItems().size();
				for (int i = 0; i < length; i++) {
					try {
						// An entry that is not an Intent throws ClassCastException here and is
						// handled like a failed launch.
						Intent intentEntry = (Intent) entries.getItems().get(i);
						// Activity contexts start with request code 1003 so a result can come back
						// to them; a plain context can only start without a result.
						if (context instanceof FragmentActivity) {
							((FragmentActivity) context)
									.startActivityForResult(intentEntry,
											1003);
						} else if (context instanceof Activity) {
							((Activity) context)
									.startActivityForResult(intentEntry,1003);
						} else {
							context.startActivity(intentEntry);
						}
						break;
					} catch (Exception e) {
						if (i + 1 == length) {
							Log.e(logTag, "cannot launch activity", e);
							if (item.getType() == 14) {
								CustomizeToast.makeText(context,R.string.unable_to_open_the_mobile_data_interface,Toast.LENGTH_SHORT,R.drawable.dialog_alert_icon).show();
							} else {
								CustomizeToast.makeText(context,R.string.unable_to_open_the_interface, Toast.LENGTH_SHORT,R.drawable.dialog_alert_icon).show();
							}
							break;
						}
					}
				}
				// Logged even when every entry failed to launch.
				logToggleEvent();
			} else {
				// close the service dialog
				Intent killDialogIntent = new Intent(
						"android.intent.action.END_SERVICE_DIALOG");
				// The service dialog is closed before the full settings screen opens over it.
				context.sendBroadcast(killDialogIntent);

				final Intent launchIntent = new Intent(context,
						SystemSettingsActivity.class);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The list and type reach SystemSettingsActivity through its static fields, which
				// are assigned before startActivity. Because they are static, the most recent row
				// to launch overwrites them for every later reader.
				SystemSettingsActivity.settingsList = item.createView(true);
				SystemSettingsActivity.settingType = item.getType();
				context.startActivity(launchIntent);
				logToggleEvent();
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * @see StateListener#onChanged()
	 */
	@Override
	public final void onChanged() {
		// Repaints from the modes' current state whenever a watched setting changes.
		refresh2();
	}

	/**
	 * @see ActionListener#onAction()
	 */
	@Override
	public final void onAction() {
		// Repaints after an action, such as one from a dialog this row opened.
		refresh2();
	}

	/**
	 * This method sets the dialog listener of the row.
	 * 
	 * @param listener
	 *            the listener set to the row.
	 */
	@Override
	public final void setRowListener(DialogListener listener) {
		this.dialogListener = listener;
	}

	/**
	 * Refreshes the GUI of the row.
	 */
	@Override
	public final void refresh() {
		refresh2();
	}

	/**
	 * This method gets the item of the settings row.
	 * 
	 * @return The item of the current row {@link ModeItem}.
	 */
	@Override
	public final ModeItem getSetting() {
		// Returns the item passed to createView, or null if createView has not run.
		return item;
	}
}
