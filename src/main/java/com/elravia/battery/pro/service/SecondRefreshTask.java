package com.elravia.battery.pro.service;

import com.elravia.battery.format.WirelessSleepTracker;

/**
 * Saves a snapshot, then posts the snapshot task again after 10 seconds.
 */
final class SecondRefreshTask implements Runnable {
    final BatteryService service;

    SecondRefreshTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // A save that throws leaves the snapshot task unposted.
        WirelessSleepTracker.saveSnapshot(service.getBaseContext());
        service.handler.postDelayed(service.mobileDataOnRunnable, 10000L);
    }
}
