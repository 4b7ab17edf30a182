/*
 * Reports a delete-icon click to the adapter's listener as onItemRemoved for its item, reading the
 * listener at click time and doing nothing while it is null.
 */
package com.elravia.battery.adapter;

import android.view.View;

final class AppFilterClickListener
  implements View.OnClickListener
{
  private final AppItem item;
  final AppFilterAdapter owner;
  
  AppFilterClickListener(AppFilterAdapter adp, AppItem itm)
  {
    this.owner = adp;
    this.item = itm;
  }
  
  public final void onClick(View arg0)
  {
    if (this.owner.listener != null) {
      this.owner.listener.onItemRemoved(this.item);
    }
  }
}
