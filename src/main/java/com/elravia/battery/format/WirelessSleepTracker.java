package com.elravia.battery.format;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/**
 * wireless speed
 *
 *
 */
public final class WirelessSleepTracker {

    /**
     * record the current time and traffic total and start timing
     *
     * @param context
     *            context
     */
    public static void saveSnapshot(final Context context) {
        // elapsedRealtime counts deep sleep and ignores wall clock changes, so the later
        // difference covers time spent asleep.
        long time = SystemClock.elapsedRealtime();

        long totalBytes = 0;
        // -1 means the device reports no totals, and then 0 is stored.
        if (TrafficStats.getTotalRxBytes() != -1) {
            totalBytes = TrafficStats.getTotalRxBytes()
                    + TrafficStats.getTotalTxBytes();
        }

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putLong("WirelessSleepTime", time);
        edit.putLong("WirelessSleepBytes", totalBytes);
        edit.commit();
    }

    /**
     * check whether the traffic since the snapshot is at least 1024 bytes per second
     *
     * @param context
     *            context
     */
    public static boolean isActive(final Context context) {

        long timeNow = SystemClock.elapsedRealtime();

        // in unit of byte
        long totalBytes = 0;
        if (TrafficStats.getTotalRxBytes() != -1) {
            totalBytes = TrafficStats.getTotalRxBytes()
                    + TrafficStats.getTotalTxBytes();
        }

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Both values are 0 if no snapshot was saved, so the rate is then averaged since boot.
        long lastTime = prefs.getLong("WirelessSleepTime", 0);
        long lastBytes = prefs.getLong("WirelessSleepBytes", 0);
        // Counters restart at boot, so a snapshot from an earlier boot is ignored likewise.
        if (lastTime > timeNow || lastBytes > totalBytes) {
            lastTime = 0;
            lastBytes = 0;
        }

        // in unit of second
        long diffTime = Math.max((timeNow - lastTime) / 1000, 1);
        long diffBytes = totalBytes - lastBytes;

        // Long division happens before widening to double. Example: 3000 bytes over 2 s gives
        // 1500.0, and any fraction is lost.
        double speed = diffBytes / diffTime;

        // The threshold applies to received and sent bytes together.
        return speed >= 1024;
    }

}
