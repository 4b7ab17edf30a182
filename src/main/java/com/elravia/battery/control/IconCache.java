/*
 * LRU cache of icon bitmaps keyed by package name, bounded by the byte budget AppIconLoader
 * computes.
 */
package com.elravia.battery.control;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * @ClassName: IconCache
 * @Description: The icon cache for application icon
 */
final class IconCache extends LruCache
{
  final AppIconLoader loader;

  IconCache(AppIconLoader apploader, int size)
  {
    super(size);
    this.loader = apploader;
  }

  /**
   * Each bitmap is charged its getRowBytes value, the bytes of one pixel row; a null value counts
   * as 0.
   */
  protected final int sizeOf(Object key, Object value)
  {
    int size = 0;
    Bitmap bm = (Bitmap)value;
    if (bm != null){
      if (bm.getRowBytes() >= 0) {
          size += bm.getRowBytes();
      }
   }
   return size;
  }
}
