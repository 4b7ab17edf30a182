/*
 * Lets the user pick one of four window types from rows with paired radio buttons, storing the
 * picked index under BatteryConstants.windowTypeKey and in BatteryConstants.tipCountB. The
 * constructor loads the stored index before initViews checks the matching button. Each selection
 * also logs an analytics event carrying the index. It then sends a broadcast so any receiver
 * registered for that action can react to the new window type.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.common.analytics.Analytics;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

public final class FloatationWindowDialog extends Dialog implements View.OnClickListener {

	/**
	 * These rows are in the same order as windowButtons; the position shared by a row and its
	 * button, 0 to 3, is the value saved.
	 */
	private int[] windowLayouts = new int[] { R.id.desktopRelativeLayout,
			R.id.alwaysTopRelativeLayout, R.id.noneWindowRelativeLayout,
			R.id.transparentWindowRelativeLayout };
	private int[] windowButtons = new int[] { R.id.desktopToggleButton,
			R.id.alwaysTopToggleButton, R.id.noneWindowToggleButton,
			R.id.transparentWindowToggleButton };

	private SharedPreferences preferences;

	public FloatationWindowDialog(Context context) {
		super(context, R.style.DimDialog);
		setContentView(R.layout.flotationwindewsettinglayout);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.windowAnimations = R.style.PopupwindowInStyle;
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// This must precede initViews, which checks the button whose position equals tipCountB;
		// with no stored value getInt returns 0, so the desktop entry is checked.
		BatteryConstants.tipCountB = preferences.getInt(BatteryConstants.windowTypeKey, 0);
		initViews();
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Checks the matched button and explicitly unchecks every other one; for example
	 * transparentWindowToggleButton is at position 3, so 3 is committed, copied to tipCountB and
	 * logged.
	 */
	private void selectWindowType(int id) {
		int length = windowButtons.length;
		for (int i = 0; i < length; i++) {
			RadioButton button = (RadioButton) findViewById(windowButtons[i]);
			if (id == windowButtons[i]) {
				button.setChecked(true);
				Editor editor = preferences.edit();
				editor.putInt(BatteryConstants.windowTypeKey, i);
				editor.commit();
				BatteryConstants.tipCountB = i;
				Analytics.getInstance().logEvent("EventBatteryWinType", BatteryConstants.tipCountB);
			} else {
				button.setChecked(false);
			}
		}
		// The broadcast is sent after the loop on every call, including when the chosen type
		// equals the one already stored.
		Intent intent = new Intent(
				"android.intent.action.UPDATE_FLOATATION_BG_DIALOG");
		getContext().sendBroadcast(intent);
	}

	private void initViews() {
		int length = windowLayouts.length;
		for (int i = 0; i < length; i++) {
			RelativeLayout layout = (RelativeLayout) findViewById(windowLayouts[i]);
			layout.setOnClickListener(this);
		}

		length = windowButtons.length;
		for (int i = 0; i < length; i++) {
			RadioButton button = (RadioButton) findViewById(windowButtons[i]);
			button.setOnClickListener(this);
			// A stored index outside 0..3 matches no position and leaves all four buttons
			// unchecked.
			if (BatteryConstants.tipCountB == i) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.desktopRelativeLayout:
		case R.id.desktopToggleButton:
			selectWindowType(R.id.desktopToggleButton);
			break;
		case R.id.alwaysTopRelativeLayout:
		case R.id.alwaysTopToggleButton:
			selectWindowType(R.id.alwaysTopToggleButton);
			break;
		case R.id.noneWindowRelativeLayout:
		case R.id.noneWindowToggleButton:
			selectWindowType(R.id.noneWindowToggleButton);
			break;
		case R.id.transparentWindowRelativeLayout:
		case R.id.transparentWindowToggleButton:
			selectWindowType(R.id.transparentWindowToggleButton);
			break;
		// Dismissing does not send the broadcast; only a selection does.
		case R.id.floatationCloseImage:
			dismiss();
			break;
		default:
			break;
		}
	}
}
