/*
 * LRU cache of CacheEntry values for ResolveInfoLoader, keyed by package name and class index.
 */
package com.elravia.battery.control;

import android.util.LruCache;

import com.common.util.StringUtils;

final class ResolveInfoCache extends LruCache
{
  final ResolveInfoLoader loader;

  ResolveInfoCache(ResolveInfoLoader escape, int size)
  {
    super(size);
    loader = escape;
  }

  /**
   * Charges icon row bytes plus label length: a 48-pixel ARGB_8888 row (192 bytes) with label
   * "Camera" costs 198.
   */
  protected final int sizeOf(Object key, Object value)
  {
    CacheEntry localcacheentry =  (CacheEntry)value;
    int size = 0;
    if (localcacheentry != null) {
      if (localcacheentry.icon != null) {
        size += localcacheentry.icon.getRowBytes();
      }
      if (!StringUtils.isEmpty(localcacheentry.label)) {
      	size += localcacheentry.label.length();
      }
    }

    return size;
  }
}
