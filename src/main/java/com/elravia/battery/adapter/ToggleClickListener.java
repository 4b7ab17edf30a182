/*
 * Toggles an app row's selection when the row itself is tapped by inverting the AppItem's flag and
 * setting the checkbox to match. setChecked does not fire the box's click listener, so
 * CheckChangeListener is not run.
 */
package com.elravia.battery.adapter;

import android.view.View;
import android.widget.CheckBox;

final class ToggleClickListener
  implements View.OnClickListener
{
  private final CheckBox checkBox;
  private final AppItem item;
  final AppWidgetAdapter owner;
  
  ToggleClickListener(AppWidgetAdapter adp, AppItem itm, CheckBox checkbox)
  {
    this.owner = adp;
    this.item = itm;
    this.checkBox = checkbox;
  }
  
  public final void onClick(View v)
  {
    boolean bool = this.item.isEnabled() ? false : true;
    
    this.item.setEnabled(bool);
    this.checkBox.setChecked(bool);
  }
}
