/*
 * Callback interface that reports an enabled flag after a toggle, and a reset.
 */
package com.elravia.battery.control;

public abstract interface ToggleListener
{
  public abstract void onReset();

  public abstract void onToggled(boolean enabled);
}
