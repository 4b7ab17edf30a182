package com.elravia.battery.pro.service;

import android.os.Build;

import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.pro.BatteryApplication;

/**
 * Turns mobile data off after the screen went off, and records that it is to come back on.
 */
final class MobileDataOffTask implements Runnable {
    final BatteryService service;

    MobileDataOffTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // The same two paths as MobileDataEnableTask, the other way round.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (BatteryApplication.app != null && BatteryApplication.app.getControlManager() != null) {
                BatteryApplication.app.getControlManager().sendCommand("svc data disable\r");
            }
        } else {
            // true means data is currently on, so it is switched off.
            MobileDataMode.getInstance().setMobileData(true);
        }
        BatteryService.saveMobileState(service, true);
    }
}
