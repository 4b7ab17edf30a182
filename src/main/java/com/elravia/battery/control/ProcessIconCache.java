/*
 * LRU cache of AppEntry rows for ProcessIconLoader, keyed by process name plus uid.
 */
package com.elravia.battery.control;

import android.os.Build;
import android.support.v4.util.LruCache;

import com.common.util.StringUtils;
import com.elravia.battery.pro.gui.fragment.AppEntry;

final class ProcessIconCache extends LruCache
{
  final ProcessIconLoader loader;

  ProcessIconCache(ProcessIconLoader processIconLoader, int size)
  {
    super(size);
    loader = processIconLoader;
  }

  /**
   * Charges the icon's byte count (its row bytes before API 12) plus the package name and label
   * lengths. A 48x48 ARGB_8888 icon with package "com.x" and label "Maps" costs 9216 + 5 + 4 =
   * 9225.
   */
  protected final int sizeOf(Object key, Object value)
  {
	AppEntry entry = (AppEntry)value;
    int size = 0;
    if (entry != null) {
      if (entry.getIcon() != null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
          if (entry.getIcon().getByteCount() >= 0)
            size += entry.getIcon().getByteCount();
		} else {
		   if (entry.getIcon().getRowBytes() >= 0)
		     size += entry.getIcon().getRowBytes();
		   }
		if (!StringUtils.isEmpty(entry.getPackageName()))
			size += entry.getPackageName().length();
		if (!StringUtils.isEmpty(entry.getLabel()))
		    size += entry.getLabel().length();
    }
    return size;
  }
}
