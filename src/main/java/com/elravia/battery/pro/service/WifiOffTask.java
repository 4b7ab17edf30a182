package com.elravia.battery.pro.service;

import com.elravia.battery.modes.WifiMode;

/**
 * Turns Wi-Fi off after the screen went off, and records that it is to come back on.
 */
final class WifiOffTask implements Runnable {
    final BatteryService service;

    WifiOffTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            WifiMode.getInstance().setWifiEnabled(false);
            BatteryService.saveWifiState(service, true);
        } catch (Exception ignored) {
        }
    }
}
