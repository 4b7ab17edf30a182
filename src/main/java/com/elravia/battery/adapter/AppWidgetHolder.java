package com.elravia.battery.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views for one row, shared by the header and app layouts.
 */
final class AppWidgetHolder
{
  CheckBox checkBox;
  TextView sectionText;
  ImageView appIcon;
  TextView appText;
  final AppWidgetAdapter owner;
  
  AppWidgetHolder(AppWidgetAdapter adp)
  {
    this.owner = adp;
  }
}
