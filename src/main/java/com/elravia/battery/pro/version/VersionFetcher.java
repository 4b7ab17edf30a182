/*
 * Runnable that downloads a short text resource from the given URL on whichever thread runs it. It
 * passes the first line and the second line, parsed as an int, to the listener. Any failure, from
 * a malformed URL to a missing or non-numeric second line, is logged and the listener gets no
 * call; this class never calls onCheckComplete.
 */
package com.elravia.battery.pro.version;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public final class VersionFetcher
  implements Runnable
{
  private final String tag = "OPGVersionR";
  private String url = "";
  private VersionListener listener = null;

  public VersionFetcher(String versionLink, VersionListener versionListener)
  {
    this.url = versionLink;
    this.listener = versionListener;
  }

  public final void run()
  {
    BufferedReader reader = null;
	
	InputStream is = null;

    try
    {
      URL connectUrl = new URL(this.url);
      URLConnection urlConnection = connectUrl.openConnection();
      // Connect and read timeouts are 60 seconds each, so a stalled server can hold the running
      // thread for up to a minute in each phase.
      urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0");

      urlConnection.setConnectTimeout(60000);
      urlConnection.setReadTimeout(60000);
      urlConnection.setDoOutput(true);
      is = urlConnection.getInputStream();
	
      reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      String line1 = reader.readLine();
     
      // A null or non-numeric second line throws NumberFormatException, which the catch below
      // logs, so the listener is skipped.
      int line2 = Integer.parseInt(reader.readLine());
      if (this.listener != null)
      {
        this.listener.onVersionReceived(line1, line2);
      }
    }
    catch (Exception ex)
    {
      Log.e("OPGVersionR", "Exception", ex);
    }
    finally
    {
      // Closes the reader and then the stream; errors while closing are ignored.
      try
      {
        if (reader != null)
          reader.close();
        if (is != null)
          is.close();
      }
      catch (Exception closeException)
      {
      }
    }
  }
}
