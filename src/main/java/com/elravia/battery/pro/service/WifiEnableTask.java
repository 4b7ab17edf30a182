package com.elravia.battery.pro.service;

import com.elravia.battery.modes.WifiMode;

/**
 * Turns Wi-Fi back on after the screen came on, as MobileDataEnableTask does for mobile data.
 */
final class WifiEnableTask implements Runnable {
    final BatteryService service;

    WifiEnableTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            WifiMode.getInstance().setWifiEnabled(true);
        } catch (Exception ignored) {
        }
        BatteryService.saveWifiState(service, false);
    }
}
