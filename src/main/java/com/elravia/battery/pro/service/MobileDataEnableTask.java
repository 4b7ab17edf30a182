/*
 * Chooses how to switch data on by API level. From Lollipop on, an svc command goes through the
 * application's control manager. Older versions call MobileDataMode directly.
 */
package com.elravia.battery.pro.service;

import android.os.Build;

import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.pro.BatteryApplication;

/**
 * Turns mobile data back on.
 */
final class MobileDataEnableTask implements Runnable {
    final BatteryService service;

    MobileDataEnableTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (BatteryApplication.app != null && BatteryApplication.app.getControlManager() != null) {
                // If the app or its control manager is null, no command is sent.
                BatteryApplication.app.getControlManager().sendCommand("svc data enable\r");
            }
        } else {
            // false means data is currently off, so it is switched on.
            MobileDataMode.getInstance().setMobileData(false);
        }
        // The saved state is written as false on both paths, even when no command went out.
        BatteryService.saveMobileState(service, false);
    }
}
