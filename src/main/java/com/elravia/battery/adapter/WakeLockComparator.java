/*
 * Sorts WakeLockInfo entries in descending order, by time when the mode is 0 and by count for any
 * other mode. Entries must be WakeLockInfo, or the cast throws.
 */
package com.elravia.battery.adapter;

import java.util.Comparator;

public final class WakeLockComparator
  implements Comparator
{
  private long sortByCount;
  
  public WakeLockComparator(long sortMode)
  {
    this.sortByCount = sortMode;
  }
  
  public final int compare(Object o1, Object o2)
  {
    ListEntry lhs = (ListEntry)o1;
    ListEntry rhs = (ListEntry)o2;
    int result = 0;
    if (this.sortByCount == 0L) {
      if ((lhs != null) && (rhs != null)) {
        WakeLockInfo lh = (WakeLockInfo)lhs;
        WakeLockInfo rh = (WakeLockInfo)rhs;
        // Comparing rather than subtracting the longs avoids overflow. For example, lhs time 9 and
        // rhs time 5 give -1, which puts lhs first.
        result = rh.time > lh.time ? 1 : (rh.time < lh.time ? -1 : 0);
      }
    } else if ((lhs != null) && (rhs != null)) {
      WakeLockInfo lh = (WakeLockInfo)lhs;
      WakeLockInfo rh = (WakeLockInfo)rhs;
      result = rh.count - lh.count;
    }
    return result;
  }
}
