package com.elravia.battery.pro.gui;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;
import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.control.StatusBarTinter;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.ResourceIds;
import com.elravia.battery.pro.drawer.DrawerArrowDrawable;

import java.io.IOException;
import java.io.OutputStreamWriter;

@SuppressLint("SetJavaScriptEnabled")
public class RestoreWebViewActivity extends ActionBarActivity {
  WebView webView;
  EditText addressEdit;
  String errorPageTemplate = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd]\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.2; minimum-scale=1.2; maximum-scale=1.2; user-scalable=yes;\" /><title>Network Error</title></head><body>%s</body></html>";
  ProgressBar loadProgressBar = null;
  private String paymentId = "";
  private String paymentUid = "";
  private String paymentMac = "";
  private WebViewClient webViewClient = new RestoreWebViewClient(this);
  private WebChromeClient chromeClient = new RestoreChromeClient(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.paywebviewlayout);
    
      OutputStreamWriter osw = new OutputStreamWriter(System.out);
      try {
          osw.close();
      } catch(IOException ioexception) {
      }
    
      if (BatteryConstants.chargeAlertSent && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
          Window window = getWindow();
          WindowManager.LayoutParams winParams = window.getAttributes();
          int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
          winParams.flags |= bits;
          window.setAttributes(winParams);
          StatusBarTinter tintManager = new StatusBarTinter(RestoreWebViewActivity.this);
          tintManager.enableStatusBarTint();
          tintManager.enableNavigationBarTint();
          
          tintManager.setStatusBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
          tintManager.setNavigationBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
      }
      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(BatteryConstants.chartColors[BatteryConstants.displayMode]));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      
      DrawerArrowDrawable drawerArrowDrawable = new RestoreDrawer(this, this);
      drawerArrowDrawable.setProgress(1.0f);
      getSupportActionBar().setHomeAsUpIndicator(drawerArrowDrawable);
      
      View pv = getLayoutInflater().inflate(R.layout.browereditlayout, null);
      getSupportActionBar().setDisplayShowCustomEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
      params.rightMargin = 10;
      getSupportActionBar().setCustomView(pv, params);
    
      loadProgressBar = (ProgressBar)findViewById(R.id.load_progressBar);
      webView = (WebView) findViewById(R.id.payWebView);
      addressEdit = (EditText) findViewById(R.id.address_edittext);
    
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
    
      XorStringCodec payCodec1 = new XorStringCodec();
      StringBuffer buf1 = new StringBuffer();
      for(int k = 0; k < ResourceIds.encodedPayloadC.length; k++) {
          char ch1 = (char)payCodec1.encodeByte(ResourceIds.encodedPayloadC[k]);
          buf1.append(ch1);
      }
      decodedFirst = buf1.toString();
    
      XorStringCodec payCodec2 = new XorStringCodec();
      StringBuffer buf2 = new StringBuffer();
      for(int k = 0; k < ResourceIds.encodedPayloadD.length; k++) {
          char ch2 = (char)payCodec2.encodeByte(ResourceIds.encodedPayloadD[k]);
          buf2.append(ch2);
      }
      decodedSecond = buf2.toString();
    
      IdentityProvider iProvider = new IdentityProvider(this.getBaseContext());
      paymentId = iProvider.getDeviceId();
      paymentUid = IdentityProvider.getPaymentUid();
      paymentMac = DigestHelper.getDigest(getBaseContext());
    
      webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        webSettings.setDisplayZoomControls(false);
      }
      webSettings.setJavaScriptEnabled(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setBuiltInZoomControls(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setAppCacheEnabled(true);
      webView.addJavascriptInterface(new RestoreWebViewActivity$WebViewJavaScriptRestoreKeyInterface(this), "WebViewJavaScriptRestoreKeyInterface");
      webView.setWebChromeClient(chromeClient);
      webView.setWebViewClient(webViewClient);
      
      StringBuffer postToStore = new StringBuffer();
      postToStore.append("Payment_ID=").append(paymentId).append("&");
      postToStore.append("Payment_UID=").append(paymentUid).append("&");
      postToStore.append("Payment_Mac=").append(paymentMac).append("&");
      webView.postUrl("https://www.restore-service.example/key/restorekey.php", postToStore.toString().getBytes());
      
      this.overridePendingTransition(R.anim.fly_in_right, R.anim.still);
  }
  
  String pendingText = "";
  
  String decodedFirst = "";
  String decodedSecond = "";
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() == android.R.id.home) {
          finish();
          overridePendingTransition(R.anim.still, R.anim.fly_out_right);
      }
      return super.onOptionsItemSelected(item);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
      if(keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
          overridePendingTransition(R.anim.still, R.anim.fly_out_right);
      }
      return super.onKeyDown(keyCode, keyEvent);
  }
}
