package com.elravia.battery.pro.gui;

import com.common.util.BatteryPhoneShareHelper;

/**
 * Sends message 1 to the activity's backHandler when run.
 */
final class QuickCustomizeRunnable implements Runnable {
   final QuickCustomizeActivity activity;

   QuickCustomizeRunnable(QuickCustomizeActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      BatteryPhoneShareHelper.sendMessage(this.activity.backHandler, 1);
   }
}
