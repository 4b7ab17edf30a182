/*
 * Copies a checkbox's state into its AppItem's enabled flag on click. By then the box has already
 * toggled, so the flag receives the new state.
 */
package com.elravia.battery.adapter;

import android.view.View;
import android.widget.CheckBox;

final class CheckChangeListener
  implements View.OnClickListener
{
  private final CheckBox checkBox;
  private final AppItem item;
  final AppWidgetAdapter owner;
  
  CheckChangeListener(AppWidgetAdapter adp, AppItem itm, CheckBox checkbox)
  {
    this.owner = adp;
    this.item = itm;
    this.checkBox = checkbox;
  }
  
  public final void onClick(View v)
  {
    this.item.setEnabled(this.checkBox.isChecked());
  }
}
