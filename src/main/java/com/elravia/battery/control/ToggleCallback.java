/*
 * Callback that receives a toggle's new checked state through onChanged.
 */
package com.elravia.battery.control;

public abstract interface ToggleCallback {

    public abstract void onChanged(boolean checked);
}
