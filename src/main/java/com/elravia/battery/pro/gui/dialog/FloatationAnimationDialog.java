/*
 * Shows six animation choices, each a clickable row paired with a radio button, and keeps one
 * choice checked and saved. The constructor loads the saved index from default shared preferences
 * into BatteryConstants.tipCountA. It then calls initViews, which wires the listeners and checks
 * the button at that index. A click on a row or its button goes through onClick to
 * selectAnimation, which checks that button, unchecks the rest, saves its index and copies it back
 * to tipCountA.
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

public final class FloatationAnimationDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Row ids are in the same order as animationButtons, so position i of both arrays is the same
	 * choice. That i is the value saved, so reordering either array changes what stored values
	 * mean.
	 */
	private int[] animationLayouts = new int[] { R.id.scaleRelativeLayout,
			R.id.slideLeftRelativeLayout, R.id.slideRightRelativeLayout,
			R.id.slideTopRelativeLayout, R.id.fadeCenterRelativeLayout,
			R.id.noneRelativeLayout };
	private int[] animationButtons = new int[] { R.id.scaleToggleButton,
			R.id.slideLeftToggleButton, R.id.slideRightToggleButton,
			R.id.slideTopToggleButton, R.id.fadeCenterToggleButton,
			R.id.noneToggleButton };

	private SharedPreferences preferences;

	public FloatationAnimationDialog(Context context) {
		super(context, R.style.DimDialog);
		setContentView(R.layout.floatationanimationlayout);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.windowAnimations = R.style.PopupwindowInStyle;
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

		// This must run before initViews, which checks the button whose index equals tipCountA;
		// with no saved value getInt returns 0 and the first entry, scale, is checked.
		BatteryConstants.tipCountA = preferences.getInt(
				BatteryConstants.animationTypeKey, 0);
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);
		initViews();
		setCanceledOnTouchOutside(true);
	}

	private void selectAnimation(int id) {
		int length = animationButtons.length;
		for (int i = 0; i < length; i++) {
			RadioButton radioButton = (RadioButton) findViewById(animationButtons[i]);
			// The saved value is the matched position: clicking the slideTop row passes
			// slideTopToggleButton and stores 3, and clicking none stores 5; commit writes
			// synchronously before tipCountA is updated.
			if (id == animationButtons[i]) {
				radioButton.setChecked(true);
				Editor editor = preferences.edit();
				editor.putInt(BatteryConstants.animationTypeKey, i);
				editor.commit();
				BatteryConstants.tipCountA = i;
			} else {
				// Every other button is unchecked explicitly, so after the loop only the matched
				// one stays checked.
				radioButton.setChecked(false);
			}
		}
	}

	private void initViews() {
		int length = animationLayouts.length;
		for (int i = 0; i < length; i++) {
			RelativeLayout layout = (RelativeLayout) findViewById(animationLayouts[i]);
			layout.setOnClickListener(this);
		}

		length = animationButtons.length;
		for (int i = 0; i < length; i++) {
			RadioButton button = (RadioButton) findViewById(animationButtons[i]);
			button.setOnClickListener(this);
			// A stored index outside 0..5 matches no position, so every button is left unchecked.
			if (BatteryConstants.tipCountA == i) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scaleRelativeLayout:
		case R.id.scaleToggleButton:
			selectAnimation(R.id.scaleToggleButton);
			break;
		case R.id.slideLeftRelativeLayout:
		case R.id.slideLeftToggleButton:
			selectAnimation(R.id.slideLeftToggleButton);
			break;
		case R.id.slideRightRelativeLayout:
		case R.id.slideRightToggleButton:
			selectAnimation(R.id.slideRightToggleButton);
			break;
		case R.id.slideTopRelativeLayout:
		case R.id.slideTopToggleButton:
			selectAnimation(R.id.slideTopToggleButton);
			break;
		case R.id.fadeCenterRelativeLayout:
		case R.id.fadeCenterToggleButton:
			selectAnimation(R.id.fadeCenterToggleButton);
			break;
		case R.id.noneRelativeLayout:
		case R.id.noneToggleButton:
			selectAnimation(R.id.noneToggleButton);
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
