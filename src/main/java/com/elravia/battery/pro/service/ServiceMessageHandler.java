/*
 * Dispatches messages by their what code on the handler's looper. 1, 4 and 7 refresh battery or
 * notification state. 2, 5 and 8 change views. 3 and 6 show toasts. Unknown codes do nothing.
 * Codes 4, 5 and 7 are the ones WaveAnimationTask and DelayedMessageTask send to service.handler.
 */
package com.elravia.battery.pro.service;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;

final class ServiceMessageHandler extends Handler {
    final BatteryService service;

    ServiceMessageHandler(BatteryService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Notification updates are gated by soundEnabled, the same flag
                // SystemEventReceiver checks before queuing NotificationUpdateTask.
                if (BatteryConstants.soundEnabled) {
                    try {
                        BatteryService.updateNotification(service, service.lastBatteryLevel);
                    } catch (Exception e) {
                        // The failure is printed and dropped, so it never propagates out of
                        // handleMessage.
                        e.printStackTrace();
                    }
                }
                break;

            case 2:
                service.levelText.setText("" + msg.arg1);
                break;

            case 3:
                CustomizeToast.makeText(service.getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT, R.drawable.dialog_error_icon).show();
                break;

            case 4:
                // Runs as a fixed sequence: status refresh, quick settings load, mode reload, then
                // checkForUpdate.
                BatteryService.refreshBatteryStatus(service);
                BatteryService.loadQuickSettings(service);
                BatteryService.reloadMode(service);
                service.checkForUpdate();
                break;

            case 5: {
                if (service.modeLayout != null) {
                    // arg1 must be a valid index into modeButtonIds; WaveAnimationTask sends 0 up
                    // to length minus one.
                    View child = service.modeLayout.findViewById(service.modeButtonIds[msg.arg1]);
                    // Visibility 0 is View.VISIBLE, so hidden or gone buttons are not animated.
                    if (child != null && child.getVisibility() == 0) {
                        child.startAnimation(AnimationUtils.loadAnimation(service.getBaseContext(), R.anim.wave_scale));
                    }
                }
                break;
            }

            case 6: {
                int soundId = msg.arg1;
                // The first mode name is fixed at 6, and arg1 picks the second name through
                // getModeNameResId. This is the same text SwitchModeToastTask builds.
                String notiMsg = service.getString(R.string.switch_to) + " " + BatteryUtils.getModeName(service.getBaseContext(), 6) + " (" + service.getString(BatteryService.getModeNameResId(soundId)) + ")";
                CustomizeToast.makeText(service.getBaseContext(), notiMsg, Toast.LENGTH_LONG, R.drawable.dialog_ok_icon).show();
                break;
            }

            case 7:
                BatteryService.refreshNotificationIcon(service);
                break;

            case 8:
                if (service.rocketImage != null) {
                    Animation anim = AnimationUtils.loadAnimation(service.getBaseContext(), R.anim.rocket_up);
                    // The listener is given this handler, not the service.
                    anim.setAnimationListener(new RocketAnimationListener(this));
                    service.rocketImage.startAnimation(anim);
                }
                if (msg.obj != null) {
                    // When set, obj must be a String; any other type throws ClassCastException.
                    String parstr = (String) msg.obj;
                    BatteryService.showSuccessToast(service, parstr);
                }
                break;

            default:
                break;
        }
    }
}
