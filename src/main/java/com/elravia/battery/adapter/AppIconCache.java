/*
 * An LRU cache of AppIconCacheEntry values whose size is measured in bytes, so the limit
 * AppIconLoader passes in is a byte budget rather than an entry count.
 */
package com.elravia.battery.adapter;

import android.os.Build;
import android.support.v4.util.LruCache;

import com.common.util.StringUtils;

final class AppIconCache
  extends LruCache
{
  final AppIconLoader loader;
  
  AppIconCache(AppIconLoader loader, int sz) { 
    super(sz);
    this.loader = loader;
  }
  
  @Override
  protected final int sizeOf(Object obj, Object obj1) {
    int result = 0;
    AppIconCacheEntry info = (AppIconCacheEntry)obj1;
    if (info != null) {
      if ((info.getBitmap() != null) && (!info.getBitmap().isRecycled())) {
        // getByteCount needs API 12; older releases use row bytes times height instead.
        if (Build.VERSION.SDK_INT >= 12) {
          result += info.getBitmap().getByteCount();
        }
        else {
          result += info.getBitmap().getRowBytes() * info.getBitmap().getHeight();
        }
      }
      if ((info.getBitmap() != null) && (!StringUtils.isEmpty(info.getLabel()))) {
        result += info.getLabel().length();
      }
    }
    
    return result;
  }
}
