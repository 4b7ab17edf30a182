/*
 * Attached to section header rows so a tap on one does nothing, replacing any row listener left
 * behind on a recycled view.
 */
package com.elravia.battery.adapter;

import android.view.View;

final class SectionClickListener
  implements View.OnClickListener
{
  final AppWidgetAdapter owner;
  
  SectionClickListener(AppWidgetAdapter paramAppWidgetAdapter)
  {
    this.owner = paramAppWidgetAdapter;
  }
  
  // Section headers swallow clicks
  public final void onClick(View arg0)
  {
  }
}
