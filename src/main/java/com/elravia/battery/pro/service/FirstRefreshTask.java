package com.elravia.battery.pro.service;

import com.elravia.battery.format.WirelessSleepTracker;

/**
 * Saves a snapshot, then posts the Wi-Fi enable task after 10 seconds.
 */
final class FirstRefreshTask implements Runnable {
    final BatteryService service;

    FirstRefreshTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // A save that throws leaves the Wi-Fi enable task unposted.
        WirelessSleepTracker.saveSnapshot(service.getBaseContext());
        service.handler.postDelayed(service.wifiOnRunnable, 10000L);
    }
}
