package com.elravia.battery.pro.gui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elravia.battery.pro.R;

/**
 * Web client that mirrors page state into PayWebViewActivity's progress bar and address field.
 */
final class PayWebViewClient extends WebViewClient {
   final PayWebViewActivity activity;

   PayWebViewClient(PayWebViewActivity activity) {
      this.activity = activity;
   }

   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      String message = this.activity.getString(R.string.network_error);
      // errorPageTemplate takes exactly one format argument, the localized network error message.
      this.activity.webView.loadDataWithBaseURL("", String.format(this.activity.htmlTemplate, new Object[]{message}), "text/html", "UTF-8", (String)null);
   }

   public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      this.activity.progressBar.setVisibility(View.GONE);
      // Also set on finish, so after redirects currentUrl holds the final page.
      this.activity.currentUrl = url;
   }

   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      this.activity.progressBar.setVisibility(View.VISIBLE);
      // The address field shows each page as it starts loading.
      this.activity.addressEditText.setText(url);
      this.activity.currentUrl = url;
   }
}
