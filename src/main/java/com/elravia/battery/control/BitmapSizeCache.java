/*
 * LRU cache of AppEntry values, which AppImageLoader creates with a byte budget. sizeOf charges
 * each entry its icon's bytes plus the character counts of its package name and label, and a null
 * entry costs 0.
 */
package com.elravia.battery.control;

import android.os.Build;
import android.support.v4.util.LruCache;

import com.common.util.StringUtils;
import com.elravia.battery.pro.gui.fragment.AppEntry;

final class BitmapSizeCache extends LruCache {

    final AppImageLoader owner;

    BitmapSizeCache(AppImageLoader owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected final int sizeOf(Object obj, Object obj1) {
        int ret = 0;
        AppEntry appEntry = (AppEntry) obj1;
        if (appEntry != null) {
            if (appEntry.getIcon() != null) {
                // getByteCount exists from API 12; older releases count only one row, so a 48x48
                // ARGB_8888 icon is charged 9216 bytes on newer releases but 192 before.
                if (Build.VERSION.SDK_INT >= 12) {
                    if (appEntry.getIcon().getByteCount() >= 0)
                        ret += appEntry.getIcon().getByteCount();
                } else {
                    if (appEntry.getIcon().getRowBytes() >= 0)
                        ret += appEntry.getIcon().getRowBytes();
                }
            }
            if (!StringUtils.isEmpty(appEntry.getPackageName()))
                ret += appEntry.getPackageName().length();
            if (!StringUtils.isEmpty(appEntry.getLabel()))
                ret += appEntry.getLabel().length();
        }
        return ret;
    }
}
