/*
 * Calls BatteryService.cleanMemorySilently once for the held service on each run, with no
 * rescheduling.
 */
package com.elravia.battery.pro.service;

final class InternalCheckTask implements Runnable {
    final BatteryService service;

    InternalCheckTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryService.cleanMemorySilently(service);
    }
}
