/*
 * Blocking HTTP helpers that return the whole response body as text. fetchText sends a GET and
 * postText sends a POST with a caller-supplied body. Both set a fixed User-Agent and 60-second
 * connect and read timeouts, then read the reply as UTF-8 lines. Any failure is logged and
 * swallowed, and the caller gets whatever text was read before it, which may be empty. The two
 * methods differ only in the request body and in the value returned for an empty URL.
 */
package com.elravia.battery.format;

import android.util.Log;

import com.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http utils
 */
public final class HttpUtil {

    public static String fetchText(final String strUrl) {
        // "0" is returned only for an empty URL; a failed request returns the text read so far,
        // often "".
        String str = "0";
        if (StringUtils.isEmpty(strUrl)) {
            return str;
        }

        StringBuffer retStr = new StringBuffer();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection http = (HttpURLConnection) url
                    .openConnection();
            http.setRequestProperty("User-Agent",
                    "Mozilla/4.0");
            http.setConnectTimeout(60 * 1000);// 60 seconds to timeout
            http.setReadTimeout(60 * 1000);// reading timeout

            // Sends the request; an HTTP error status or a network failure throws here, leaving
            // the result empty.
            inputStream = http.getInputStream();

            reader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"));
            // readLine strips line terminators, so a "\n" is added back after each line; a
            // non-empty result always ends with a newline, and CRLF replies come back with LF
            // only.
            String string = reader.readLine();
            while (string != null) {
                retStr.append(string);
                retStr.append("\n");
                string = reader.readLine();
            }
        } catch (Throwable t) {
            // Catching Throwable also covers malformed URLs and a null request body in postText.
            Log.e("PaymentUtil", "Exception", t);
        } finally {
            // Closing the reader also closes the stream it wraps; errors during close are ignored.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e1) {
            }
        }
        // whatever was read, also after a failure
        str = retStr.toString();
        return str;
    }

    public static String postText(final String strUrl, final String xmlString) {
        // Unlike fetchText, an empty URL gives "" here.
        String str = "";
        if (StringUtils.isEmpty(strUrl)) {
            return str;
        }

        StringBuffer retStr = new StringBuffer();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection http = (HttpURLConnection) url
                    .openConnection();
            http.setRequestProperty("User-Agent",
                    "Mozilla/4.0");
            http.setConnectTimeout(60 * 1000);// 60 seconds to timeout
            http.setReadTimeout(60 * 1000);// reading timeout

            // Enabling output turns the request into a POST; the body must be written before the
            // response stream is requested.
            http.setDoOutput(true);
            OutputStream out = http.getOutputStream();
            // getBytes() uses the platform default charset.
            out.write(xmlString.getBytes());
            out.flush();

            inputStream = http.getInputStream();

            reader = new BufferedReader(new InputStreamReader(
                    inputStream, "UTF-8"));
            String string = reader.readLine();
            while (string != null) {
                retStr.append(string);
                retStr.append("\n");
                string = reader.readLine();
            }
        } catch (Throwable t) {
            Log.e("PaymentUtil", "Exception", t);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e1) {
            }
        }
        // whatever was read, also after a failure
        str = retStr.toString();
        return str;
    }

}
