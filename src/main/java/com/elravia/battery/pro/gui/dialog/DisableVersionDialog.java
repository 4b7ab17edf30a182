/*
 * Blocking dialog that reports its outcome to a VersionListener. The continue button reports true
 * and the back key reports false, each after dismissing. Outside touches do not close it, so these
 * two are the only ways this class closes it.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.elravia.battery.pro.R;
import com.elravia.battery.pro.version.VersionListener;

public final class DisableVersionDialog extends Dialog 
	implements OnClickListener{

	/**
	 * May stay null; both exits then skip the callback.
	 */
	private VersionListener listener;
	
	public DisableVersionDialog(Context context) {
		super(context, R.style.DimDialog);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.disableversionlayout);
		
		findViewById(R.id.continueButton).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is consumed here and never reaches the default cancel handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			if (listener != null) {
				listener.onCheckComplete(false);
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void setListener(VersionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.continueButton) {
			dismiss();
			if(listener != null){
				listener.onCheckComplete(true);
			}
		}
	}
}
