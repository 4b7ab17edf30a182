/*
 * Receives the raw key code of each key press, as forwarded by TouchDismissDialog.
 */
package com.elravia.battery.pro.gui.dialog;

public interface KeyListener {
	public abstract void onKeyPressed(int keycode);
}
