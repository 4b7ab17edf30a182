/*
 * Holds the CheckedTextView of a spinner drop-down row so getDropDownView can rebind a recycled
 * row without a lookup.
 */
package com.elravia.battery.adapter;

import android.widget.CheckedTextView;

final class SpinnerDropDownHolder
{
  CheckedTextView checkedText;
  final SpinnerAdapter adapter;
  
  private SpinnerDropDownHolder(SpinnerAdapter parent)
  {
    this.adapter = parent;
  }
  
  SpinnerDropDownHolder(SpinnerAdapter parent, byte unused)
  {
    this(parent);
  }
}
