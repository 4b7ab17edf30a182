/*
 * Callbacks for the first-run tip; FirstTipDialog calls only onContinue.
 */
package com.elravia.battery.pro.gui.dialog;

public abstract interface TipActionListener
{
  public abstract void onContinue();
  
  public abstract void onSkip();
  
  public abstract void onClose();
}
