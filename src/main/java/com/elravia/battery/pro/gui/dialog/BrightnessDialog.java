/*
 * Floating dialog for screen brightness: a 0–100 seek bar, max and min buttons and an
 * auto-brightness checkbox, all reading and writing through the BrightnessMode singleton.
 * refreshState syncs the controls from that singleton. User changes update currentBrightness and
 * schedule run() on the handler, which applies the value to this window and passes it to
 * BrightnessMode. Without the app-op permission checked by PermissionChecker, the constructor
 * shows a toast and dismisses, and show() does nothing.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.base.ui.widgets.DiscreteSeekBar.OnProgressChangeListener;
import com.elravia.battery.format.PermissionChecker;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.pro.R;

public final class BrightnessDialog extends Dialog 
	implements OnClickListener, OnProgressChangeListener, Runnable {

	/**
	 * Bound to the looper of the thread that builds the dialog, so run() executes on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Delay in milliseconds before a value is applied after a seek bar drag; the max and min
	 * buttons write the same 45 directly.
	 */
	private int restoreDelay = 45;
	/**
	 * Last chosen brightness as a percent from 0 to 100, the value run() applies.
	 */
	private int currentBrightness;
	private DiscreteSeekBar brightnessSeekBar;
	private CheckBox autoBrightnessCheck;
	private TextView brightnessView;

	public BrightnessDialog(Context context) {
		super(context, R.style.DimDialog);
		// TYPE_SYSTEM_ALERT lets the dialog show over other apps.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle; 
		setContentView(R.layout.brightnesslayout);
		setCanceledOnTouchOutside(true);

		brightnessSeekBar = (DiscreteSeekBar) findViewById(R.id.brightnessSeekBar);
		brightnessSeekBar.setMax(100);
		autoBrightnessCheck = (CheckBox) findViewById(R.id.clicable_right);
		autoBrightnessCheck.setOnClickListener(this);
		findViewById(R.id.max_button).setOnClickListener(this);
		findViewById(R.id.min_button).setOnClickListener(this);
		brightnessSeekBar.setOnProgressChangeListener(this);
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);

		brightnessView = (TextView) findViewById(R.id.brightnessView);
		
		// Must come after the findViewById calls, because refreshState touches the seek bar,
		// checkbox and buttons.
		refreshState();
		showPercent(currentBrightness);
		
		if (!PermissionChecker.isAppOpAllowed(getContext())) {
			CustomizeToast.makeText(getContext(),
					R.string.please_allow_window_to_access,
					Toast.LENGTH_SHORT,
					R.drawable.dialog_alert_icon).show();
			dismiss();
		}
	}

	@Override
	public void show() {
		if (!PermissionChecker.isAppOpAllowed(getContext())) {
			return;
		}
		super.show();
	}

	private void refreshState() {
		// In auto mode the manual controls are disabled, so only the checkbox can change anything.
		if (BrightnessMode.getInstance().isAutoBrightness()) {
			brightnessSeekBar.setClickable(false);
			brightnessSeekBar.setEnabled(false);
			findViewById(R.id.max_button).setEnabled(false);
			findViewById(R.id.min_button).setEnabled(false);
			
			autoBrightnessCheck.setChecked(true);
		} else {
			brightnessSeekBar.setClickable(true);
			brightnessSeekBar.setEnabled(true);
			findViewById(R.id.max_button).setEnabled(true);
			findViewById(R.id.min_button).setEnabled(true);
			
			autoBrightnessCheck.setChecked(false);
		}

		// The system value is converted to a percent so the seek bar and currentBrightness share
		// one 0–100 scale.
		int originalBrightness = BrightnessMode.getInstance().getBrightness();
		currentBrightness = BrightnessMode.getInstance().brightnessToPercent(originalBrightness);
		brightnessSeekBar.setProgress(currentBrightness);
	}

	@Override
	public void run() {
		int percentToBrightness = BrightnessMode.getInstance().percentToBrightness(currentBrightness);
		WindowManager.LayoutParams lp = windowParams;
		int ceiling = BrightnessMode.brightnessCeiling;
		// Window attributes are fetched on the first run and kept in windowParams for later runs.
		if (lp == null) {
			lp = getWindow().getAttributes();
			windowParams = lp;
		}
		// Float division gives a fraction of the ceiling; a raw value equal to half the ceiling
		// gives 0.5.
		lp.screenBrightness = (float) percentToBrightness / (float) ceiling;
		getWindow().setAttributes(lp);

		// The same raw value also goes to BrightnessMode, beyond this window's own attribute.
		BrightnessMode.getInstance().setBrightness(percentToBrightness);
	}
	private WindowManager.LayoutParams windowParams;

	/**
	 * Writes the setting only when auto mode is on, so every manual change first switches auto
	 * off.
	 */
	private static void disableAutoBrightness() {
		if (BrightnessMode.getInstance().isAutoBrightness()) {
			BrightnessMode.getInstance().setAutoBrightness(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.floatationCloseImage) {
			dismiss();
		} else if (v.getId() == R.id.clicable_right) {
			// The mode flips from BrightnessMode's current state, not from the checkbox, and
			// refreshState then re-syncs every control.
			if (BrightnessMode.getInstance().isAutoBrightness()) {
				BrightnessMode.getInstance().setAutoBrightness(false);
			} else {
				BrightnessMode.getInstance().setAutoBrightness(true);
			}
			refreshState();
		} else if (v.getId() == R.id.max_button) {
			disableAutoBrightness();
			brightnessSeekBar.setProgress(100);
			// Set directly, since onProgressChanged never updates currentBrightness.
			currentBrightness = 100;
			showPercent(100);
			// Pending runs are removed first, so rapid presses apply only the last value, 45 ms
			// after the final press.
			handler.removeCallbacks(this);
			handler.postAtTime(this, SystemClock.uptimeMillis() + 45);
		} else if (v.getId() == R.id.min_button) {
			disableAutoBrightness();
			brightnessSeekBar.setProgress(0);
			currentBrightness = 0;
			showPercent(0);
			handler.removeCallbacks(this);
			handler.postAtTime(this, SystemClock.uptimeMillis() + 45);

		}
	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value,
			boolean fromUser) {
		// While dragging, only the label changes; the value is applied on release in
		// onStopProgressTouch.
		if (fromUser) {
			showPercent(value);
		}
	}

	@Override
	public void onStartProgressTouch(DiscreteSeekBar seekBar) {
		showPercent(seekBar.getProgress());
	}

	private void showPercent(int value) {
		if (brightnessView != null) {
			String text = value + " %";
			brightnessView.setText(text);
		}
	}
	@Override
	public void onStopProgressTouch(DiscreteSeekBar seekBar) {
		disableAutoBrightness();
		// On release, the seek bar position becomes the applied percent and replaces any pending
		// run.
		currentBrightness = seekBar.getProgress();
		handler.removeCallbacks(this);
		handler.postAtTime(this, SystemClock.uptimeMillis() + restoreDelay);
	}

}
