/*
 * Callback contract with a single no-argument method invoked when an action occurs.
 */
package com.elravia.battery.modes;

public interface ActionListener {
	
	public void onAction();
}
