package com.elravia.battery.pro.gui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes load progress to GetOneFreeActivity's progress bar.
 */
final class GetOneFreeChromeClient extends WebChromeClient {
   final GetOneFreeActivity activity;

   GetOneFreeChromeClient(GetOneFreeActivity activity) {
      this.activity = activity;
   }

   public final void onProgressChanged(WebView view, int progress) {
      super.onProgressChanged(view, progress);
      this.activity.progressBar.setProgress(progress);
      if(progress == 100) {
         // At 100 the bar is reset to empty, ready for the next load.
         this.activity.progressBar.setProgress(0);
      }

   }
}
