/*
 * Value stored in ResolveInfoCache: a loaded label and icon bitmap, either of which may be null.
 */
package com.elravia.battery.control;

import android.graphics.Bitmap;

final class CacheEntry
{
  Bitmap  icon;
  String  label;
  final ResolveInfoLoader loader;
  
  public CacheEntry(ResolveInfoLoader loader, String label, Bitmap icon)
  {
	this.loader = loader;
    this.label = label;
    this.icon = icon;
  }
}
