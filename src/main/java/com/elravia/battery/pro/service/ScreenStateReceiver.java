/*
 * Switches the service handler between screen-on and screen-off work. On screen on it cancels the
 * pending custom-mode, scheduled, background and lock-screen runnables, then posts
 * scheduledRunnable and updateRunnable. On screen off it cancels those plus updateRunnable and
 * posts only backgroundRunnable. useDefaultMode records which side is active. Nothing happens
 * until setRegistered(true, ...) registers the receiver, and setRegistered(false, ...) on the same
 * context stops it.
 */
package com.elravia.battery.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class ScreenStateReceiver extends BroadcastReceiver {
    final BatteryService service;

    private ScreenStateReceiver(BatteryService service) {
        this.service = service;
    }

    /**
     * The byte is ignored. It only gives this package-level constructor a signature distinct from
     * the private one it delegates to.
     */
    ScreenStateReceiver(BatteryService service, byte marker) {
        this(service);
    }

    @Override
    public final void onReceive(Context context, Intent arg1) {
        String s = arg1.getAction();
        if ("android.intent.action.SCREEN_ON".equals(s)) {
            service.useDefaultMode = true;
            
            // Removing scheduledRunnable before posting it keeps a single queued copy instead of
            // one per screen event.
            service.handler.removeCallbacks(service.customModeRunnable);
            service.handler.removeCallbacks(service.scheduledRunnable);
            service.handler.removeCallbacks(service.backgroundRunnable);
            service.handler.removeCallbacks(service.lockScreenRunnable);
            
            service.handler.post(service.scheduledRunnable);
            service.handler.post(service.updateRunnable);
        } else if ("android.intent.action.SCREEN_OFF".equals(s)) {
            service.useDefaultMode = false;
            
            service.handler.removeCallbacks(service.customModeRunnable);
            service.handler.removeCallbacks(service.scheduledRunnable);
            service.handler.removeCallbacks(service.backgroundRunnable);
            // updateRunnable is removed only here, which stops ForegroundAppMonitorTask's 2 second
            // repost cycle while the screen is off.
            service.handler.removeCallbacks(service.updateRunnable);
            service.handler.removeCallbacks(service.lockScreenRunnable);
            
            service.handler.post(service.backgroundRunnable);
        }
    }

    public final void setRegistered(boolean register, Context context) {
        if (register) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.SCREEN_OFF");
                context.registerReceiver(this, filter);
            } catch (Exception ignored) {
            }
        } else {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which is swallowed here.
                context.unregisterReceiver(this);
            } catch (Exception ignored) {
            }
        }
    }
}
