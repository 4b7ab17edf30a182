/*
 * Callback that PromotionDialog invokes after dismissing when the upgrade button is tapped.
 */
package com.elravia.battery.pro.gui.dialog;

public abstract interface UpgradeListener
{
  public abstract void onUpgrade();
}
