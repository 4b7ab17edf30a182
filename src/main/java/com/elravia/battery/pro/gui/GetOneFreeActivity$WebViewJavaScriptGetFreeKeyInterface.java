/*
 * Exposes two methods to JavaScript on GetOneFreeActivity's free-key page. getFreeKey checks the
 * values the page passes, writes a key file through PaymentKeyStore and closes the activity.
 * closeWindow shows a failure toast and closes it.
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
class GetOneFreeActivity$WebViewJavaScriptGetFreeKeyInterface {
	GetOneFreeActivity$WebViewJavaScriptGetFreeKeyInterface(
			GetOneFreeActivity paramPayWebView) {
		this.activity = paramPayWebView;
	}

	@JavascriptInterface
	public void getFreeKey(String mac,String uid,String id, String customId, String security, String timestamp, String os_type) {
		OutputStreamWriter out = new OutputStreamWriter(System.out);
		try {
			out.close();
		} catch (IOException localIOException) {
		} finally {
			out = null;
		}
		// An empty mac, uid, id or os_type, as StringUtils.isEmpty judges it, shows a failure
		// toast and finishes without writing anything. customId, security and timestamp are passed
		// through unchecked.
		if(StringUtils.isEmpty(mac) || StringUtils.isEmpty(uid) || StringUtils.isEmpty(id) || StringUtils.isEmpty(os_type)){
			CustomizeToast.makeText(GetOneFreeActivity$WebViewJavaScriptGetFreeKeyInterface.this.activity.getBaseContext(),R.string.failure, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
			activity.finish();
			return;
		}
        // os_type is both the resource name looked up for the numeric key and the stored content,
        // so the page decides which key type is written.
        int key = ResourceIds.getCodeForResourceName(os_type);
        // The key file also receives the activity's decodedPayloadC and decodedPayloadD, which
        // onCreate fills before it posts the page request.
        String content_full = os_type;
		(new PaymentKeyStore())
				.writeKeyFile(key,content_full, id, customId, activity.decodedPayloadC,
						security, activity.decodedPayloadD, uid, mac, timestamp);		
		CustomizeToast.makeText(GetOneFreeActivity$WebViewJavaScriptGetFreeKeyInterface.this.activity.getBaseContext(),R.string.saved_successfully, Toast.LENGTH_LONG, R.drawable.dialog_ok_icon).show();
		activity.finish();		
	}

	@JavascriptInterface
	public void closeWindow() {
		// Lets the page leave without a key; the user sees the same failure toast as for invalid
		// input.
		CustomizeToast.makeText(GetOneFreeActivity$WebViewJavaScriptGetFreeKeyInterface.this.activity.getBaseContext(),R.string.failure, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
		activity.finish();
	}

	final GetOneFreeActivity activity;
}
