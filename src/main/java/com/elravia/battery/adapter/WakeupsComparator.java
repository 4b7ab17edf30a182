/*
 * Sorts WakeupsInfo entries by descending wakeup count using the right value minus the left. For
 * example, lhs 3 and rhs 7 give 4, which puts 7 first; nulls compare equal.
 */
package com.elravia.battery.adapter;

import java.util.Comparator;

public final class WakeupsComparator
  implements Comparator
{
  public final int compare(Object o1, Object o2)
  {
    ListEntry lhs = (ListEntry)o1;
    ListEntry rhs = (ListEntry)o2;
    
    int result = 0;
    
    if ((lhs != null) && (rhs != null)) {
      WakeupsInfo lh = (WakeupsInfo)lhs;
      WakeupsInfo rh = (WakeupsInfo)rhs;
      result = rh.wakeups - lh.wakeups;
    }
    return result;
  }
}
