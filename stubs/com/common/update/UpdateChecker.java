// Replaces a class of an outside helper library (com.common) that can't be had. Format: GET the URL;
// the answer is "key=value" lines: version=<version code>, name=<version name>, size=<bytes>, url=<apk URL>, info=<HTML notes>.
package com.common.update;

import android.util.Log;

import com.common.util.HttpText;

/** Asks the update server for the newest version; the listener compares it with the app's own. */
public final class UpdateChecker implements Runnable {

	/** The server could not be reached or did not answer 200. */
	public static final int ERROR_NETWORK = 1;
	/** The answer named no version. */
	public static final int ERROR_ANSWER = 2;

	private final String url;
	private UpdateCheckListener checkListener;
	private ManualUpdateListener manualListener;

	public UpdateChecker(String url) {
		this.url = url;
	}

	public void setListener(UpdateCheckListener listener) {
		this.checkListener = listener;
	}

	public void setListener(ManualUpdateListener listener) {
		this.manualListener = listener;
	}

	@Override
	public void run() {
		VersionInfo info;
		try {
			info = VersionInfo.parse(HttpText.fetch(url, null));
		} catch (Exception e) {
			Log.w("UpdateChecker", "check failed", e);
			if (manualListener != null) {
				manualListener.onUpdateError(ERROR_NETWORK);
			}
			return;
		}
		if (info == null) {
			if (manualListener != null) {
				manualListener.onUpdateError(ERROR_ANSWER);
			}
			return;
		}
		if (checkListener != null) {
			checkListener.onUpdateAvailable(info);
		}
		if (manualListener != null) {
			manualListener.onUpdateFound(info);
		}
	}
}
