/*
 * Runs BatteryService.cleanMemorySilently once for the held service. In effect it is identical to
 * InternalCheckTask and StateUpdateTask.
 */
package com.elravia.battery.pro.service;

final class InternalUpdateTask implements Runnable {
    final BatteryService service;

    InternalUpdateTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryService.cleanMemorySilently(service);
    }
}
