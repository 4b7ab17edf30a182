/*
 * Caches the eight child views of a battery usage row (icon, gauge, percent, title, running
 * status, summary, comparison value and wrench icon) so BatteryInfoAdapter can rebind recycled
 * rows without lookups.
 */
package com.elravia.battery.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class BatteryInfoHolder
{
  TextView title;
  TextView summary;
  TextView percent;
  TextView compValue;
  TextView runningStatus;
  ImageView appIcon;
  ImageView wrenchIcon;
  ProgressBar gauge;
  final BatteryInfoAdapter owner;
  
  private BatteryInfoHolder(BatteryInfoAdapter adp)
  {
    this.owner = adp;
  }
  
  BatteryInfoHolder(BatteryInfoAdapter adp, byte unused)
  {
    this(adp);
  }
}
