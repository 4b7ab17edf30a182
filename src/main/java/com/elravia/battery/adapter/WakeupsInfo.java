/*
 * A mutable record of one component's wakeups: package name, class name, the wakeup count
 * WakeupsComparator sorts by, and a separate count that toString leaves out.
 */
package com.elravia.battery.adapter;

public final class WakeupsInfo implements ListEntry
{
  public String packageName;
  public int wakeups;
  public int count;
  public String className;
  
  @Override
  public final boolean isSection() {
    return false;
  }
  
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("WakeupsInfo [packageName=").append(this.packageName);
    sb.append(", wakeups=").append(this.wakeups);
    sb.append(", className=").append(this.className);
    sb.append("]");
    return sb.toString();
  }
}
