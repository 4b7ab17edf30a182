/*
 * Holds the title, summary, time, value, icon and arrow views of one row, together with the
 * AppConsumptionAdapter that created it.
 */
package com.elravia.battery.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class StatsViewHolder
{
  TextView titleView;
  TextView summaryView;
  TextView timeView;
  ImageView arrowIcon;
  ImageView iconView;
  TextView valueView;
  final AppConsumptionAdapter owner;
  
  private StatsViewHolder(AppConsumptionAdapter adp)
  {
    this.owner = adp;
  }
  
  StatsViewHolder(AppConsumptionAdapter adp, byte unused)
  {
    this(adp);
  }
}
