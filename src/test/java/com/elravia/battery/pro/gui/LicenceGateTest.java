package com.elravia.battery.pro.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.control.LicenseChecker2;
import com.elravia.battery.control.PaymentKeyStore;
import com.elravia.battery.format.ActivationChecker;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.dialog.PaymentDialog;
import com.elravia.battery.pro.gui.fragment.UpgradeFragment;
import com.elravia.battery.pro.license.LicenseChecker;
import com.elravia.battery.pro.license.LicenseVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

	private static final int[] LEVELS = { 2, 3, 4, 5, 6, 100 };

	private static void assertEveryCheckRefuses(Context context) {
		assertFalse(LicenseChecker.isLicensed(context));
		assertFalse(LicenseVerifier.isLicensed(context));
		for (int level : LEVELS) {
			assertFalse(LicenseChecker.isLicensedForLevel(context, level));
			assertFalse(LicenseVerifier.isLicensedForLevel(context, level));
			assertFalse(LicenseChecker2.isLicensed(context, level));
			assertFalse(ActivationChecker.isModePaid(context, level));
			assertFalse(com.elravia.battery.control.LicenseChecker.verifyLicense(level));
		}
		String[] keys = new File(new PaymentKeyStore().getKeyDirectory()).list();
		assertEquals("no key file", 0, keys == null ? 0 : keys.length);
	}

	private static ActionBarActivity showUpgradeScreen(UpgradeFragment fragment) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActionBarActivity host = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	private static void assertShowsUnpaid(ActionBarActivity host) {
		int[] marks = { R.id.powersavetriangle, R.id.gametriangle, R.id.dailytriangle,
				R.id.standbytriangle, R.id.customtriangle };
		for (int mark : marks) {
			ImageView view = (ImageView) host.findViewById(mark);
			assertEquals(R.drawable.triangle, shadowOf(view.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void withNoKeyFileEveryCheckRefuses() {
		assertEveryCheckRefuses(RuntimeEnvironment.getApplication());
	}

	@Test
	public void upgradeScreenShowsUnpaidAndEachModeOffersThePaymentDialog() {
		ActionBarActivity host = showUpgradeScreen(new UpgradeFragment());
		assertShowsUnpaid(host);

		// one mode: its own price; the offer: every unpaid mode adds to it
		host.findViewById(R.id.powersaveModeRelativeLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PaymentDialog);
		assertTrue(((TextView) dialog.findViewById(R.id.paymentinfo)).getText().toString().contains("$1.99"));
		dialog.findViewById(R.id.payButton).performClick();
		Intent pay = shadowOf(host).getNextStartedActivity();
		assertEquals(PayWebViewActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2, pay.getIntExtra("android.intent.extra.MODE_TYPE", 0));
		assertEquals(1.99f, pay.getFloatExtra("android.intent.extra.MODE_PRICE", 0), 0.001f);

		host.findViewById(R.id.offersRelativeLayout).performClick();
		String offer = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.paymentinfo)).getText().toString();
		assertTrue(offer, offer.contains("$5.0") && offer.contains("$4.95"));
	}

	@Test
	public void paymentPageEndsUnpaidAndKeyPagesSaveNoKey() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, PayWebViewActivity.class)
				.putExtra("android.intent.extra.MODE_TYPE", 2)
				.putExtra("android.intent.extra.MODE_PRICE", 1.99f);
		PayWebViewActivity pay = Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(pay.isFinishing());

		// each page's interface, called with what the stand-in hands out: no key
		pay = Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
		((PayWebViewActivity$WebViewJavaScriptSaveKeyInterface) shadowOf(pay.webView)
				.getJavascriptInterface("WebViewJavaScriptSaveKeyInterface")).saveKey("", "", "", "", "", "");
		assertTrue(pay.isFinishing());
		GetOneFreeActivity free = Robolectric.buildActivity(GetOneFreeActivity.class).setup().get();
		((GetOneFreeActivity$WebViewJavaScriptGetFreeKeyInterface) shadowOf(free.webView)
				.getJavascriptInterface("WebViewJavaScriptGetFreeKeyInterface")).getFreeKey("", "", "", "", "", "", "");
		assertTrue(free.isFinishing());
		RestoreWebViewActivity restore = Robolectric.buildActivity(RestoreWebViewActivity.class).setup().get();
		((RestoreWebViewActivity$WebViewJavaScriptRestoreKeyInterface) shadowOf(restore.webView)
				.getJavascriptInterface("WebViewJavaScriptRestoreKeyInterface")).restoreKey("", "", "", "", "", "", "");

		assertEveryCheckRefuses(app);
	}

	/** Test-only billing answer "paid": the app keeps the count, and still no check passes. */
	@Test
	public void paidBillingAnswerPassesNoCheck() throws Exception {
		HttpServer billing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		billing.createContext("/paymentstatus.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] paid = "1".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, paid.length);
				exchange.getResponseBody().write(paid);
				exchange.close();
			}
		});
		billing.start();
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(billing.getAddress().getPort()));
		try {
			UpgradeFragment fragment = new UpgradeFragment();
			ActionBarActivity screen = showUpgradeScreen(fragment);
			fragment.run();
			assertEquals("1", PreferenceManager.getDefaultSharedPreferences(screen).getString("PayCount", "0"));
			fragment.onResume();
			assertShowsUnpaid(screen);
			assertEveryCheckRefuses(screen);
		} finally {
			billing.stop(0);
			restore("http.proxyHost", host);
			restore("http.proxyPort", port);
		}
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
