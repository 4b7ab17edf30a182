package com.elravia.battery.pro.service;

import android.os.Binder;

/**
 * The binder onBind hands out; it carries the running service.
 */
final class ServiceBinder extends Binder {
    final BatteryService service;

    ServiceBinder(BatteryService service) {
        this.service = service;
    }
}
