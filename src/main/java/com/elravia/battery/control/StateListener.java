/*
 * Callback interface with a completion signal and a change report that carries two flags.
 */
package com.elravia.battery.control;

public abstract interface StateListener
{
  public abstract void onDone();

  public abstract void onStateChanged(boolean first, boolean second);
}
