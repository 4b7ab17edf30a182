/*
 * Routes state-change broadcasts to the matching ReminderDialog row so it redraws: Wi-Fi to slot
 * 1, Bluetooth to slot 2, tethering to slot 4 and GPS updates to slot 5.
 */
package com.elravia.battery.pro.gui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StatusReceiver  extends BroadcastReceiver {
  StatusReceiver(ReminderDialog dialog) {
    this.owner = dialog;
  }
  
  ReminderDialog owner;
  
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String action = paramIntent.getAction();
    if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action))
    {
      // A null slot means no row was ever stored for it, so the refresh is skipped.
      if (this.owner.reminderManager.getSlot1() != null)
      this.owner.reminderManager.getSlot1().refresh();
    }
    else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action))
    {
      if (this.owner.reminderManager.getSlot2() != null)
      this.owner.reminderManager.getSlot2().refresh();
    }
    else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action))
    {
      if (this.owner.reminderManager.getSlot4() != null)
      this.owner.reminderManager.getSlot4().refresh();
    }
    else
    {
      // Any other action, UPDATE_SYNC included, returns without refreshing anything.
      if (!("android.intent.action.UPDATE_GPS".equals(action)) || (this.owner.reminderManager.getSlot5() == null))
        return;
      this.owner.reminderManager.getSlot5().refresh();
    }
  }
}
