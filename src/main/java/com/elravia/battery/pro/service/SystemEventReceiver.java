/*
 * Handles the service's broadcasts. BATTERY_CHANGED turns level and scale into a percent. It may
 * beep on a plug change or on reaching full, then passes plug, level, health, voltage,
 * temperature, status and a CPU frequency reading to updateBatteryStatus. The other actions show,
 * hide or move the floating view, refresh single quick-setting slots, rebuild notification text,
 * or clear the screen while the phone rings. Its only own state is lastPluggedState; the rest is
 * shared on the service and in BatteryConstants. Any exception is logged and dropped.
 */
package com.elravia.battery.pro.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.elravia.battery.control.BeepPlayer;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;

final class SystemEventReceiver extends BroadcastReceiver {
    final BatteryService service;
    /**
     * Stays -1 until the first BATTERY_CHANGED, so the first event never counts as a plug change
     * or a fresh full charge.
     */
    private int lastPluggedState = -1;

    SystemEventReceiver(BatteryService batteryService) {
        service = batteryService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                int plugged = intent.getIntExtra("plugged", 0);
                // The scale is stored in the shared static that ForegroundAppMonitorTask divides
                // by. A missing scale defaults to 100.
                BatteryService.batteryCapacity = intent.getIntExtra("scale", 100);
                // Uses integer percent: a level of 45 on a scale of 50 gives 90. A scale of 0
                // throws ArithmeticException, which is logged by the outer catch.
                int level = intent.getIntExtra("level", 0) * 100 / BatteryService.batteryCapacity;

                if (BatteryConstants.lowAlertSent) {
                    int temp = BatteryUtils.readBatteryTemperature();
                    if (temp >= 0) {
                        if (temp > 100) {
                            temp = 100;
                        }
                        level = temp;
                    }
                }

                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                // A plug state that differs from the previous event, with the level below 100,
                // beeps when wakeLockHeld is set. For example, going from 0 to 2 at 80 beeps.
                if ((lastPluggedState != -1 && lastPluggedState != plugged)
                        && level != 100) {
                    if (BatteryConstants.wakeLockHeld) {
                        BeepPlayer.getInstance(service.getBaseContext()).play();
                    }
                } else if ((lastPluggedState != -1 && level == 100 && service.lastBatteryLevel < 100 && service.lastBatteryLevel != -1 && status == BatteryManager.BATTERY_STATUS_FULL)
                        || (lastPluggedState != -1 && level == 100 && service.lastBatteryLevel < 100 && service.lastBatteryLevel != -1 && status == BatteryManager.BATTERY_STATUS_CHARGING)) {
                    // full charge alert branch
                    if (BatteryConstants.vibrateEnabled) {
                        BeepPlayer.getInstance(service.getBaseContext()).play();
                    }
                }

                // Updated only after both checks, so they compared against the previous event's
                // plug state.
                lastPluggedState = plugged;
                int parsedVoltage = intent.getIntExtra("voltage", 0);
                // The refresh call comes before the getter, the same pairing
                // ForegroundAppMonitorTask uses with batteryUpdate and getLastBatteryLevel.
                BatteryExec.getInstance().scalingCurFreq();
                int cpufreq = BatteryExec.getInstance().getLastScalingCurFreq();
                // Kept on the service for the UPDATE_NOTIFICATION_STYLE branch. A missing extra
                // reads as 1.
                service.healthStatus = intent.getIntExtra("health", 1);
                int temperature = intent.getIntExtra("temperature", 0);
                service.updateBatteryStatus(cpufreq, lastPluggedState, level, service.healthStatus, parsedVoltage, temperature, status);
            } else if ("android.intent.action.START_SERVICE_DIALOG".equals(action)) {
                BatteryService.showAnimatedFloatation(service);
            } else if ("android.intent.action.END_SERVICE_DIALOG".equals(action)) {
                BatteryService.hideFloatation(service);
            } else if ("action.battery.pro.show.floatation.window.notification".equals(action)) {
                // Acts only while the view is hidden by flag. It clears the flag, cancels the
                // notification whose id is that string resource id, then adds the view if it is
                // not on screen.
                if (service.floatationHidden) {
                    service.floatationHidden = false;
                    NotificationManager notificationManager = (NotificationManager) service.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(R.string.the_floatation_window_infomation);
                    service.checkViewState();
                    if (service.floatationView != null && !service.floatationView.isShown()) {
                        try {
                            service.windowManager.addView(service.floatationView, BatteryService.floatationLayoutParams);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else if ("android.intent.action.SWHO_FLOATATION_WINDOW".equals(action)) {
                // Adds the view without touching floatationHidden or the notification.
                service.checkViewState();
                if (service.floatationView != null && !service.floatationView.isShown()) {
                    try {
                        service.windowManager.addView(service.floatationView, BatteryService.floatationLayoutParams);
                    } catch (Exception ignored) {
                    }
                }
            } else if ("android.intent.action.UPDATE_NOTIFICATION".equals(action)) {
                // Stores the notification type preference in BatteryConstants.lastLevel before
                // layoutRunnable runs on the executor, off the receiver's thread.
                BatteryConstants.lastLevel = service.preferences.getInt(BatteryConstants.notificationTypeKey, 0);
                service.executor.submit(service.layoutRunnable);
            } else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
                // Each radio or setting broadcast refreshes only its own slot. A null slot is
                // skipped.
                if (service.rowManager.getSlot1() != null) {
                    service.rowManager.getSlot1().refresh();
                }
            } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                if (service.rowManager.getSlot6() != null) {
                    service.rowManager.getSlot6().refresh();
                }
            } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                if (service.rowManager.getSlot4() != null) {
                    service.rowManager.getSlot4().refresh();
                }
            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                BatteryService.handleConnectivityChange(service, intent);
            } else if ("android.intent.action.UPDATE_GPS".equals(action)) {
                if (service.rowManager.getSlot2() != null) {
                    service.rowManager.getSlot2().refresh();
                }
            } else if ("android.intent.action.UPDATE_SYNC".equals(action)) {
                if (service.rowManager.getSlot9() != null) {
                    service.rowManager.getSlot9().refresh();
                }
            } else if ("android.intent.action.PHONE_STATE".equals(action)) {
                // Call state 1 is TelephonyManager.CALL_STATE_RINGING. Dialogs and view close
                // regardless of tipCountB, but ForegroundAppMonitorTask may add the view back on
                // its next tick if a home package is in front.
                if (service.telephonyManager.getCallState() == 1) {
                    if (service.dialog != null && service.dialog.isShowing()) {
                        service.dialog.dismiss();
                    }
                    if (service.floatationDialog.isShowing()) {
                        service.floatationDialog.dismiss();
                    }
                    service.checkViewState();
                    if (service.floatationView != null && service.floatationView.isShown()) {
                        service.windowManager.removeView(service.floatationView);
                    }
                }
            } else if ("android.intent.action.UPDATE_NOTIFICATION_STYLE".equals(action)) {
                // Values follow BatteryManager health codes 2 to 6. 1, 7 and any other code show
                // the unknown text.
                if (service.healthStatus == 2) {
                    service.batteryHealthText = service.getString(R.string.battery_health_good);
                } else if (service.healthStatus == 3) {
                    service.batteryHealthText = service.getString(R.string.battery_health_overheat);
                } else if (service.healthStatus == 4) {
                    service.batteryHealthText = service.getString(R.string.battery_health_dead);
                } else if (service.healthStatus == 5) {
                    service.batteryHealthText = service.getString(R.string.battery_health_over_voltage);
                } else if (service.healthStatus == 6) {
                    service.batteryHealthText = service.getString(R.string.battery_health_unspecified_failure);
                } else {
                    service.batteryHealthText = service.getString(R.string.battery_health_unknown);
                }

                int batteryTemperature = BatteryExec.getInstance().getLastBatteryTemperature();
                // tempAlertSent picks formatFahrenheit. Otherwise the raw value goes through
                // formatTenths and gets the units string appended.
                if (BatteryConstants.tempAlertSent) {
                    service.batteryTempText = BatteryUtils.formatFahrenheit(service.getBaseContext(), batteryTemperature);
                    service.temperatureText.setText(service.batteryTempText);
                } else {
                    service.batteryTempText = String.format("%s%s", new Object[]{
                            BatteryService.formatTenths(batteryTemperature), service.getString(R.string.battery_temperature_units)
                    });
                    service.temperatureText.setText(service.batteryTempText);
                }
                // Same soundEnabled gate as message 1 of ServiceMessageHandler.
                if (BatteryConstants.soundEnabled) {
                    service.executor.submit(new NotificationUpdateTask(service));
                }
            } else if ("android.intent.action.UPDATE_FLOATATION_BG_DIALOG".equals(action)) {
                service.updateFloatationBackground();
                // The shared layout params take the new position even when the view is off screen,
                // so the next addView, which passes the same params, uses it.
                BatteryService.floatationLayoutParams.x = service.floatationX;
                BatteryService.floatationLayoutParams.y = service.floatationY;
                if (service.floatationView != null && service.floatationView.isShown()) {
                    try {
                        service.windowManager.updateViewLayout(service.floatationView, BatteryService.floatationLayoutParams);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception exception) {
            // Every failure, including a zero battery scale, ends here under the BatteryService
            // tag. The receiver never rethrows.
            Log.e("BatteryService", "Exception", exception);
        }
    }
}
