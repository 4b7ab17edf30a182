package com.elravia.battery.pro.service;

/**
 * Updates the state, then posts the periodic task again when an interval is set.
 */
final class PeriodicStateTask implements Runnable {
    final BatteryService service;

    PeriodicStateTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryService.cleanMemorySilently(service);
        // An interval of 0 or less ends the loop after this run; raising it later does not restart
        // the loop unless the task is posted again.
        if (service.checkInterval > 0L) {
            service.handler.postDelayed(service.modeSwitchRunnable, service.checkInterval);
        }
    }
}
