/*
 * Holds the TextView of the closed spinner's view so getView can rebind a recycled view without
 * findViewById.
 */
package com.elravia.battery.adapter;

import android.widget.TextView;

final class SpinnerItemHolder
{
  TextView textView;
  final SpinnerAdapter adapter;
  
  private SpinnerItemHolder(SpinnerAdapter parent)
  {
    this.adapter = parent;
  }
  
  SpinnerItemHolder(SpinnerAdapter parent, byte unused)
  {
    this(parent);
  }
}
