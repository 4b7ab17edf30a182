/*
 * Dialog whose back key can be handed to an optional StopListener. When a listener is set, back
 * calls onStop and is consumed without the default dismissal. Otherwise, and for every other key,
 * the normal Dialog handling applies.
 */
package com.elravia.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.common.listener.StopListener;
import com.elravia.battery.pro.R;

public class BestProgressDialog extends Dialog {

	private StopListener stopListener;
	
	public BestProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public BestProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The context-only constructor applies the SampleDialog theme.
	 */
	public BestProgressDialog(Context context) {
		this(context, R.style.SampleDialog);
	}
	
	/**
	 * @return the stoplistener
	 */
	public StopListener getStopListener() {
		return stopListener;
	}

	/**
	 * @param stoplistener
	 *            the stoplistener to set
	 */
	public void setStopListener(StopListener stoplistener) {
		this.stopListener = stoplistener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With a listener present, closing is left to the listener, because super is not
			// called and the dialog stays open unless onStop dismisses it.
			if (stopListener != null) {
				stopListener.onStop();
				returnResult = true;
			} else {
				returnResult = super.onKeyDown(keyCode, event);
			}
		} else {
			returnResult = super.onKeyDown(keyCode, event);
		}
		return returnResult;
	}

}
