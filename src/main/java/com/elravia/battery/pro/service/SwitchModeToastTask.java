/*
 * Builds the same mode-switch text as message 6 of ServiceMessageHandler, but when the object is
 * constructed. Each run shows that text as a long toast.
 */
package com.elravia.battery.pro.service;

import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.R;

final class SwitchModeToastTask implements Runnable {
    final BatteryService service;
    private String message;

    public SwitchModeToastTask(BatteryService batteryService, int alertType) {
        service = batteryService;
        // The text is fixed here, so strings resolved later do not change a queued toast.
        // alertType picks the second name through getModeNameResId.
        message = service.getString(R.string.switch_to) + " " + BatteryUtils.getModeName(service.getBaseContext(), 6) + " (" + service.getString(BatteryService.getModeNameResId(alertType)) + ")";
    }

    @Override
    public final void run() {
        CustomizeToast.makeText(service.getBaseContext(), message, Toast.LENGTH_LONG, R.drawable.dialog_ok_icon).show();
    }
}
