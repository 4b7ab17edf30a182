/*
 * Shows a first-run tip with a continue button. Continue records "RunFirst" as true, closes the
 * dialog and calls onContinue on the TipActionListener, while the back key instead closes the
 * dialog and shuts the app down. Links in the installTips text are made clickable through
 * LinkMovementMethod.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elravia.battery.pro.R;

import java.lang.reflect.Method;

public final class FirstTipDialog extends Dialog implements DialogInterface.OnKeyListener, android.view.View.OnClickListener
{
  private TipActionListener listener;
  private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
  /**
   * Filled on each back press by a reflective lookup, and null when that lookup fails.
   */
  private Method killMethod;
	  
  public FirstTipDialog(Context context) {
	super(context, R.style.DimDialog);
	setContentView(R.layout.tipfirstlayout);
	WindowManager.LayoutParams params = getWindow().getAttributes();
	params.windowAnimations = R.style.DialogAnimation;
	
	((TextView)findViewById(R.id.installTips)).setMovementMethod(LinkMovementMethod.getInstance());
	
	findViewById(R.id.continueButton).setOnClickListener(this);
	setOnKeyListener(this);
  }
  
  public final void setListener(TipActionListener listener) {
  	this.listener = listener;
  }
  
  public final void onClick(View v) {
	  switch(v.getId()) {
	  case R.id.continueButton:
		  // The flag is committed before dismiss and before the callback, so it is already stored
		  // when onContinue runs.
		  SharedPreferences.Editor prefsEditor = prefs.edit();
		  prefsEditor.putBoolean("RunFirst", true);
		  prefsEditor.commit();
		  dismiss();
		  if (listener != null) {
	          listener.onContinue();
	      }
	  break;
	  }
  }

  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	  if(keyCode == KeyEvent.KEYCODE_BACK) {
		  dismiss();
		  // killBackgroundProcesses is looked up by reflection with a String argument; if it
		  // cannot be found, restartPackage on the same package is used instead, and a failure
		  // during invoke is only logged.
		  ActivityManager mActivityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE); 
		  try {
	            Class mClass = mActivityManager.getClass(); 
	            Class[] mArgTypes = {String.class}; 
	             
	            killMethod = mClass.getMethod("killBackgroundProcesses", mArgTypes); 
        } catch (Exception e) { 
        	killMethod = null;
        } 
		  
        if (killMethod != null) { 
            try { 
            	killMethod.invoke(mActivityManager, 
                        getContext().getPackageName()); 
           } catch (Exception e){ 
                Log.e("Exception", "ActivityManager invoke error", e);
           } 
        } else { 
            mActivityManager.restartPackage(getContext().getPackageName()); 
        }
        // Ends by passing the value of myTid to killProcess.
        android.os.Process.killProcess(android.os.Process.myTid()); 
	  }
	// Returning false leaves the key to the dialog's default handling, and this includes every key
	// other than back.
	return false;
  }
}
