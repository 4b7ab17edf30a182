package com.elravia.battery.pro.gui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;

/**
 * Saves settings and closes QuickCustomizeActivity when it receives message 1.
 */
final class QuickCustomizeHandler extends Handler {
    final QuickCustomizeActivity activity;

    QuickCustomizeHandler(QuickCustomizeActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        switch(message.what) {
        case 1:
            // Skips a second save and finish once the activity is already closing.
            if(this.activity.isFinishing()) {
                return;
            }

            View loading = this.activity.findViewById(R.id.loadingLinearLayout);
            if(loading != null) {
                loading.setVisibility(View.VISIBLE);
            }

            // Settings are saved before the broadcast, so widget updates read the new values.
            BatteryApplication.app.persistSettings();
            Intent intent = new Intent("android.intent.action.BATTERY_WIDGET_UPDATE_ACTION");
            this.activity.sendBroadcast(intent);
            this.activity.setResult(-1);
            this.activity.finish();
            this.activity.overridePendingTransition(R.anim.still, R.anim.fly_out_right);
        // Any other message code is ignored.
        default:
        }
    }
}
