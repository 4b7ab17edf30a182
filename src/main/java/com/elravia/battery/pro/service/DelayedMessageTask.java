/*
 * Does no work itself. It sends code 7 to service.handler, so the effect comes from how that
 * handler treats message 7, on the handler's thread.
 */
package com.elravia.battery.pro.service;

import com.common.util.BatteryPhoneShareHelper;

/**
 * Sends message 7 to the service handler.
 */
final class DelayedMessageTask implements Runnable {
    final BatteryService service;

    DelayedMessageTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryPhoneShareHelper.sendMessage(service.handler, 7);
    }
}
