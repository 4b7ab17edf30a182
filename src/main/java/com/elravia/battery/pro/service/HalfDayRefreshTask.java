/*
 * Starts an endless cycle: each run calls checkForUpdate, then reposts this same instance for 12
 * hours later. Stopping it requires removing this instance's callbacks.
 */
package com.elravia.battery.pro.service;

/**
 * Runs the periodic check every 12 hours (43200000ms).
 */
final class HalfDayRefreshTask implements Runnable {
    final BatteryService service;

    HalfDayRefreshTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.checkForUpdate();
        service.handler.postDelayed(this, 43200000L);
    }
}
