package com.elravia.battery.pro.service;

/**
 * Refreshes, then posts the refresh task again after the refresh interval.
 */
final class PeriodicRefreshTask implements Runnable {
    final BatteryService service;

    PeriodicRefreshTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryService.refreshBatteryStatus(service);
        // Always reposts; checkDelay is read on each run, so a change takes effect from the
        // next cycle, and an interval of 0 reposts with no delay.
        service.handler.postDelayed(service.memoryRunnable, service.checkDelay);
    }
}
