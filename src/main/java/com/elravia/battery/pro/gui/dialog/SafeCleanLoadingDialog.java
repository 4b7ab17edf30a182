/*
 * A plain loading dialog using the SampleDialog style and the safecleanloadinglayout content, with
 * no logic of its own.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.elravia.battery.pro.R;

public final class SafeCleanLoadingDialog extends Dialog {
	/*
	 * The loading dialog
	 */
	public SafeCleanLoadingDialog(Context context) {
		super(context, R.style.SampleDialog);
		setContentView(R.layout.safecleanloadinglayout);
	}
}
