/*
 * Runs BatteryService.cleanMemorySilently once on each run. It holds no state beyond the service
 * it was given.
 */
package com.elravia.battery.pro.service;

final class StateUpdateTask implements Runnable {
    final BatteryService service;

    StateUpdateTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryService.cleanMemorySilently(service);
    }
}
