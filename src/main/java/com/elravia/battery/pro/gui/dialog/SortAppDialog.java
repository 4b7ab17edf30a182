/*
 * Lets the user choose between two sort orders, "total" and "comparison", shown as a pair of radio
 * buttons that each also have a tappable row. The choice is stored as 1 or 2 under the "SortApp"
 * preference and mirrored into BatteryConstants.minLevelA, and every change calls execute on the
 * Action listener. Each of the four click paths leaves exactly one of the two buttons checked
 * before saving.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.elravia.battery.control.Action;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

public final class SortAppDialog extends Dialog implements View.OnClickListener
{
  private SharedPreferences prefs;
  private RadioButton totalButton;
  private RadioButton comparisonButton;
  private Action listener;
  
  public SortAppDialog(Context context) {
	super(context, R.style.DimDialog);
	prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
	WindowManager.LayoutParams params = getWindow().getAttributes();
	params.windowAnimations = R.style.PopupwindowInStyle;
	setContentView(R.layout.sortapplayout);
	findViewById(R.id.floatationCloseImage).setOnClickListener(this);
	setCanceledOnTouchOutside(true);
	
	findViewById(R.id.comparisonLayout).setOnClickListener(this);
	findViewById(R.id.comparisonToggleButton).setOnClickListener(this);
	findViewById(R.id.totalToggleButton).setOnClickListener(this);
	findViewById(R.id.totalLayout).setOnClickListener(this);
	totalButton = (RadioButton)findViewById(R.id.totalToggleButton);
	comparisonButton = (RadioButton)findViewById(R.id.comparisonToggleButton);
	
	// A missing value defaults to 1, the total order; any stored value other than 1 checks the
	// comparison button.
	int menuItemId = prefs.getInt("SortApp", 1);
	if(menuItemId == 1) {
		totalButton.setChecked(true);
		comparisonButton.setChecked(false);
	} else{
		totalButton.setChecked(false);
		comparisonButton.setChecked(true);
	}
  }

  public final void setListener(Action action) {
  	listener = action;
  }

  public final void onClick(View v) {
      switch(v.getId()) {
	      case R.id.floatationCloseImage:
	    	  dismiss();
	      break;
	      // The row flips its own button and sets the other one to the opposite state; for
	      // example, if total was checked, a tap unchecks total and checks comparison.
	      case R.id.totalLayout:
	    	  totalButton.setChecked(!totalButton.isChecked());
	    	  if(totalButton.isChecked()) {
	      		comparisonButton.setChecked(false);
	      	  } else {
	      		comparisonButton.setChecked(true);
	      	  }
	    	  saveSortOrder();
	      break;
	      // The radio button has already handled its own click by this point, so only the other
	      // button is set to the opposite state.
	      case R.id.totalToggleButton:
	    	  comparisonButton.setChecked(!totalButton.isChecked());
	    	  saveSortOrder();
	      break;
	      case R.id.comparisonLayout:
	    	  comparisonButton.setChecked(!comparisonButton.isChecked());
	    	  if(comparisonButton.isChecked()) {
	    	      totalButton.setChecked(false);
	    	   } else {
	    		totalButton.setChecked(true);
	    	   }
	    	  saveSortOrder();
	      break;
	      case R.id.comparisonToggleButton:
	    	  totalButton.setChecked(!comparisonButton.isChecked());
	    	  saveSortOrder();
	      break;
      }
  }
  
  private void saveSortOrder() {
	  SharedPreferences.Editor prefsEditor = prefs.edit();
	  // Comparison checked gives 2 and anything else gives 1; the static field is set before the
	  // commit and before the listener runs, so execute sees the new value.
	  BatteryConstants.minLevelA = comparisonButton.isChecked()?2:1;
	  prefsEditor.putInt("SortApp", BatteryConstants.minLevelA);
	  prefsEditor.commit();
	  if(listener != null) {
		  listener.execute();
	  }
  }
}
