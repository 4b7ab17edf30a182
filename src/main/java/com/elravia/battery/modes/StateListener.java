/*
 * Callback contract with one no-argument method invoked when a watched state changes.
 */
package com.elravia.battery.modes;

public  interface StateListener {
	
	public abstract void onChanged();
}
