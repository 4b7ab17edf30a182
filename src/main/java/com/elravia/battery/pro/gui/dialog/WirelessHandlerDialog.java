/*
 * Settings dialog for wireless handling with two mutually exclusive modes: screen-on
 * (TurnOnWireless true) and notification. A 5–3600 second interval is shown only in screen-on
 * mode. Toggle taps, button presses and seek bar releases all go through saveSettings, which
 * writes WirelessInterval and TurnOnWireless, updates BatteryConstants.warnLevel, and shows or
 * cancels the WirelessNotifier notification to match the mode. The constructor loads WiFiSleep and
 * MobileSleep into BatteryConstants, sets the toggles from TurnOnWireless, and places the seek bar
 * from the stored interval.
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

import com.elravia.base.ui.TextToggleButton;
import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.base.ui.widgets.DiscreteSeekBar.OnProgressChangeListener;
import com.elravia.battery.format.WirelessNotifier;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.BatteryConstants;

public final class WirelessHandlerDialog extends Dialog 
	implements OnClickListener, OnProgressChangeListener {

	/**
	 * Interval bounds in seconds; intervalRange (3595) is also the seek bar maximum, so progress p
	 * means minInterval + p seconds.
	 */
	private static int minInterval = 5;
	private static int maxInterval = 3600;
	private static int intervalRange = 3600 - minInterval;
	private DiscreteSeekBar intervalSeekBar;
	private TextView intervalText;
	private TextToggleButton notificationToggle;
	private TextToggleButton screenOnToggle;

    /**
     * Field initializers run after the Dialog super constructor, so getContext() is already
     * available here.
     */
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

	public WirelessHandlerDialog(Context context) {
		super(context, R.style.DimDialog);
		setCanceledOnTouchOutside(true);
		getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle; 
		setContentView(R.layout.wirelesshanlderwaylayout);
		
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);
		intervalText = (TextView) findViewById(R.id.intervalText);
		intervalSeekBar = (DiscreteSeekBar) findViewById(R.id.intervalSeekBar);
		intervalSeekBar.setOnProgressChangeListener(this);
		findViewById(R.id.upImageButton).setOnClickListener(this);
		findViewById(R.id.downImageButton).setOnClickListener(this);
		findViewById(R.id.notificationLayout).setOnClickListener(this);
		findViewById(R.id.notificationToggleButton).setOnClickListener(this);
		findViewById(R.id.screenOnLayout).setOnClickListener(this);
		findViewById(R.id.screenOnToggleButton).setOnClickListener(this);
		
		notificationToggle = (TextToggleButton) findViewById(R.id.notificationToggleButton);
		screenOnToggle = (TextToggleButton) findViewById(R.id.screenOnToggleButton);
		
		// These are only read into BatteryConstants; this dialog never writes them.
		BatteryConstants.wifiSleep = prefs.getBoolean("WiFiSleep", true);
        BatteryConstants.mobileSleep = prefs.getBoolean("MobileSleep", true);
		// The two toggles are always set opposite to each other, and the interval row is shown
		// only in screen-on mode.
		if (prefs.getBoolean("TurnOnWireless", true)) {
            screenOnToggle.setChecked(true);
            notificationToggle.setChecked(false);
            findViewById(R.id.intervalLayout).setVisibility(View.VISIBLE);
		} else {
            screenOnToggle.setChecked(false);
            notificationToggle.setChecked(true);
            findViewById(R.id.intervalLayout).setVisibility(View.GONE);
		}
		
		BatteryConstants.warnLevel = prefs.getInt("WirelessInterval", 5);
		// Multiplying and dividing by intervalRange cancels out, leaving stored seconds minus 5:
		// the default 5 gives 0, 65 gives 60, and 3600 gives 3595.
		int progress = ((BatteryConstants.warnLevel - minInterval) * intervalRange) / intervalRange;
		intervalSeekBar.setMax(intervalRange);
		intervalSeekBar.setProgress(progress);
		updateIntervalText();
	}

	private static int progressToInterval(int prgrss) {
		// Inverse of the constructor mapping; for example, progress 60 gives 65 seconds.
		return minInterval + intervalRange * prgrss / intervalRange;
	}

	private void updateIntervalText() {
	    intervalText.setText(getContext().getString(R.string.interval) + " (" + progressToInterval(intervalSeekBar.getProgress()) + getContext().getString(R.string.seconds) + ")");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.floatationCloseImage:
			dismiss();
			break;
			
		case R.id.notificationLayout:
			// Row taps flip one toggle and force the other to its opposite, so exactly one stays
			// checked.
			notificationToggle.setChecked(!notificationToggle.isChecked());
			if(notificationToggle.isChecked()){
				screenOnToggle.setChecked(false);
			} else {
				screenOnToggle.setChecked(true);
			}
			
            saveSettings();
			break;
			
		case R.id.notificationToggleButton:
			// A tap on either toggle button flips the other mode's toggle, and saveSettings reads
			// only screenOnToggle.
			screenOnToggle.setChecked(!screenOnToggle.isChecked());
            saveSettings();
			break;
			
		case R.id.screenOnLayout:
			screenOnToggle.setChecked(!screenOnToggle.isChecked());
			if(screenOnToggle.isChecked()){
				notificationToggle.setChecked(false);
			} else {
				notificationToggle.setChecked(true);
			}
            saveSettings();
			break;
			
		case R.id.screenOnToggleButton:
			notificationToggle.setChecked(!notificationToggle.isChecked());
            saveSettings();
			break;
			
		case R.id.upImageButton:
			// The buttons step one second, clamped to 0..intervalRange, and save at once; a drag
			// saves only on release.
			int progress = intervalSeekBar.getProgress();
			progress = progress + 1;
			if (progress > intervalRange) {
				progress = intervalRange;
			}
			intervalSeekBar.setProgress(progress);
			updateIntervalText();
			saveSettings();
			break;
			
		case R.id.downImageButton:
			progress = intervalSeekBar.getProgress();
			progress = progress - 1;
			if (progress < 0) {
				progress = 0;
			}
			intervalSeekBar.setProgress(progress);
			updateIntervalText();
            saveSettings();
			break;
			
		default:
			break;
		}
		
	}

    private void saveSettings() {
        Editor editor = prefs.edit();
        boolean state = screenOnToggle.isChecked();
        
        // The interval row follows the screen-on toggle on every save, so the layout matches the
        // stored mode.
        if(state) {
        	findViewById(R.id.intervalLayout).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.intervalLayout).setVisibility(View.GONE);
        }

        // The interval comes from the seek bar and is saved even in notification mode.
        BatteryConstants.warnLevel = progressToInterval(intervalSeekBar.getProgress());
        editor.putInt("WirelessInterval", BatteryConstants.warnLevel);
        editor.putBoolean("TurnOnWireless", state);
        editor.commit();
        // Notification mode shows the wireless notification; screen-on mode cancels it.
        if(!state) {
            WirelessNotifier.showWirelessNotification(getContext());
        } else {
        	WirelessNotifier.cancelWirelessNotification(getContext());
        }
    }
	
	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
		// The label refreshes only during drags; saving waits for onStopProgressTouch.
		if (fromUser) {
			updateIntervalText();
		}
	}

	@Override
	public void onStartProgressTouch(DiscreteSeekBar seekBar) {}

	@Override
	public void onStopProgressTouch(DiscreteSeekBar seekBar) {
		updateIntervalText();
        saveSettings();
	}
}
