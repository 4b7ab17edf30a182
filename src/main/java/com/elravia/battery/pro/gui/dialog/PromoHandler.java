/*
 * Applies promotion results from PromotionDialog's fetch thread to its views on the handler's
 * thread. Message 1 carries the fetched old and new prices. Message 2 asks for built-in fallback
 * prices by language. Both end by revealing the text and hiding the spinner.
 */
package com.elravia.battery.pro.gui.dialog;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.elravia.battery.pro.R;

final class PromoHandler extends Handler {
  PromoHandler(PromotionDialog promotionDialog) {
    this.owner = promotionDialog;
  }
  
  PromotionDialog owner;
	  

  public final void handleMessage(Message message) {
    switch (message.what) {
    default:
      return;
    case 1:
      String[] promo = (String[])message.obj;
      // A missing or wrong-sized array returns early and leaves the spinner visible.
      if ((promo == null) || (promo.length != 2))
        return;
      this.owner.webInfoView.setText(Html.fromHtml(this.owner.getContext().getString(R.string.special_offers_desc, 
        String.format("<font color=\"#FF0000\"> %s</font>", promo[0]), 
        String.format("<font color=\"#FF0000\"> %s</font>", promo[1]))));
      break;
    case 2:
      // Fallback when the fetch fails or there is no network: fixed yuan for Chinese, fixed
      // dollars otherwise.
      if ("zh".equals(this.owner.language))
        this.owner.webInfoView.setText(Html.fromHtml(this.owner.getContext().getString(R.string.special_offers_desc, 
          String.format("<font color=\"#FF0000\"> %s</font>", "￥30"), 
          String.format("<font color=\"#FF0000\"> %s</font>", "￥30"))));
      else
        this.owner.webInfoView.setText(Html.fromHtml(this.owner.getContext().getString(R.string.special_offers_desc, 
          String.format("<font color=\"#FF0000\"> %s</font>", "$5.0"), 
          String.format("<font color=\"#FF0000\"> %s</font>", "$4.95"))));
      break;
    }
    this.owner.webInfoView.setVisibility(View.VISIBLE);
    this.owner.progressBar.setVisibility(View.GONE);
  }
}
