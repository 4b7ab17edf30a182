/*
 * Posted runnable that starts the owning PromotionDialog's triangle frame animation when the view
 * runs it.
 */
package com.elravia.battery.pro.gui.dialog;

final class AnimationStarter  implements Runnable {
  AnimationStarter(PromotionDialog promotionDialog)
  {
    this.owner = promotionDialog;
  }
  
  PromotionDialog owner;
	  
  public final void run()
  {
    this.owner.triangleAnimation.start();
  }
}
