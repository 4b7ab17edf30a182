/*
 * Presents six content choices as rows paired with radio buttons and saves the picked one as an
 * index under BatteryConstants.contentTypeKey. The constructor reads that index into
 * BatteryConstants.tipCountC. It then calls initViews, which checks the matching button and
 * attaches click listeners to every row and button. onClick maps a row or its button to the button
 * id and calls selectContent, which checks one button, unchecks the others, saves the index and
 * updates tipCountC.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

public final class FloatationContentDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * These rows run parallel to contentButtons: index i names one choice in both arrays and is
	 * the number stored, so both arrays must keep the same length and order.
	 */
	private int[] contentLayouts = new int[] { R.id.batteryRelativeLayout,
			R.id.speedRelativeLayout, R.id.ramRelativeLayout,
			R.id.ramAmountRelativeLayout, R.id.cpuUtilizationRelativeLayout,
			R.id.cpuLoadRelativeLayout };
	private int[] contentButtons = new int[] { R.id.batteryToggleButton,
			R.id.speedToggleButton, R.id.ramToggleButton,
			R.id.ramAmountToggleButton, R.id.cpuUtilizationToggleButton,
			R.id.cpuLoadToggleButton };
	private SharedPreferences preferences;

	public FloatationContentDialog(Context context) {
		super(context, R.style.DimDialog);
		setContentView(R.layout.floatationcontentlayout);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.windowAnimations = R.style.PopupwindowInStyle;
		setCanceledOnTouchOutside(true);
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// This is read before initViews, which compares each position with tipCountC; with nothing
		// saved, getInt returns 0 and the battery entry is checked.
		BatteryConstants.tipCountC = preferences.getInt(BatteryConstants.contentTypeKey, 0);
		initViews();
	}
	
	private void initViews () {
		int length = contentLayouts.length;

		for (int i = 0; i < length; i++) {
			RelativeLayout layout = (RelativeLayout) findViewById(contentLayouts[i]);
			layout.setOnClickListener(this);
		}

		length = contentButtons.length;
		for (int i = 0; i < length; i++) {
			RadioButton button = (RadioButton) findViewById(contentButtons[i]);
			button.setOnClickListener(this);
			// A stored index outside 0..5 matches no position, so every button is left unchecked.
			if (BatteryConstants.tipCountC == i) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
	}

	/**
	 * Clicking the cpuLoad row, for example, passes cpuLoadToggleButton, which sits at position 5,
	 * so 5 is committed and assigned to tipCountC; ramAmount would store 3.
	 */
	private void selectContent(int id) {
		int length = contentButtons.length;
		for (int i = 0; i < length; i++) {
			RadioButton button = (RadioButton) findViewById(contentButtons[i]);
			if (id == contentButtons[i]) {
				button.setChecked(true);
				Editor editor = preferences.edit();
				editor.putInt(BatteryConstants.contentTypeKey, i);
				editor.commit();
				BatteryConstants.tipCountC = i;
				// Only picking the first entry, index 0, raises BatteryConstants.configChanged;
				// nothing in this dialog sets it back to false.
				if (BatteryConstants.tipCountC == 0) {
					BatteryConstants.configChanged = true;
				}
			} else {
				button.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.batteryRelativeLayout:
		case R.id.batteryToggleButton:
			selectContent(R.id.batteryToggleButton);
			break;
		case R.id.speedRelativeLayout:
		case R.id.speedToggleButton:
			selectContent(R.id.speedToggleButton);
			break;
		case R.id.ramRelativeLayout:
		case R.id.ramToggleButton:
			selectContent(R.id.ramToggleButton);
			break;
		case R.id.ramAmountRelativeLayout:
		case R.id.ramAmountToggleButton:
			selectContent(R.id.ramAmountToggleButton);
			break;
		case R.id.cpuUtilizationRelativeLayout:
		case R.id.cpuUtilizationToggleButton:
			selectContent(R.id.cpuUtilizationToggleButton);
			break;
		case R.id.cpuLoadRelativeLayout:
		case R.id.cpuLoadToggleButton:
			selectContent(R.id.cpuLoadToggleButton);
			break;
		// The close image and a touch outside the dialog both dismiss it without changing the
		// saved choice.
		case R.id.floatationCloseImage:
			dismiss();
			break;
		default:
			break;
		}
	}
}
