// Replaces a class of an outside helper library (com.common) that can't be had. Format: POST form
// "type=info|alive&id=<device id>&uid=<payment uid>&version=<app version code>&event=0|1" (values
// URL-encoded) to the info URL (first report) or the active URL (alive report); answer one line, "info=ok" / "alive=ok".
package com.common.report;

import android.content.Context;
import android.util.Log;

import com.common.device.IdentityProvider;
import com.common.update.AppVersion;
import com.common.util.HttpText;

import java.net.URLEncoder;

public final class ActivityReporter implements Runnable {

	private static String infoUrl = "";
	private static String activeUrl = "";

	private final Context context;
	private final boolean alive;
	private final boolean event;
	private UpdateListener listener;

	/** alive: a daily alive report instead of the first info report; event: events are due with it. */
	public ActivityReporter(Context context, boolean alive, boolean event) {
		this.context = context;
		this.alive = alive;
		this.event = event;
	}

	public static void setInfoUrl(String url) {
		infoUrl = url;
	}

	public static void setActiveUrl(String url) {
		activeUrl = url;
	}

	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		String answer = "";
		try {
			String body = "type=" + (alive ? "alive" : "info")
					+ "&id=" + URLEncoder.encode(new IdentityProvider(context).getDeviceId(), "UTF-8")
					+ "&uid=" + IdentityProvider.getPaymentUid()
					+ "&version=" + AppVersion.getVersionCode(context)
					+ "&event=" + (event ? 1 : 0);
			answer = HttpText.fetch(alive ? activeUrl : infoUrl, body);
		} catch (Exception e) {
			Log.w("ActivityReporter", "report failed", e);
		}
		if (listener != null) {
			listener.onUpdateResult(answer, event);
		}
	}
}
