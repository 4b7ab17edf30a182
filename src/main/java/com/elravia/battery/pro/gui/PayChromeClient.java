package com.elravia.battery.pro.gui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes load progress to PayWebViewActivity's progress bar.
 */
final class PayChromeClient extends WebChromeClient {
   final PayWebViewActivity activity;

   PayChromeClient(PayWebViewActivity activity) {
      this.activity = activity;
   }

   public final void onProgressChanged(WebView view, int progress) {
      super.onProgressChanged(view, progress);
      this.activity.progressBar.setProgress(progress);
      if(progress == 100) {
         // At 100 the bar is reset to empty for the next load.
         this.activity.progressBar.setProgress(0);
      }

   }
}
