package com.elravia.battery.pro.service;

/**
 * Posted by ScreenStateReceiver when the screen comes on.
 */
final class ScheduledTask implements Runnable {
    final BatteryService service;

    ScheduledTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryService.handleScreenOn(service);
    }
}
