package com.elravia.battery.pro.service;

import com.elravia.battery.format.WirelessSleepTracker;

/**
 * Saves a snapshot, then posts the mobile data enable task after 10 seconds.
 */
final class SecondRefreshTask implements Runnable {
    final BatteryService service;

    SecondRefreshTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // A save that throws leaves the mobile data enable task unposted.
        WirelessSleepTracker.saveSnapshot(service.getBaseContext());
        service.handler.postDelayed(service.mobileDataOnRunnable, 10000L);
    }
}
