/*
 * Caches a filter row's title, icon and delete-icon views so AppFilterAdapter can rebind a
 * recycled row without repeating findViewById.
 */
package com.elravia.battery.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AppFilterHolder
{
  TextView title;
  ImageView icon;
  ImageView deleteIcon;
  final AppFilterAdapter owner;
  
  private AppFilterHolder(AppFilterAdapter adp)
  {
    this.owner = adp;
  }
  
  AppFilterHolder(AppFilterAdapter adp, byte unused)
  {
    this(adp);
  }
}
