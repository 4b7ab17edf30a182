/*
 * Pairs a numeric code with a label; the title resource is always R.string.init, whatever the
 * constructor receives.
 */
package com.elravia.battery.control;

import com.elravia.battery.pro.R;

public final class StatusItem {
  private int code;
  private String label;
  private int titleResId;
  
  public StatusItem(int code, String label)  {
    this.code = code;
    this.label = label;
    this.titleResId = R.string.init;
  }
  
  public final String getLabel()
  {
    return this.label;
  }
  
  public final int getTitleResId()
  {
    return this.titleResId;
  }
}
