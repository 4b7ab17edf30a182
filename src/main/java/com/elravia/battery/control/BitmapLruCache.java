/*
 * Size-aware LRU cache for ImageLoader's bitmaps; sizeOf measures entries in bytes, so the maxSize
 * that ImageLoader passes acts as a byte budget.
 */
package com.elravia.battery.control;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache
{
  final ImageLoader owner;

  BitmapLruCache(ImageLoader owner, int maxSize)
  {
    super(maxSize);
    this.owner = owner;
  }

  @Override
  protected final int sizeOf(Object key, Object value)
  {
    Bitmap bitmap = (Bitmap)value;
    if (bitmap != null)
    {
      // API 12 and later use getByteCount; older versions fall back to getRowBytes, which counts
      // one row only. Null or zero-sized entries count as 0.
      if (Build.VERSION.SDK_INT >= 12)
      {
        if (bitmap.getByteCount() > 0)
          return bitmap.getByteCount();
      }
      else if (bitmap.getRowBytes() > 0)
      {
        return bitmap.getRowBytes();
      }
    }
    return 0;
  }
}
