// Replaces a class of an outside helper library (com.common) that can't be had. Format: GET the URL;
// the body is the file itself, its Content-Length the length reported (-1 when the server sends none).
package com.common.update;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.common.listener.StopListener;
import com.common.util.HttpText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Downloads a file into the app's download folder, named after the URL's last path segment. */
public final class DownloadTask implements Runnable, StopListener {

	private final Context context;
	private final String url;
	private final DownloadListener listener;
	private volatile boolean cancelled;

	public DownloadTask(Context context, String url, DownloadListener listener) {
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void onStop() {
		cancel();
	}

	@Override
	public void run() {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		String name = Uri.parse(url).getLastPathSegment();
		File file = new File(dir, name == null || name.length() == 0 ? "update.apk" : name);
		boolean done = false;
		try {
			dir.mkdirs();
			HttpURLConnection conn = HttpText.open(url, null);
			listener.onDownloadLength(conn.getContentLength());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] chunk = new byte[8192];
				int total = 0;
				for (int n; !cancelled && (n = in.read(chunk)) > 0;) {
					out.write(chunk, 0, n);
					total += n;
					listener.onDownloadProgress(total);
				}
				done = !cancelled;
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.w("DownloadTask", "download failed", e);
		}
		if (done) {
			listener.onDownloadComplete(file);
		} else {
			file.delete();
			listener.onDownloadCancelled();
		}
	}
}
