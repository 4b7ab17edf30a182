/*
 * Callback for a dialog being shown and for the item at a list position being chosen.
 */
package com.elravia.battery.pro.gui.dialog;

import android.app.Dialog;

public interface DialogListener {
	public abstract void onDialogShown(Dialog dialog);

	public abstract void onItemSelected(int position);
}
