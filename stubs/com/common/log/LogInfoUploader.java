// Replaces a class of an outside helper library (com.common) that can't be had. Format: POST form
// "id=<device id>&log=<log text>" (values URL-encoded) to the server URL; answer one line, "loginfo=ok" once stored.
package com.common.log;

import android.content.Context;
import android.util.Log;

import com.common.device.IdentityProvider;
import com.common.util.HttpText;

import java.net.URLEncoder;

public final class LogInfoUploader implements Runnable {

	private static String serverUrl = "";

	private final Context context;
	private final String log;
	private LogInfoListener listener;

	public LogInfoUploader(Context context, String log) {
		this.context = context;
		this.log = log;
	}

	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	public void setListener(LogInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		String answer = "";
		try {
			answer = HttpText.fetch(serverUrl, "id=" + URLEncoder.encode(new IdentityProvider(context).getDeviceId(), "UTF-8")
					+ "&log=" + URLEncoder.encode(log, "UTF-8"));
		} catch (Exception e) {
			Log.w("LogInfoUploader", "upload failed", e);
		}
		if (listener != null) {
			listener.onLogInfoResult(answer);
		}
	}
}
