/*
 * Re-applies the saved mode, but only when the stored ModeId is 6 and the stored CustomModeType is
 * 2. Missing keys read as 1, so nothing is switched.
 */
package com.elravia.battery.pro.service;

final class CustomModeCheckTask implements Runnable {
    final BatteryService service;

    CustomModeCheckTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        int lastSwitchedMode = service.preferences.getInt("ModeId", 1);
        if (lastSwitchedMode == 6) {
            int lastSwitchedUserMode = service.preferences.getInt("CustomModeType", 1);
            if (lastSwitchedUserMode == 2) {
                service.switchMode(lastSwitchedMode);
            }
        }
    }
}
