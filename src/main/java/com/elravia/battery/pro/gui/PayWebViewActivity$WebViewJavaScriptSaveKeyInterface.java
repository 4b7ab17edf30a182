/*
 * JavaScript bridge for PayWebViewActivity's payment page. saveKey checks the identifiers it
 * receives, writes a key file for the activity's mode and closes the activity. The key type comes
 * from activity.mode, which is read from the launching intent, and the stored name comes from
 * ResourceIds.getResourceIdName for that mode.
 */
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
class PayWebViewActivity$WebViewJavaScriptSaveKeyInterface {
	PayWebViewActivity$WebViewJavaScriptSaveKeyInterface(
			PayWebViewActivity paramPayWebView) {
		this.activity = paramPayWebView;
	}

	@JavascriptInterface
	public void saveKey(String mac,String uid,String id, String customId, String security, String timestamp) {
		OutputStreamWriter out = new OutputStreamWriter(System.out);
		try {
			out.close();
		} catch (IOException localIOException) {
		} finally {
			out = null;
		}
		// An empty mac, uid or id shows the payment failure toast and finishes without writing;
		// customId, security and timestamp are not checked.
		if(StringUtils.isEmpty(mac) || StringUtils.isEmpty(uid) || StringUtils.isEmpty(id)){
			CustomizeToast.makeText(PayWebViewActivity$WebViewJavaScriptSaveKeyInterface.this.activity.getBaseContext(), R.string.payment_failure, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();;
			activity.finish();
			return;
		}
		(new PaymentKeyStore())
				.writeKeyFile(activity.mode,
						ResourceIds.getResourceIdName(activity.mode), id, customId, activity.decodedPayloadC,
						security, activity.decodedPayloadD, uid, mac, timestamp);		
		// The success toast and finish run only after writeKeyFile returns; an exception thrown by
		// it would skip both.
		CustomizeToast.makeText(PayWebViewActivity$WebViewJavaScriptSaveKeyInterface.this.activity.getBaseContext(), R.string.payment_succes, Toast.LENGTH_LONG, R.drawable.dialog_ok_icon).show();
		activity.finish();		
	}

	final PayWebViewActivity activity;
}
