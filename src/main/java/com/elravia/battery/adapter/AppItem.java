/*
 * One launchable app in a list: the ResolveInfo that identifies it, a display label, and an
 * enabled flag that starts false and is flipped by the widget's checkbox listeners. Two items are
 * equal when their package names and activity class names match, which lets List.remove and
 * contains find an item through another instance.
 */
package com.elravia.battery.adapter;

import android.content.pm.ResolveInfo;

public final class AppItem implements ListEntry
{
  private boolean enabled;
  private ResolveInfo info;
  private String label;
  
  public AppItem(ResolveInfo resInfo, String lbl)
  {
    this.label = lbl;
    this.info = resInfo;
    this.enabled = false;
  }
  
  public final boolean isEnabled()
  {
    return this.enabled;
  }
  
  public final void setEnabled(boolean enable)
  {
    this.enabled = enable;
  }
  
  public final String getLabel()
  {
    return this.label;
  }
  
  @Override
  public final boolean isSection()
  {
    return false;
  }
  
  public final ResolveInfo getResolveInfo()
  {
    return this.info;
  }
  
  public final boolean equals(Object o) {
    boolean equals = false;
    if ((o != null) && ((o instanceof AppItem))) {
      AppItem item = (AppItem)o;
      
      // Only this item's names are checked for null; if the other item's package name is null,
      // String.equals returns false.
      if ((this.info != null) && (item.info != null) && (this.info.activityInfo.packageName != null) && (this.info.activityInfo.name != null))
      {

        equals = (this.info.activityInfo.packageName.equals(item.info.activityInfo.packageName)) && (this.info.activityInfo.name.equals(item.info.activityInfo.name));
      } else {
        equals = super.equals(o);
      }
    } else {
      equals = super.equals(o);
    }
    
    return equals;
  }
}
