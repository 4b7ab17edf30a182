/*
 * Forwards every click to BatteryService.openQuickCustomize for the held service. The clicked view
 * is not used.
 */
package com.elravia.battery.pro.service;

import android.view.View;

final class ServiceClickListener implements View.OnClickListener {
    final BatteryService service;

    ServiceClickListener(BatteryService batteryService) {
        service = batteryService;
    }

    @Override
    public final void onClick(View view) {
        BatteryService.openQuickCustomize(service);
    }
}
