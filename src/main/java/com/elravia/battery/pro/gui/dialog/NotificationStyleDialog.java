/*
 * Offers nineteen notification styles as rows with paired radio buttons, keeping one checked and
 * saving its index under BatteryConstants.notificationTypeKey, mirrored in
 * BatteryConstants.lastLevel. The constructor loads the saved index into lastLevel. It then calls
 * initViews, which checks the matching button and attaches listeners to all rows and buttons.
 * onClick maps a row or its button to the button id, and selectNotificationStyle saves that
 * button's position and broadcasts a style-update action so any registered receiver can react.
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

import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class NotificationStyleDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * Each of the nineteen row ids pairs with the button at the same position in styleButtons.
	 * That position is the stored value, so inserting or reordering entries changes what earlier
	 * saved indexes select.
	 */
	private int[] styleLayouts = new int[] {
			R.id.defaultRelativeLayout, R.id.whiteRelativeLayout,
			R.id.greenRelativeLayout, R.id.orangeRelativeLayout,
			R.id.blueRelativeLayout, R.id.kittyRelativeLayout,
			R.id.circlegreenRelativeLayout, R.id.withoutRelativeLayout,
			R.id.whiteCircleRelativeLayout, R.id.leafYellowRelativeLayout,
			R.id.leafGreenRelativeLayout, R.id.leafWhiteRelativeLayout,
			R.id.leafOneRelativeLayout, R.id.leafFourRelativeLayout,
			R.id.leafSixRelativeLayout, R.id.leafOneWhiteRelativeLayout,
			R.id.leafFourWhiteRelativeLayout, R.id.leafSixWhiteRelativeLayout,
			R.id.sixLeafRelativeLayout };

	/**
	 * The order fixes the stored numbers: default is 0, without is 7, leafYellow is 9, and
	 * sixLeaf, the last, is 18.
	 */
	private int[] styleButtons = new int[] {
			R.id.defaultNotificationToggleButton, R.id.whiteToggleButton,
			R.id.greenToggleButton, R.id.orangeToggleButton,
			R.id.blueToggleButton, R.id.kittyToggleButton,
			R.id.circlegreenToggleButton, R.id.withoutToggleButton,
			R.id.whiteCircleToggleButton, R.id.leafYellowToggleButton,
			R.id.leafGreenToggleButton, R.id.leafWhiteToggleButton,
			R.id.leafOneToggleButton, R.id.leafFourToggleButton,
			R.id.leafSixToggleButton, R.id.leafOneWhiteToggleButton,
			R.id.leafFourWhiteToggleButton, R.id.leafSixWhiteToggleButton,
			R.id.sixLeafToggleButton, };
	private SharedPreferences preferences;

	public NotificationStyleDialog(Context context) {
		// This dialog uses the DimDarkDialog theme rather than the DimDialog theme of the other
		// selection dialogs.
		super(context, R.style.DimDarkDialog);
		setContentView(R.layout.notificationstylesettinglayout);
		findViewById(R.id.floatationCloseImage).setOnClickListener(this);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.windowAnimations = R.style.PopupwindowInStyle;
		setCanceledOnTouchOutside(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

		// This is read before initViews, which compares each position with lastLevel; getInt falls
		// back to 0, the default style.
		BatteryConstants.lastLevel = preferences.getInt(
				BatteryConstants.notificationTypeKey, 0);
		initViews();
	}

	/**
	 * Checks the matched button, unchecks the other eighteen, commits the position and updates
	 * lastLevel. The broadcast after the loop goes out on every call, even when the style is
	 * unchanged.
	 */
	private void selectNotificationStyle(int id) {
		int length = styleButtons.length;
		for (int i = 0; i < length; i++) {
			RadioButton radioButton = (RadioButton) findViewById(styleButtons[i]);
			if (id == styleButtons[i]) {
				radioButton.setChecked(true);
				Editor editor = preferences.edit();
				editor.putInt(BatteryConstants.notificationTypeKey, i);
				editor.commit();
				BatteryConstants.lastLevel = i;
			} else {
				radioButton.setChecked(false);
			}
		}
		Intent intent = new Intent(
				"android.intent.action.UPDATE_NOTIFICATION_STYLE");
		getContext().sendBroadcast(intent);
	}

	private void initViews() {
		int length = styleLayouts.length;
		for (int i = 0; i < length; i++) {
			// Each row is cast only to View, since only the click listener is needed on it.
			View layout = findViewById(styleLayouts[i]);
			layout.setOnClickListener(this);
		}

		length = styleButtons.length;
		for (int i = 0; i < length; i++) {
			RadioButton button = (RadioButton) findViewById(styleButtons[i]);
			button.setOnClickListener(this);
			// A saved index above 18 matches no position, leaving every button unchecked.
			if (BatteryConstants.lastLevel == i) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Flushes the standard output stream; a failure to flush is ignored.
		OutputStreamWriter osw = new OutputStreamWriter(System.out);
		try {
			osw.flush();
		} catch (IOException e) {
		}
		
		// A row and its radio button share a case, so a tap anywhere on a row selects just as the
		// button does. Every case passes the button id because selectNotificationStyle searches
		// styleButtons, not styleLayouts.
		switch (v.getId()) {
		case R.id.defaultRelativeLayout:
		case R.id.defaultNotificationToggleButton:
			selectNotificationStyle(R.id.defaultNotificationToggleButton);
			break;
		case R.id.whiteRelativeLayout:
		case R.id.whiteToggleButton:
			selectNotificationStyle(R.id.whiteToggleButton);
			break;
		case R.id.greenRelativeLayout:
		case R.id.greenToggleButton:
			selectNotificationStyle(R.id.greenToggleButton);
			break;
		case R.id.orangeRelativeLayout:
		case R.id.orangeToggleButton:
			selectNotificationStyle(R.id.orangeToggleButton);
			break;
		case R.id.blueRelativeLayout:
		case R.id.blueToggleButton:
			selectNotificationStyle(R.id.blueToggleButton);
			break;
		case R.id.kittyRelativeLayout:
		case R.id.kittyToggleButton:
			selectNotificationStyle(R.id.kittyToggleButton);
			break;
		case R.id.circlegreenRelativeLayout:
		case R.id.circlegreenToggleButton:
			selectNotificationStyle(R.id.circlegreenToggleButton);
			break;
		case R.id.withoutRelativeLayout:
		case R.id.withoutToggleButton:
			selectNotificationStyle(R.id.withoutToggleButton);
			break;
		case R.id.whiteCircleRelativeLayout:
		case R.id.whiteCircleToggleButton:
			selectNotificationStyle(R.id.whiteCircleToggleButton);
			break;

		// From here the leaf styles run from position 9, leafYellow, to 18, sixLeaf.
		case R.id.leafYellowRelativeLayout:
		case R.id.leafYellowToggleButton:
			selectNotificationStyle(R.id.leafYellowToggleButton);
			break;
		case R.id.leafGreenRelativeLayout:
		case R.id.leafGreenToggleButton:
			selectNotificationStyle(R.id.leafGreenToggleButton);
			break;
		case R.id.leafWhiteRelativeLayout:
		case R.id.leafWhiteToggleButton:
			selectNotificationStyle(R.id.leafWhiteToggleButton);
			break;
		case R.id.leafOneRelativeLayout:
		case R.id.leafOneToggleButton:
			selectNotificationStyle(R.id.leafOneToggleButton);
			break;
		case R.id.leafFourRelativeLayout:
		case R.id.leafFourToggleButton:
			selectNotificationStyle(R.id.leafFourToggleButton);
			break;
		case R.id.leafSixRelativeLayout:
		case R.id.leafSixToggleButton:
			selectNotificationStyle(R.id.leafSixToggleButton);
			break;
		case R.id.leafOneWhiteRelativeLayout:
		case R.id.leafOneWhiteToggleButton:
			selectNotificationStyle(R.id.leafOneWhiteToggleButton);
			break;
		case R.id.leafFourWhiteRelativeLayout:
		case R.id.leafFourWhiteToggleButton:
			selectNotificationStyle(R.id.leafFourWhiteToggleButton);
			break;
		case R.id.leafSixWhiteRelativeLayout:
		case R.id.leafSixWhiteToggleButton:
			selectNotificationStyle(R.id.leafSixWhiteToggleButton);
			break;
		case R.id.sixLeafRelativeLayout:
		case R.id.sixLeafToggleButton:
			selectNotificationStyle(R.id.sixLeafToggleButton);
			break;
		// The close image and a touch outside both dismiss the dialog without saving or
		// broadcasting.
		case R.id.floatationCloseImage:
			dismiss();
			break;
		default:
			break;
		}
	}
}
