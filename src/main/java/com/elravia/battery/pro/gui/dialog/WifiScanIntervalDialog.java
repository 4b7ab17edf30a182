/*
 * Dialog for choosing the Wi-Fi scan interval in seconds, stored under the preference key
 * WiFiInterval and mirrored in BatteryConstants.iconSize. The seek bar runs from 0 to 585 and maps
 * to 15–600 seconds. Dragging and the up and down buttons only change the shown value. Continue
 * saves it, refreshes BatteryConstants.iconVisible from RunWiFiInterval, and notifies the listener
 * when that flag is true; cancel discards the change.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.base.ui.widgets.DiscreteSeekBar.OnProgressChangeListener;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.BatteryConstants;

public final class WifiScanIntervalDialog extends Dialog 
	implements OnClickListener, OnProgressChangeListener{

	/**
	 * Public and mutable; the mapping between progress and seconds scales by maxProgress/585, so
	 * at 585 each progress step is one second.
	 */
	public static int maxProgress = 585;
	private SharedPreferences prefs;
	private DiscreteSeekBar intervalSeekBar;
	private TextView intervalText;
	private OnIntervalChangedListener listener;
	
	public WifiScanIntervalDialog(Context context,  OnIntervalChangedListener listener) {
		super(context, R.style.DimDialog);
		this.listener = listener;
		setContentView(R.layout.wifiscanintervallayout);
		
		getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle; 
		setCanceledOnTouchOutside(true);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Falls back to 600 seconds when nothing is stored.
		BatteryConstants.iconSize = prefs.getInt("WiFiInterval", 600);
		
		findViewById(R.id.continueButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.upImageButton).setOnClickListener(this);
		findViewById(R.id.downImageButton).setOnClickListener(this);
		
		intervalText = (TextView) findViewById(R.id.intervalText);
		intervalSeekBar = (DiscreteSeekBar) findViewById(R.id.intervalSeekBar);
		intervalSeekBar.setOnProgressChangeListener(this);
		
		// With maxProgress at 585 this reduces to interval minus 15: a stored 600 gives progress
		// 585, and 15 gives 0.
		int progress = ((BatteryConstants.iconSize - 15) * 585) / maxProgress;
		intervalSeekBar.setMax(585);
		intervalSeekBar.setProgress(progress);
		// The label uses the stored value directly rather than a value converted back from
		// progress.
		intervalText.setText(getContext().getString(R.string.scan_interval) + ": " + BatteryConstants.iconSize + getContext().getString(R.string.seconds));
	}

	// Seek bar progress maps linearly onto seconds, starting at 15
	private static int progressToInterval(int prgrss) {
		// Example: progress 45 gives 15 + 585*45/585 = 60 seconds; the multiply happens before the
		// integer division.
		return 15 + maxProgress * prgrss / 585;
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value,
			boolean fromUser) {
		// Updates only the label; nothing is saved until continue is pressed.
		if (intervalText != null) {
			int progress = intervalSeekBar.getProgress();
			int interval = progressToInterval(progress);
			String text = String.valueOf(interval);
			intervalText.setText(getContext().getString(R.string.scan_interval) + ": " + text + getContext().getString(R.string.seconds));
		}

	}

	@Override
	public void onStartProgressTouch(DiscreteSeekBar seekBar) {
	}

	@Override
	public void onStopProgressTouch(DiscreteSeekBar seekBar) {
		if (intervalText != null) {
			int progress = intervalSeekBar.getProgress();
			int interval = progressToInterval(progress);
			String text = String.valueOf(interval);
			intervalText.setText(getContext().getString(R.string.scan_interval) + ": " + text + getContext().getString(R.string.seconds));
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.continueButton) {
			int progress = intervalSeekBar.getProgress();
			int interval = progressToInterval(progress);
			Editor editor = prefs.edit();
			editor.putInt("WiFiInterval", interval);
			BatteryConstants.iconSize = interval;
			// commit writes synchronously, so the value is stored before the dismiss and the
			// listener call.
			editor.commit();
			dismiss();
			// RunWiFiInterval defaults to true; when it is false the interval is still saved but
			// the listener is not called.
			boolean enabled = prefs.getBoolean("RunWiFiInterval", true);
            BatteryConstants.iconVisible = enabled;
			if (listener != null && BatteryConstants.iconVisible) {
				listener.onIntervalChanged();
			}
		} else if (v.getId() == R.id.cancelButton) {
			dismiss();
		} else if (v.getId() == R.id.upImageButton) {
			int progress = intervalSeekBar.getProgress();
			progress = progress + 1;
			// Up stops at maxProgress and down at 0, one second per press at the default scale.
			if (progress > maxProgress) {
				progress = maxProgress;
			}
			intervalSeekBar.setProgress(progress);
		} else if (v.getId() == R.id.downImageButton) {
			int progress = intervalSeekBar.getProgress();
			progress = progress - 1;
			if (progress < 0) {
				progress = 0;
			}
			intervalSeekBar.setProgress(progress);
		}
	}
}
