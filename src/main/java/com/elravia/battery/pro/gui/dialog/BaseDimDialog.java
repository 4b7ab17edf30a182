/*
 * Plain dialog with the DimDialog theme and PopupwindowInStyle window animation that cancels on an
 * outside touch; callers supply its content.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.elravia.battery.pro.R;

public final class BaseDimDialog extends Dialog {

	public BaseDimDialog(Context context) {
		super(context, R.style.DimDialog);
		getWindow().getAttributes().windowAnimations = R.style.PopupwindowInStyle; 
		setCanceledOnTouchOutside(true);
	}

}
