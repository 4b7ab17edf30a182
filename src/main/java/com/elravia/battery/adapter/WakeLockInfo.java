/*
 * A mutable record of one package's wake lock figures: time, uid, package name, count and type. It
 * never reports itself as a section. Two records are equal when their package names match, so list
 * lookups treat records for the same package as one even when their uid or counts differ.
 */
package com.elravia.battery.adapter;

public final class WakeLockInfo implements ListEntry
{
  public long time;
  public int uid;
  public String packageName;
  public int count;
  public int type;
  
  @Override
  public final boolean isSection()
  {
    return false;
  }
  
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("WakeLock [time=").append(this.time);
    sb.append(", uid=").append(this.uid);
    sb.append(", packageName=").append(this.packageName);
    sb.append(", count=").append(this.count);
    sb.append(", type=").append(this.type);
    sb.append("]");
    return sb.toString();
  }
  
  public final boolean equals(Object obj) {
    boolean result = true;
    // When this record's package name is null, equality falls back to identity.
    if ((obj != null) && (this.packageName != null) && ((obj instanceof WakeLockInfo)))
    {
      WakeLockInfo lock = (WakeLockInfo)obj;
      result = this.packageName.equals(lock.packageName);
    } else {
      result = super.equals(obj);
    }
    return result;
  }
}
