/*
 * A floating panel whose four options set the phone's ringer mode and vibrate settings, plus a
 * close button. The constructor builds the window and routes clicks on all five views to onClick.
 * onClick picks a ringer mode and a vibrate value from the clicked view. It then applies them and
 * dismisses the panel. Finally it calls the dismiss listener, refreshes the apply listener and
 * broadcasts a widget update action.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.format.PermissionChecker;
import com.elravia.battery.modes.ActionListener;
import com.elravia.battery.pro.R;
import com.elravia.battery.slider.RowHost;

public final class RingerModeDialog extends Dialog implements View.OnClickListener {
	private ActionListener dismissListener;
	private RowHost applyListener;
	private AudioManager audioManager;

	public RingerModeDialog(Context context) {
		super(context, R.style.DimDialog);
		audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// A system-alert window can appear above other apps without an activity, which is why the
		// overlay permission is checked here and again in show.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle;
		setContentView(R.layout.ringcontrollayout);
		findViewById(R.id.silentLinearLayout).setOnClickListener(this);
		findViewById(R.id.vibroLinearLayout).setOnClickListener(this);
		findViewById(R.id.soundLinearLayout).setOnClickListener(this);
		findViewById(R.id.vibroSoundLinearLayout).setOnClickListener(this);
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		// When the overlay op is not allowed, a toast asks the user to allow the window and the
		// dialog is dismissed at once; show repeats the same check, so the panel also stays hidden
		// on later show calls.
		if (!PermissionChecker.isAppOpAllowed(getContext())) {
			CustomizeToast.makeText(getContext(), R.string.please_allow_window_to_access, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			this.dismiss();
		}
	}

	@Override
	public void show() {
		// Without the overlay permission the system-alert window cannot be added.
		if (!PermissionChecker.isAppOpAllowed(getContext())) {
			return;
		}
		super.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the dialog itself receives closes it, on top of the outside-touch cancel set
		// in the constructor.
		this.dismiss();
		return super.onTouchEvent(event);
	}

	public void setApplyListener(RowHost applyListener) {
		this.applyListener = applyListener;
	}

	@Override
	public void onClick(View v) {
		// These defaults, normal ring with vibrate on, are what get applied if a clicked view
		// matches none of the branches below.
		int mode = AudioManager.RINGER_MODE_NORMAL;
		int ringingWhenVibrate = AudioManager.VIBRATE_SETTING_ON;
		if(v.getId() == R.id.floatationCloseImage) {
			this.dismiss();
			return;
		} else if(v.getId() == R.id.silentLinearLayout) {
			mode = AudioManager.RINGER_MODE_SILENT;
			ringingWhenVibrate = AudioManager.VIBRATE_SETTING_ONLY_SILENT;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				Settings.System.putInt(getContext().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
			}
		} else if(v.getId() == R.id.vibroSoundLinearLayout) {
			mode = AudioManager.RINGER_MODE_NORMAL;
			ringingWhenVibrate = AudioManager.VIBRATE_SETTING_ON;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				Settings.System.putInt(getContext().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
			}
		} else if(v.getId() == R.id.soundLinearLayout) {
			mode = AudioManager.RINGER_MODE_NORMAL;
			ringingWhenVibrate = AudioManager.VIBRATE_SETTING_OFF;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				Settings.System.putInt(getContext().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
			}
		} else if(v.getId() == R.id.vibroLinearLayout) {
			mode = AudioManager.RINGER_MODE_VIBRATE;
			ringingWhenVibrate = AudioManager.VIBRATE_SETTING_ON;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				Settings.System.putInt(getContext().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
			}
		}
		// Ringer and notification vibration always receive the same value, and both are set before
		// the ringer mode itself.
		audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, ringingWhenVibrate);
		audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, ringingWhenVibrate);
		audioManager.setRingerMode(mode);
		this.dismiss();
		// Both callbacks run only after setRingerMode, so each is notified of a change that has
		// already been applied; the dismiss listener runs first.
		if(dismissListener != null) {
			dismissListener.onAction();
		}
		if(applyListener != null) {
			applyListener.refresh();
		}
		// The broadcast goes out for every option chosen, but not when the close button is used,
		// because that branch returns early.
		Intent intent = new Intent("android.intent.action.BATTERY_WIDGET_UPDATE_ACTION");
		getContext().sendBroadcast(intent);
	}

	public void setDismissListener(ActionListener dismissListener) {
		this.dismissListener = dismissListener;
	}
}
