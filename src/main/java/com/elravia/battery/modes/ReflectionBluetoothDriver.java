/*
 * Switches Bluetooth by calling enable, disable and getBluetoothState reflectively on the object
 * returned for the "bluetooth" system service. The constructor throws if the service is missing or
 * any of the three methods is not found, which makes BluetoothMode fall back to the adapter
 * driver. Only after all three lookups succeed does it set BluetoothMode's STATE_ fields to -1 and
 * 0 to 3.
 */
package com.elravia.battery.modes;

import android.util.Log;

import com.elravia.battery.pro.BatteryApplication;

import java.lang.reflect.Method;

final class ReflectionBluetoothDriver implements BluetoothDriver {
	final BluetoothMode owner;
	private Object service;
	/**
	 * Index 0 is enable, 1 is disable and 2 is getBluetoothState.
	 */
	private Method reflectedMethods[];

	public ReflectionBluetoothDriver(BluetoothMode bluetoothmode)
			throws NoSuchMethodException {
		owner = bluetoothmode;
		reflectedMethods = new Method[3];
		service = BatteryApplication.app.getSystemService("bluetooth");
		Method amethod[] = reflectedMethods;
		if (service == null) {
			throw new IllegalStateException("bluetooth service not found");
		}
		Method method = service.getClass().getMethod("enable", new Class[0]);
		// getMethod throws instead of returning null, so a missing method ends construction before
		// this check runs.
		if (method != null) {
			method.setAccessible(true);
		}
		amethod[0] = method;
		Method method1 = service.getClass().getMethod("disable",
				new Class[0]);
		if (method1 != null) {
			method1.setAccessible(true);
		}
		amethod[1] = method1;
		Method method2 = service.getClass().getMethod("getBluetoothState",
				new Class[0]);
		if (method2 != null) {
			method2.setAccessible(true);
		}
		amethod[2] = method2;
		BluetoothMode.STATE_UNKNOWN = -1;
		BluetoothMode.STATE_OFF = 0;
		BluetoothMode.STATE_ON = 1;
		BluetoothMode.STATE_TURNING_ON = 2;
		BluetoothMode.STATE_TURNING_OFF = 3;
	}

	@Override
	public final void setEnabled(boolean enable, boolean endServiceFirst) {
		try {
			// true selects index 0 (enable) and false selects 1 (disable); endServiceFirst has no
			// effect here.
			int i = enable ? 0 : 1;
			reflectedMethods[i].invoke(service, new Object[0]);
		} catch (Exception exception) {

			Log.e("BluetoothMode", "cannot enable/disable bluetooth", exception);
		}
	}

	@Override
	public final int getState() {
		int i;
		try {

			// Any reflective failure is logged and reported as STATE_UNKNOWN, -1.
			i = ((Integer) reflectedMethods[2].invoke(service, new Object[0]))
					.intValue();
		} catch (Exception exception) {

			Log.e("BluetoothMode", "cannot getBluetoothState", exception);
			i = BluetoothMode.STATE_UNKNOWN;
		}
		return i;
	}
}
