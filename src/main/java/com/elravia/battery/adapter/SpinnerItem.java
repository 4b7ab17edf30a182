/*
 * A named spinner entry; toString returns the name, so anything that renders entries through
 * toString shows it.
 */
package com.elravia.battery.adapter;

public final class SpinnerItem
{
  private String name;
  
  public SpinnerItem(String name)
  {
    this.name = name;
  }
  
  public final String getName() {
    return name;
  }
  
  public final String toString()
  {
    return this.name;
  }
}
