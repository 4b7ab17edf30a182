package com.elravia.battery.pro.service;

import android.os.Binder;

/**
 * The binder onBind hands out; no caller reads anything from it.
 */
final class ServiceBinder extends Binder {
    ServiceBinder(BatteryService service) {
    }
}
