/*
 * Pairs an icon bitmap with its label for AppIconLoader's cache. The bitmap is null when loading
 * the icon failed, and AppIconCache weighs each entry by both parts.
 */
package com.elravia.battery.adapter;

import android.graphics.Bitmap;

final class AppIconCacheEntry
{
  private String label;
  private Bitmap bitmap;
  final AppIconLoader owner;
  
  public AppIconCacheEntry(AppIconLoader apploader, Bitmap bitmap, String label)
  {
    this.owner = apploader;
    this.bitmap = bitmap;
    this.label = label;
  }
  
  public final Bitmap getBitmap()
  {
    return this.bitmap;
  }
  
  public final String getLabel()
  {
    return this.label;
  }
}
