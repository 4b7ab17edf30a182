package com.elravia.battery.pro.service;

import com.common.util.BatteryPhoneShareHelper;

/**
 * Submitted to the service executor; sends message 1, so the handler rebuilds the notification
 * for the last battery level on its own thread.
 */
final class NotificationUpdateTask implements Runnable {
    final BatteryService service;

    NotificationUpdateTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryPhoneShareHelper.sendMessage(service.handler, 1);
    }
}
