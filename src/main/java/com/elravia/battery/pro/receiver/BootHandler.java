/*
 * Handles message 1 on the boot receiver's handler. When the receiver has a context, it registers
 * the receiver as ControlHolder's worker and listener and takes the BatteryApplication from the
 * application context. It then creates a ControlManager if none exists yet and calls init(true).
 * Other codes are ignored.
 */
package com.elravia.battery.pro.receiver;

import android.os.Handler;
import android.os.Message;

import com.elravia.battery.control.ControlHolder;
import com.elravia.battery.control.ControlManager;
import com.elravia.battery.control.StateListener;
import com.elravia.battery.control.Updatable;
import com.elravia.battery.pro.BatteryApplication;

final class BootHandler extends Handler {
	final BatterySaverBootReceiver receiver;
	
	BootHandler(BatterySaverBootReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
        	if (receiver.context != null) {					
				ControlHolder.getInstance().setWorker((StateListener) receiver);
				ControlHolder.getInstance().setListener((Updatable) receiver);
				// The cast fails with a ClassCastException unless the application class is
				// BatteryApplication.
				receiver.app = (BatteryApplication) receiver.context.getApplicationContext();
				if (receiver.app.getControlManager() == null) {
				    receiver.app.setControlManager(new ControlManager());
				}
				receiver.app.getControlManager().init(true);
			}
		}
	}
}
