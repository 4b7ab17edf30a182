package com.elravia.battery.pro.service;

/**
 * Posted by ScreenStateReceiver when the screen goes off.
 */
final class BackgroundTask implements Runnable {
    final BatteryService service;

    BackgroundTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryService.handleScreenOff(service);
    }
}
