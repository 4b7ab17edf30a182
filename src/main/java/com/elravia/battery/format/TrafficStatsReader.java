/*
 * Looks up the TrafficStats total byte counters by reflection in init. readRxBytes then invokes
 * the receive counter, or falls back to BatteryExec when the lookup failed or init was never
 * called. It returns -1 on any error.
 */
package com.elravia.battery.format;

import com.elravia.battery.pro.BatteryExec;

import java.lang.reflect.Method;

/**
 * TrafficStats
 *
 *
 */
public final class TrafficStatsReader {

    private static Class statsClass;
    private static Method rxBytesMethod;
    private static Method txBytesMethod;

    /**
     * initialize
     */
    public static void init() {
        try {
            statsClass = Class.forName("android.net.TrafficStats");
            if (statsClass != null) {
                txBytesMethod = statsClass.getMethod("getTotalTxBytes");
                rxBytesMethod = statsClass.getMethod("getTotalRxBytes");
            }
        } catch (Exception e) {
            statsClass = null;
            txBytesMethod = null;
            rxBytesMethod = null;
        }
    }

    public static long readRxBytes() {
        long rxBytes = -1;

        try {
            if (rxBytesMethod != null) {
                // The counter method is static, so the receiver argument is ignored. The boxed
                // result is turned into a string and parsed back.
                rxBytes = Long.parseLong(rxBytesMethod.invoke(statsClass)
                        .toString());
            } else {
                rxBytes = BatteryExec.getTotalRxBytes();
            }
        } catch (Exception e) {
            rxBytes = -1;
        }

        return rxBytes;
    }

}
