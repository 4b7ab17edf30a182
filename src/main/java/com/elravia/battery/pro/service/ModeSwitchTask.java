/*
 * Either shows a Wi-Fi reminder or turns Wi-Fi off, based on BatteryConstants.minLevelB. Only 4, 5
 * and 6 reach the disable path; any other value shows the reminder and returns.
 */
package com.elravia.battery.pro.service;

import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.pro.BatteryConstants;

final class ModeSwitchTask implements Runnable {
    final BatteryService service;

    ModeSwitchTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (BatteryConstants.minLevelB != 4
                && BatteryConstants.minLevelB != 5
                && BatteryConstants.minLevelB != 6) {
            BatteryService.showWifiReminder(service);
            return;
        }
        int wifiState = WifiMode.getInstance().getWifiState();
        // Wi-Fi is switched off for any state from 0 to 3. Other values, such as 4, leave it
        // alone.
        if (wifiState == 3
                || wifiState == 2
                || wifiState == 1
                || wifiState == 0) {
            try {
                // A SecurityException or any other failure here is ignored, so the task ends
                // quietly.
                WifiMode.getInstance().setWifiEnabled(false);
            } catch (SecurityException ignored) {
            } catch (Exception ignored) {
            }
        }
    }
}
