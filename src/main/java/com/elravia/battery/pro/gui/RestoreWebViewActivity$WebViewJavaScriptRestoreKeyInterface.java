package com.elravia.battery.pro.gui;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.common.util.StringUtils;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.control.PaymentKeyStore;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.ResourceIds;

import java.io.IOException;
import java.io.OutputStreamWriter;

@SuppressLint("SetJavaScriptEnabled")
class RestoreWebViewActivity$WebViewJavaScriptRestoreKeyInterface{
  final RestoreWebViewActivity activity;
  
  @JavascriptInterface
  public void restoreKey(String key, String title, String name, String age, String location,String region, String additional) { 
      OutputStreamWriter osw = new OutputStreamWriter(System.out);
      try {
          osw.close();
      } catch(IOException ioexception) {
      }
      if(StringUtils.isEmpty(key) || StringUtils.isEmpty(title) || StringUtils.isEmpty(name) || StringUtils.isEmpty(additional)) {
          CustomizeToast.makeText(activity.getBaseContext(), R.string.failure, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();           
      }else {
          PaymentKeyStore payKeyStore = new PaymentKeyStore();
          payKeyStore.writeKeyFile(ResourceIds.getCodeForResourceName(additional), 
                  additional, 
                  name, 
                  age,
                  activity.decodedFirst, 
                  location, 
                  activity.decodedSecond, 
                  title, 
                  key, 
                  region);
          CustomizeToast.makeText(activity.getBaseContext(), R.string.saved_successfully, Toast.LENGTH_LONG, R.drawable.dialog_ok_icon).show();
      }
  }       
  
  RestoreWebViewActivity$WebViewJavaScriptRestoreKeyInterface(RestoreWebViewActivity activity) {
      super();
      this.activity = activity;
  }
}
