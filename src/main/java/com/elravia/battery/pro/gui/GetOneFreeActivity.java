/*
 * Hosts a WebView that posts this device's identifiers to a free-key page, choosing a Chinese page
 * when the system language is zh. onCreate colours the action bar from the shared chart colour and
 * decodes two payload strings that the JavaScript bridge later passes to PaymentKeyStore. It then
 * reads the device id, payment UID and digest, configures the WebView, and registers the bridge as
 * WebViewJavaScriptGetFreeKeyInterface before posting. Both the Back key and the home arrow finish
 * the activity with a slide-out animation.
 */
package com.elravia.battery.pro.gui;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
public class GetOneFreeActivity extends ActionBarActivity {
	WebView webView;
	EditText addressEditText;
	/**
	 * HTML page shell titled Network Error, with a single %s slot for the body content.
	 */
	String htmlTemplate = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd]\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.2; minimum-scale=1.2; maximum-scale=1.2; user-scalable=yes;\" /><title>Network Error</title></head><body>%s</body></html>";
	ProgressBar progressBar = null;
	/**
	 * Posted as form fields; they stay empty until onCreate fills them, so buildPostData only
	 * gives real values when called after that.
	 */
	private String paymentId = "";
	private String paymentUid = "";
	private String paymentMac = "";
	String customId = "";
	/**
	 * Filled in onCreate and read by the JavaScript bridge when it writes the key file, so both
	 * fields are package-private.
	 */
	String decodedPayloadC = "";
	String decodedPayloadD = "";
	String currentUrl = "";
	/**
	 * Both clients are built from this activity during field initialisation, so they already exist
	 * when onCreate attaches them to the WebView.
	 */
	private WebViewClient webViewClient = new GetOneFreeWebViewClient(this);
	private WebChromeClient webChromeClient = new GetOneFreeChromeClient(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paywebviewlayout);
		OutputStreamWriter out = new OutputStreamWriter(System.out);
		try {
			out.close();
		} catch (IOException localIOException) {
		} finally {
			out = null;
		}

		// Translucent, tinted system bars are used only when the chargeAlertSent flag is set and
		// the API level is 19 or higher, where these window flags exist.
		if (BatteryConstants.chargeAlertSent
				&& Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

			window.setAttributes(winParams);

			StatusBarTinter tintManager = new StatusBarTinter(
					GetOneFreeActivity.this);
			tintManager.enableStatusBarTint();
			tintManager.enableNavigationBarTint();
			// The tint colour is indexed by the current displayMode, the same entry the action bar
			// background uses below.
			tintManager
					.setStatusBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
			tintManager.setNavigationBarColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
		}
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(BatteryConstants.chartColors[BatteryConstants.displayMode]));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		final DrawerArrowDrawable resource=new GetOneFreeDrawer(this, this);
		// Progress 1 draws the drawer icon in its fully advanced state before it becomes the up
		// indicator.
		resource.setProgress(1f);
		getSupportActionBar().setHomeAsUpIndicator(resource);
		
		LayoutInflater factory = getLayoutInflater();
		View customView = factory.inflate(R.layout.browereditlayout, null);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		LayoutParams rightMargin = new LayoutParams(
			    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Keeps the custom address bar view 10 pixels from the right edge.
			rightMargin.rightMargin=10;
		getSupportActionBar().setCustomView(customView,rightMargin);
		
		progressBar = (ProgressBar) findViewById(R.id.load_progressBar);
		webView = (WebView) findViewById(R.id.payWebView);
		addressEditText = (EditText) findViewById(R.id.address_edittext);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		// Each byte of an encoded array goes through its own XorStringCodec and is appended as one
		// char, so each decoded string has as many chars as its source array.
		XorStringCodec enc5 = new XorStringCodec();
		StringBuffer sb1 = new StringBuffer();
	    for (int i = 0; i < ResourceIds.encodedPayloadC.length; i++){
	    	sb1.append((char) enc5.encodeByte(ResourceIds.encodedPayloadC[i]));
	    }
	    decodedPayloadC = sb1.toString();
	    
	    XorStringCodec enc6 = new XorStringCodec();
		StringBuffer sb2 = new StringBuffer();
	    for (int i = 0; i < ResourceIds.encodedPayloadD.length; i++){
	    	sb2.append((char) enc6.encodeByte(ResourceIds.encodedPayloadD[i]));
	    }
	    decodedPayloadD = sb2.toString();

		// These three values must be set before buildPostData runs in the postUrl call below.
		paymentId = (new IdentityProvider(getBaseContext())).getDeviceId();
		paymentUid = IdentityProvider.getPaymentUid();
		paymentMac = DigestHelper.getDigest(getBaseContext());

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// setDisplayZoomControls exists from API 11 on; with built-in zoom enabled below, pinch
		// zoom still works while the on-screen buttons stay hidden.
		if (Build.VERSION.SDK_INT >= 11) {
			settings.setDisplayZoomControls(false);
		}
		
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setAppCacheEnabled(true);

		// Registered before postUrl so the loaded page can call getFreeKey and closeWindow under
		// this name.
		webView.addJavascriptInterface(
				new GetOneFreeActivity$WebViewJavaScriptGetFreeKeyInterface(this),
				"WebViewJavaScriptGetFreeKeyInterface");

		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);

		// Only the language code is compared, so a zh locale in any region gets the Chinese page.
		if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
			this.webView.postUrl(
					"https://www.appvendor.example/key/getonefreecn.php", buildPostData()
							.getBytes());
		} else {
			this.webView.postUrl("https://www.appvendor.example/key/getonefree.php",
					buildPostData().getBytes());
		}
		
		// The new screen slides in from the right while the previous one stays still; the exit
		// paths below reverse this.
		overridePendingTransition(R.anim.fly_in_right, R.anim.still);
	}

	/**
	 * Builds a form body such as Payment_ID=a&Payment_UID=b&Payment_Mac=c&, where the trailing &
	 * comes from appending one after every field.
	 */
	private String buildPostData() {
		StringBuffer sb = new StringBuffer();
		sb.append("Payment_ID=").append(this.paymentId).append("&");
		sb.append("Payment_UID=").append(this.paymentUid).append("&");
		sb.append("Payment_Mac=").append(this.paymentMac).append("&");
		return sb.toString();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow finishes the activity, then still falls through to the superclass
		// handler, whose result is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();			
			overridePendingTransition(R.anim.still, R.anim.fly_out_right);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with the slide-out animation; the key is then also passed to
		// the superclass instead of being consumed here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			overridePendingTransition(R.anim.still, R.anim.fly_out_right);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
