// Replaces part of an outside helper library (com.common) that can't be had: the HTTP calls
// shared by its uploaders, update checker and download task (the app does not call it itself).
package com.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpText {

	private HttpText() {
	}

	/** Opens url; a body is POSTed as application/x-www-form-urlencoded. Fails on any status but 200. */
	public static HttpURLConnection open(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
		}
		return conn;
	}

	/** The answer's text, UTF-8, trimmed (GET when body is null). */
	public static String fetch(String url, String body) throws IOException {
		HttpURLConnection conn = open(url, body);
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				buffer.write(chunk, 0, n);
			}
			return buffer.toString("UTF-8").trim();
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
