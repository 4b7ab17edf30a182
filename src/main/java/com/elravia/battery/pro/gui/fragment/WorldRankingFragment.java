/*
 * Shows a ranking web page in a WebView, loaded by posting a form of device and CPU details.
 * onCreateView inflates the layout. onActivityCreated then finds the progress bar, WebView and
 * address field through the activity, reads the device identifiers, configures the WebView and
 * posts buildPostParams as the request body. The WebViewClient keeps link navigation inside this
 * WebView and shows a local error page when a load fails, while the WebChromeClient drives the
 * progress bar.
 */
package com.elravia.battery.pro.gui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.common.codec.Codec;
import com.common.codec.CodecException;
import com.common.device.IdentityProvider;
import com.common.util.DigestHelper;
import com.common.util.StringUtils;
import com.elravia.battery.control.CpuFreqManager;
import com.elravia.battery.control.CpuInfo;
import com.elravia.battery.control.CpuState;
import com.elravia.battery.control.CpuStateStore;
import com.elravia.battery.control.CpuTokenParser;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;

import java.net.URLEncoder;

public class WorldRankingFragment extends Fragment {
	WebView webView;
	EditText addressEditText;
	ProgressBar progressBar = null;
	/**
	 * The identifier fields start empty and are filled in onActivityCreated before buildPostParams
	 * reads them.
	 */
	private String deviceId = "";
	private String deviceUid = "";
	private String macAddress = "";
	String extraInfo = "";

	/**
	 * Filled by String.format; its only format specifier is the body's %s, so adding any other %
	 * here would break the formatting.
	 */
	String errorPageTemplate = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd]\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.2; minimum-scale=1.2; maximum-scale=1.2; user-scalable=yes;\" /><title>Network Error</title></head><body>%s</body></html>";

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps followed links in this WebView instead
			// of handing them to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME, which leaves the current page as it
			// is; every other error replaces the page with the formatted error page.
			if (errorCode != -10) {
				String errDescription = "Connection Failed! <br/> Network exception, please check your network is available!";
				String errorPage = String.format(errorPageTemplate, errDescription);
				webView.loadData(errorPage, "text/html", "utf-8");
			}
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value shows it at that progress.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity, which works only once onCreateView's layout is
		// attached. The progress bar is looked up before the clients are set, so progress
		// callbacks use the found bar.
		progressBar = (ProgressBar) getActivity().findViewById(R.id.load_progressBar);
		webView = (WebView) getActivity().findViewById(R.id.payWebView);
		addressEditText = (EditText) getActivity().findViewById(R.id.address_edittext);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		IdentityProvider identityProvider = new IdentityProvider(getActivity().getBaseContext());
		deviceId = identityProvider.getDeviceId();
		deviceUid = IdentityProvider.getPaymentUid();
		macAddress = DigestHelper.getDigest(getActivity().getBaseContext());
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// setDisplayZoomControls exists only from API level 11.
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false);
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setAppCacheEnabled(true);
		
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		// The form string is sent as the POST body, encoded in the platform default charset.
		webView.postUrl("http://www.battery-cloud.example/cloud/index.php", buildPostParams().getBytes());
	}
	
	/**
	 * Maps an ABI type code to a name: 1 to ARM, 2 to X86, 3 to MIPS, and anything else to ARM.
	 */
	private static String cpuArchitectureName(int abiType) {
		String cpuAbiName = null;
		switch (abiType) {
			case 1:
				cpuAbiName = "ARM";
				break;
			case 2:
				cpuAbiName = "X86";
				break;
			case 3:
				cpuAbiName = "MIPS";
				break;
			default:
				cpuAbiName = "ARM";
				break;
		}
		return cpuAbiName;
	}
	
	/**
	 * Builds the URL-encoded form body from sleep figures taken from CPU state times, CPU details
	 * from CpuInfo and CpuFreqManager, and build and screen properties, each written as key=value
	 * and joined by &.
	 */
	private String buildPostParams() {
		String sleepPercent = "0.0";
		long sleepDuration = 0;
		final String[] result = new String[1];
		String procFilePath = null;
		try {
			// The path is decoded from an encoded constant; if decoding fails it stays null, the
			// loop below exits at once and the sleep figures stay zero.
			procFilePath = new String(Codec.decode("L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3N0YXRzL3RpbWVfaW5fc3RhdGU=".getBytes()));
		} catch (CodecException e) {
			procFilePath = null;
		}
		// Each line holds a frequency and a time; deep sleep is compared with the summed time
		do {
			// The do-while(false) block lets each check leave early with break; reaching its end
			// resets the sleep figures to zero.
			if (StringUtils.isEmpty(procFilePath)) break;
			if (BatteryExec.readProcFile(procFilePath, CpuTokenParser.flags, result, null, null) && !StringUtils.isEmpty(result[0])) {
				final String[] line = result[0].split("\n");
				if (line != null && line.length > 0) {
					long totalDuration = 0;
					for (final String cpuFreqInfo : line) {
						final String[] splitArray = cpuFreqInfo.split(" ");
						try {
							// The parts are parsed as an integer frequency and a long time, with
							// the time multiplied by 10; a line that fails to parse adds nothing.
							CpuState cpufreqinfo = new CpuState(Integer.parseInt(splitArray[0]), Long.parseLong(splitArray[1]) * 10L);
							totalDuration += cpufreqinfo.time;
						} catch (Exception e) {
						}
					}
					// elapsedRealtime counts deep sleep and uptimeMillis does not, so their
					// difference is time spent in deep sleep. It is added to the summed times; for
					// example, times of 600000 plus deep sleep of 400000 give a total of 1000000,
					// and the percent is 400000 of that.
					long deepSleepMsec = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
					if (deepSleepMsec <= 0) {
						sleepDuration = 0;
						sleepPercent = "0.0";
					} else {
						totalDuration += deepSleepMsec;
						sleepDuration = totalDuration;
						final String per = CpuStateStore.formatPercent(deepSleepMsec, totalDuration);
						if (!StringUtils.isEmpty(per)) {
							// The % sign is stripped so only the number is sent.
							sleepPercent = per.replace("%", "");
						} else {
							sleepPercent = "0.0";
						}
					}
					break;
				}
			}
			// Reached only when the read fails or returns empty text; a successful parse leaves
			// through the break above.
			sleepDuration = 0;
			sleepPercent = "0.0";
		} while (false);
		
		CpuFreqManager.getInstance();
		CpuInfo cpuinfo = new CpuInfo();
		cpuinfo.parseCpuInfo();
		int cpuCount = CpuInfo.countCpuCores();
		
		StringBuffer params = new StringBuffer();
		String country = SystemProperties.get("persist.sys.country");
		String sdkVersion = SystemProperties.get("ro.build.version.sdk");
		String buildVersion = SystemProperties.get("ro.build.version.release");
		String productModel = SystemProperties.get("ro.product.model");
		String productManufacturer = SystemProperties.get("ro.product.manufacturer");
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		// Empty CPU names are sent as unknown.
		if (StringUtils.isEmpty(cpuinfo.processorName)) {
			cpuinfo.processorName = "unknown";
		}
		if (StringUtils.isEmpty(cpuinfo.modelName)) {
			cpuinfo.modelName = "unknown";
		}
		
		int cpuAbiType = CpuInfo.getCpuAbiType();
		String cpuProcessor = "";
		String cpuArchitecture = "";
		// ABI type 1 sends processorName with the implementer and part names, each added only when
		// non-negative; for example, a set implementer with part -1 gives just the implementer
		// name. Types 2 and 3 send modelName with the fixed name. Any other type sends both as
		// empty strings.
		if (1 == cpuAbiType) {
			cpuProcessor = cpuinfo.processorName;
			StringBuffer arcBuffer = new StringBuffer();

			if (cpuinfo.implementer >= 0)
				arcBuffer.append(CpuInfo.getImplementerName(cpuinfo.implementer));
			if (cpuinfo.part >= 0)
				arcBuffer.append(" ").append(CpuInfo.getPartName(cpuinfo.part));
			cpuArchitecture = arcBuffer.toString();
		} else if (3 == cpuAbiType) {
			cpuProcessor = cpuinfo.modelName;
			cpuArchitecture = cpuArchitectureName(cpuAbiType);
		} else if (2 == cpuAbiType) {
			cpuProcessor = cpuinfo.modelName;
			cpuArchitecture = cpuArchitectureName(cpuAbiType);
		}
		
		final String buildDesc = SystemProperties.get("ro.build.description");
		final String productBrand = SystemProperties.get("ro.product.brand");
		
		// String values are URL-encoded as UTF-8 and numbers are appended as they are; if anything
		// throws, appending stops and the body built so far is still returned.
		try {
			params.append("ranking=true&");
			params.append("rankingID=").append(URLEncoder.encode(deviceId, "UTF-8")).append("&");
			params.append("rankingUID=").append(URLEncoder.encode(deviceUid, "UTF-8")).append("&");
			params.append("rankingMac=").append(URLEncoder.encode(macAddress, "UTF-8")).append("&");
			params.append("persistsyscountry=").append(URLEncoder.encode(country, "UTF-8")).append("&");
			params.append("buildversionsdk=").append(URLEncoder.encode(sdkVersion, "UTF-8")).append("&");
			params.append("productbrand=").append(URLEncoder.encode(productBrand, "UTF-8")).append("&");
			params.append("buildversionrelease=").append(URLEncoder.encode(buildVersion, "UTF-8")).append("&");
			params.append("model=").append(URLEncoder.encode(productModel, "UTF-8")).append("&");
			params.append("productmanufacturer=").append(URLEncoder.encode(productManufacturer, "UTF-8")).append("&");
			params.append("width=").append(screenWidth).append("&");
			params.append("height=").append(screenHeight).append("&");
			params.append("core=").append(cpuCount).append("&");
			params.append("cpuprocessor=").append(URLEncoder.encode(cpuProcessor, "UTF-8")).append("&");
			params.append("cpuarchitecture=").append(URLEncoder.encode(cpuArchitecture, "UTF-8")).append("&");
			params.append("kernel=").append(URLEncoder.encode(buildDesc, "UTF-8")).append("&");
			params.append("cpuminfreq=").append(CpuFreqManager.getInstance().getMinFrequency()).append("&");
			params.append("cpumaxfreq=").append(CpuFreqManager.getInstance().getMaxFrequency()).append("&");
			params.append("sleeppercent=").append(sleepPercent).append("&");
			params.append("sleepduration=").append(sleepDuration);
		} catch (Exception e) {
		} 
		return params.toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the view gets no layout params from a container.
		return inflater.inflate(R.layout.paywebviewlayout, null);
	}
}
