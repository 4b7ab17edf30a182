/*
 * Does two jobs on each tick. First it shows the floating view while a home package is in front,
 * and hides it and its dialogs over other apps. Then it refreshes levelText in the way
 * BatteryConstants.tipCountC selects. It reads and writes shared service fields, such as the tick
 * counters, lastRxBytes, lastBatteryLevel and runningTaskInfo. It also reads
 * BatteryService.batteryCapacity, which SystemEventReceiver sets. Exceptions in either job are
 * swallowed, so the run still ends by posting service.updateRunnable after 2000 ms.
 * ScreenStateReceiver posts that runnable on screen on and removes it on screen off.
 */
package com.elravia.battery.pro.service;

import android.app.ActivityManager;

import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.TrafficStatsReader;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;

/**
 * Polls the foreground task, updates the floating window and posts the monitor again after 2000ms.
 */
final class ForegroundAppMonitorTask implements Runnable {
    final BatteryService service;

    ForegroundAppMonitorTask(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            // Asks for at most two tasks. The list and the chosen entry are kept on the service,
            // so they outlive this run.
            service.runningTasks = service.activityManager.getRunningTasks(2);
            // A null or empty list skips the window logic but still runs the tip update below.
            // Element 0 is the most recent task.
            if (service.runningTasks != null && (service.runningTasks.size() == 2 || service.runningTasks.size() == 1)) {
                service.runningTaskInfo = (ActivityManager.RunningTaskInfo) service.runningTasks.get(0);

                // topActivity is not null-checked. If it throws, the outer catch skips the rest of
                // this run, but the repost still happens.
                service.currentPackage = service.runningTaskInfo.topActivity.getPackageName();

                // A package among the homePackages keys counts as home: the view is shown there
                // and taken down over any other app.
                if (service.homePackages.containsKey(service.currentPackage)) {
                    // While floatationHidden is set, nothing is added. SystemEventReceiver clears
                    // the flag on its show-notification action.
                    if (!service.floatationHidden) {
                        service.checkViewState();
                        // Adds the view only if it exists, is not on screen, no floatation dialog
                        // is showing and tipCountB is not 2. A failing add is ignored and tried
                        // again on the next tick.
                        if (service.floatationView != null && !service.floatationView.isShown()
                                && !service.floatationDialog.isShowing()
                                && BatteryConstants.tipCountB != 2) {
                            try {
                                service.windowManager.addView(service.floatationView, BatteryService.floatationLayoutParams);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else {
                    // Outside home apps, tipCountB values 1 and 3 keep the dialogs and the view
                    // up. Any other value closes them.
                    if (service.floatationDialog.isShowing()) {
                        if (service.dialog != null && service.dialog.isShowing()
                                && BatteryConstants.tipCountB != 1
                                && BatteryConstants.tipCountB != 3) {
                            service.dialog.dismiss();
                            // clearDialog runs only right after the dismiss, when the dialog was
                            // showing.
                            BatteryService.clearDialog(service);
                        }
                        if (BatteryConstants.tipCountB != 1
                                && BatteryConstants.tipCountB != 3) {
                            service.floatationDialog.dismiss();
                        }
                    }
                    service.checkViewState();
                    if (service.floatationView != null && service.floatationView.isShown()
                            && BatteryConstants.tipCountB != 1
                            && BatteryConstants.tipCountB != 3) {
                        // Unlike the add, this removal is not wrapped. A failure goes to the outer
                        // catch and skips the tip update for this tick.
                        service.windowManager.removeView(service.floatationView);
                    }
                }
            }

            // tipCountC selects the text: 1 is the received-byte rate, 2 and 3 run the two memory
            // updates on a five-tick cycle, 5 and 4 run load average and CPU usage on each tick,
            // and 0 shows the battery level when configChanged is set.
            if (BatteryConstants.tipCountC == 1) {
                // trafficTick is reset to 0 right after each increment. From 0, this branch
                // therefore reads traffic on every tick, that is every 2 seconds.
                if (service.trafficTick % 2 != 0 || service.trafficTick == 0) {
                    if (service.trafficTick == 0) {
                        long trafficBytes = TrafficStatsReader.readRxBytes();
                        // -1 marks an unreadable counter. N/A is shown, and lastRxBytes is set to
                        // 0 below, so the next good read shows 0.0K/s instead of a jump.
                        if (trafficBytes == -1L) {
                            service.levelText.setText("N/A");
                        }
                        // Gives the bytes since the last tick. Dividing by 2 below turns this into
                        // a per-second rate over the 2 second interval.
                        long trafficChange = trafficBytes - service.lastRxBytes;
                        if (trafficChange > 0L && service.lastRxBytes != 0L) {
                            // 2097152 bytes over 2 seconds is 1 MiB/s, the switch point to M/s.
                            // For example, 3145728 bytes gives 3145728 / 1024 / 1024 / 2 = 1.5
                            // before formatting.
                            if (trafficChange >= 2097152L) {
                                String displayText = BatteryService.formatOneDecimal(trafficChange / 1024.0F / 1024.0F / 2.0F) + "M/s";
                                service.levelText.setText(displayText);
                            } else {
                                // For example, 204800 bytes gives 204800 / 1024 / 2 = 100 before
                                // formatting, followed by K/s.
                                String displayText = BatteryService.formatOneDecimal(trafficChange / 1024.0F / 2.0F) + "K/s";
                                service.levelText.setText(displayText);
                            }
                        } else if (trafficBytes != -1L && (service.lastRxBytes == 0L
                                || trafficChange == 0L)) {
                            service.levelText.setText("0.0K/s");
                        }
                        service.lastRxBytes = trafficBytes == -1L ? 0L : trafficBytes;
                    }
                    service.trafficTick++;
                    if (service.trafficTick > 0) {
                        service.trafficTick = 0;
                    }
                }
            } else if (BatteryConstants.tipCountC == 2) {
                // Starting from 0, the update runs, then infoTick counts up and wraps to 0 on
                // reaching 5. The update therefore runs on one tick in five, about every 10
                // seconds. Modes 2 and 3 share this counter.
                if (service.infoTick % 5 != 0 || service.infoTick == 0) {
                    if (service.infoTick == 0) {
                        service.updateMemoryPercent();
                    }
                    service.infoTick++;
                    if (service.infoTick >= 5) {
                        service.infoTick = 0;
                    }
                }
            } else if (BatteryConstants.tipCountC == 3) {
                if (service.infoTick % 5 != 0 || service.infoTick == 0) {
                    if (service.infoTick == 0) {
                        service.updateMemorySize();
                    }
                    service.infoTick++;
                    if (service.infoTick >= 5) {
                        service.infoTick = 0;
                    }
                }
            } else if (BatteryConstants.tipCountC == 5) {
                BatteryService.showLoadAverage(service);
            } else if (BatteryConstants.tipCountC == 4) {
                BatteryService.showCpuUsage(service);
            } else {
                // Mode 0 refreshes only when configChanged is set. The flag is cleared first, so
                // one change yields one refresh.
                if (BatteryConstants.tipCountC == 0
                        && BatteryConstants.configChanged) {
                    BatteryConstants.configChanged = false;
                    BatteryExec.getInstance().batteryUpdate();
                    // A last level of 0 falls back to showing the previous lastBatteryLevel.
                    if (BatteryExec.getInstance().getLastBatteryLevel() != 0) {
                        // Scales the raw level to percent. For example, 150 with a batteryCapacity of
                        // 200 gives 75. A scale of 0 throws and is caught below.
                        int level = BatteryExec.getInstance().getLastBatteryLevel() * 100 / BatteryService.batteryCapacity;
                        // When lowAlertSent is set, a non-negative readBatteryTemperature result
                        // replaces the level, capped at 100. A negative result keeps the scaled
                        // level, as in SystemEventReceiver.
                        if (BatteryConstants.lowAlertSent) {
                            int temp = BatteryUtils.readBatteryTemperature();
                            if (temp >= 0) {
                                if (temp > 100) {
                                    temp = 100;
                                }
                                level = temp;
                            }
                        }
                        service.levelText.setText("" + level);
                        // Queues a notification update on the executor only when the shown value
                        // changes. lastBatteryLevel is also what SystemEventReceiver compares
                        // against before its full-charge beep.
                        if (level != service.lastBatteryLevel) {
                            service.lastBatteryLevel = level;
                            service.executor.submit(new NotificationUpdateTask(service));
                        }
                    } else {
                        service.levelText.setText("" + service.lastBatteryLevel);
                    }
                }
            }
        } catch (SecurityException ignored) {
        } catch (Exception ignored) {
        }

        // This line is outside the try, so an exception above does not break the 2 second cycle.
        // The cycle continues until updateRunnable's callbacks are removed from the handler.
        service.handler.postDelayed(service.updateRunnable, 2000L);
    }
}
