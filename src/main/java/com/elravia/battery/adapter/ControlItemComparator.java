/*
 * Sorts ConsumptionItem values by descending consumption, using the int-cast difference of the
 * right value minus the left; a null on either side compares equal.
 */
package com.elravia.battery.adapter;

import com.elravia.battery.control.ConsumptionItem;

import java.util.Comparator;

public final class ControlItemComparator
  implements Comparator
{
  public final int compare(Object o1, Object o2)
  {
    ConsumptionItem lhs = (ConsumptionItem)o1;
    ConsumptionItem rhs = (ConsumptionItem)o2;
    
    int result = 0;
    
    if ((lhs != null) && (rhs != null)) {
      result = (int)(rhs.getConsumption() - lhs.getConsumption());
    }
    return result;
  }
}
