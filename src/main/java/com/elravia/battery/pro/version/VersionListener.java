/*
 * Callbacks for a version check: the fetched links string with its version number, and completion
 * with an error flag.
 */
package com.elravia.battery.pro.version;

public abstract interface VersionListener
{
  public abstract void onVersionReceived(String proVerLinks, int newVer);

  public abstract void onCheckComplete(boolean isError);
}
