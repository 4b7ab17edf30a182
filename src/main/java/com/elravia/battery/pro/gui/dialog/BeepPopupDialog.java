/*
 * Lets the user switch three alert options on or off, each from its row or from its toggle, and
 * stores them both in static fields of BatteryConstants and in the default shared preferences.
 * setupViews loads the stored values into those fields and onto the toggles, and every change then
 * goes through saveSettings, which copies all three toggle states back. The names pair up as
 * chargerStatusToggle with wakeLockHeld and chargeStatusTipKey, optInfoToggle with notifyEnabled
 * and importantInfoKey, and powerFullToggle with vibrateEnabled and powerFullTipKey.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

public final class BeepPopupDialog extends Dialog implements android.view.View.OnClickListener
{
  private SharedPreferences prefs;
  private TextToggleButton powerFullToggle;
  private TextToggleButton chargerStatusToggle;
  private TextToggleButton optInfoToggle;
  
  /**
   * Rows that flip the toggle inside them when tapped.
   */
  private int[] relativeLayoutIds = new int[] { 
		  R.id.powerFullRelativeLayout, 
		  R.id.chargerStatusRelativeLayout, 
		  R.id.optInfoRelativeLayout};
  
  public BeepPopupDialog(Context context) {
	super(context, R.style.DimDialog);
	setupViews();
  }

  private void setupViews() {
	prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
	setContentView(R.layout.beeppopupwindowlayout);
	findViewById(R.id.floatationCloseImage).setOnClickListener(this);
	WindowManager.LayoutParams params = getWindow().getAttributes();
	params.windowAnimations = R.style.PopupwindowInStyle;
	
	// Each row gets this dialog as its click listener, so onClick can tell rows from toggles by
	// view id.
	for(int i = 0; i < relativeLayoutIds.length; i++) {
		findViewById(relativeLayoutIds[i]).setOnClickListener(this);
	}
	
	// When nothing is stored, the defaults are false for the charger status option and true for
	// the other two.
	BatteryConstants.wakeLockHeld = prefs.getBoolean(BatteryConstants.chargeStatusTipKey, false);
    BatteryConstants.notifyEnabled = prefs.getBoolean(BatteryConstants.importantInfoKey, true);
    BatteryConstants.vibrateEnabled = prefs.getBoolean(BatteryConstants.powerFullTipKey, true);
    
    powerFullToggle = (TextToggleButton)findViewById(R.id.powerFullToggleButton);
    chargerStatusToggle = (TextToggleButton)findViewById(R.id.chargerStatusToggleButton);
    optInfoToggle = (TextToggleButton)findViewById(R.id.optInfoToggleButton);
    powerFullToggle.setOnClickListener(this);
    optInfoToggle.setOnClickListener(this);
    chargerStatusToggle.setOnClickListener(this);
    
    powerFullToggle.setChecked(BatteryConstants.vibrateEnabled);
    optInfoToggle.setChecked(BatteryConstants.notifyEnabled);
    chargerStatusToggle.setChecked(BatteryConstants.wakeLockHeld);
    // A touch outside the window closes the dialog without saving anything further; every change
    // was already committed on click.
    setCanceledOnTouchOutside(true);
  }

  /**
   * Writes all three values on every call, not only the one that changed, so afterwards the static
   * fields and the preferences match the toggles; commit writes synchronously on the calling
   * thread.
   */
  private void saveSettings() {
	BatteryConstants.wakeLockHeld = chargerStatusToggle.isChecked();
    BatteryConstants.notifyEnabled = optInfoToggle.isChecked();
    BatteryConstants.vibrateEnabled = powerFullToggle.isChecked();
    
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putBoolean(BatteryConstants.chargeStatusTipKey, BatteryConstants.wakeLockHeld);
    prefsEditor.putBoolean(BatteryConstants.importantInfoKey, BatteryConstants.notifyEnabled);
    prefsEditor.putBoolean(BatteryConstants.powerFullTipKey, BatteryConstants.vibrateEnabled);
    prefsEditor.commit();
  }

  public void onClick(View v) {
	  switch(v.getId()) {
	  case R.id.floatationCloseImage:
		  dismiss();
	  break;
	  // Row taps flip the toggle in code before saving, while the toggle cases save whatever state
	  // the toggle reports without flipping it here.
	  case R.id.powerFullRelativeLayout:
		  powerFullToggle.setChecked(!powerFullToggle.isChecked());
		  saveSettings();
	  break;
	  case R.id.powerFullToggleButton:
		  saveSettings();
	  break;
	  case R.id.chargerStatusRelativeLayout:
		  chargerStatusToggle.setChecked(!chargerStatusToggle.isChecked());
		  saveSettings();
	  break;
	  case R.id.chargerStatusToggleButton:
		  saveSettings();
	  break;
	  case R.id.optInfoRelativeLayout:
		  optInfoToggle.setChecked(!optInfoToggle.isChecked());
		  saveSettings();
	  break;
	  case R.id.optInfoToggleButton:
		  saveSettings();
	  break;
	  default:
	  break;
	  }
  }
}
