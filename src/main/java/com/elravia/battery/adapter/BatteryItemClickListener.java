/*
 * Handles a tap on a battery row's wrench icon by calling the settings method of the mode that
 * matches the entry's category. BrightnessMode handles SCREEN, SyncMode handles IDLE,
 * BluetoothMode handles BLUETOOTH, WifiMode handles WIFI and MobileDataMode handles CELL. PHONE,
 * APP and any other category cause no action.
 */
package com.elravia.battery.adapter;

import android.view.View;

import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.SyncMode;
import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.pro.gui.fragment.BatteryCategory;

final class BatteryItemClickListener
  implements View.OnClickListener
{
  private final BatteryEntry item;
  final BatteryInfoAdapter owner;
  
  BatteryItemClickListener(BatteryInfoAdapter adp, BatteryEntry itm)
  {
    this.owner = adp;
    this.item = itm;
  }
  
  public final void onClick(View v)
  {
    // The constant sits on the left of each equals call, so a null category falls through every
    // branch with no action instead of throwing.
    if (BatteryCategory.SCREEN.equals(item.getFragment().getCategory())) {
      BrightnessMode.getInstance();
      BrightnessMode.openSettings();
    } else if (BatteryCategory.IDLE.equals(item.getFragment().getCategory())) {
      SyncMode.getInstance();
      SyncMode.openSyncSettings();
    } else if (BatteryCategory.BLUETOOTH.equals(item.getFragment().getCategory())) {
      BluetoothMode.getInstance();
      BluetoothMode.openSettings();
    } else if (BatteryCategory.WIFI.equals(item.getFragment().getCategory())) {
      WifiMode.getInstance();
      WifiMode.openWifiSettings();
    } else if (BatteryCategory.CELL.equals(item.getFragment().getCategory())) {
      MobileDataMode.getInstance();
      MobileDataMode.openSettings();
    } else if (BatteryCategory.PHONE.equals(item.getFragment().getCategory())) {
      
    } else {
      if (BatteryCategory.APP.equals(item.getFragment().getCategory())) {}
    }
  }
}
