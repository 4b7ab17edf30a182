/*
 * Contract through which BluetoothMode switches Bluetooth and reads its state.
 */
package com.elravia.battery.modes;

public interface BluetoothDriver {
	abstract void setEnabled(boolean on, boolean endServiceFirst);
    abstract int getState();
}
