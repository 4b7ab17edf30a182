/*
 * Orders AppItem entries alphabetically by label with case-sensitive String.compareTo; when either
 * entry is null the two compare as equal.
 */
package com.elravia.battery.adapter;

import java.util.Comparator;

public final class AppNameComparator
  implements Comparator
{
  public final int compare(Object lhs, Object rhs)
  {
    AppItem arg0 = (AppItem)lhs;
    AppItem arg1 = (AppItem)rhs;
    int result = 0;
    
    if ((arg0 != null) && (arg1 != null)) {
      return arg0.getLabel().compareTo(arg1.getLabel());
    }
    
    return result;
  }
}
