/*
 * Acts only when WifiMode reports a state from 0 to 3. It then scans every NetworkInfo from
 * ConnectivityManager for a Wi-Fi entry in state DISCONNECTED; finding one switches Wi-Fi off
 * through WifiMode. Nothing is rescheduled.
 */
package com.elravia.battery.pro.service;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravia.battery.modes.WifiMode;

/**
 * Turns Wi-Fi off when a Wi-Fi network reports itself disconnected.
 */
final class WifiAutoDisableTask implements Runnable {
    final BatteryService service;

    WifiAutoDisableTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        int wifiState = WifiMode.getInstance().getWifiState();
        if (wifiState == 3
                || wifiState == 2
                || wifiState == 1
                || wifiState == 0) {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager connectivityManager = (ConnectivityManager) service.getBaseContext().getSystemService("connectivity");
            NetworkInfo networkInfo[] = connectivityManager.getAllNetworkInfo();
            boolean disconnected = false;
            int len = networkInfo.length;
            for (int x = 0; x < len; x++) {
                NetworkInfo net = networkInfo[x];
                // Null entries and entries that are not disconnected Wi-Fi are skipped. The first
                // match ends the scan.
                if (net == null || net.getState() != NetworkInfo.State.DISCONNECTED
                        || net.getType() != ConnectivityManager.TYPE_WIFI) {
                    continue;
                }
                disconnected = true;
                break;
            }

            if (disconnected) {
                try {
                    // Failures of the disable call are ignored.
                    WifiMode.getInstance().setWifiEnabled(false);
                } catch (SecurityException e) {
                } catch (Exception e) {
                }
            }
        }
    }
}
