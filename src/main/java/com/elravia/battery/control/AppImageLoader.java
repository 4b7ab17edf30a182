/*
 * Fills a row's icon and label views for a uid, from a memory-bounded LRU cache when it holds a
 * usable bitmap, otherwise by queuing an AppIconTask on a small worker pool. loadImage records the
 * requested view in viewMap before deciding, which lets an older queued task for the same uid see
 * that it is stale. Tasks write their results into cache and post the view update back through the
 * view.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.elravia.battery.pro.gui.fragment.AppEntry;

import java.util.Collections;
import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppImageLoader {

    /**
     * Synchronized because loadImage writes it while pool threads read it in AppIconTask.run; keys
     * are uid strings.
     */
    Map viewMap = Collections.synchronizedMap(new HashMap());
    private ExecutorService executor;
    /**
     * Also read by AppIconTask and IconUpdateTask; once true, no new loads start and pending work
     * stops early.
     */
    boolean cancelled = false;
    private Context context;
    LruCache cache;
    PackageManager packageManager;

    public AppImageLoader(Context context) {
        this.cancelled = false;
        this.context = context;
        this.packageManager = context.getPackageManager();
        // The deque hands out the most recently queued request first
        this.executor = new ThreadPoolExecutor(3, 128, 0L, TimeUnit.MILLISECONDS, new LifoBlockingDeque(), new NamedThreadFactory("appimageloader-pool-d-"));

        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // One eighth of the app's memory class, in bytes
        int cacheSize = 1048576 * memClass / 8;
        this.cache = new BitmapSizeCache(this, cacheSize);
    }

    public final void loadImage(int uid, ImageView imageview, TextView labelView) {
        if (this.cancelled) {
            return;
        }
        // Registered before the cache check, so an in-flight task for this uid bound to a
        // different view skips its work.
        this.viewMap.put("" + uid, imageview);
        AppEntry appEntry = (AppEntry) this.cache.get("" + uid);
        if (appEntry == null) {
            queueLoad(uid, imageview, labelView);
        } else if ((appEntry.getIcon() == null) || (appEntry.getIcon().isRecycled())) {
            queueLoad(uid, imageview, labelView);
        } else {
            try {
                imageview.setImageBitmap(appEntry.getIcon());
                if (!StringUtils.isEmpty(appEntry.getLabel())) {
                    labelView.setText(appEntry.getLabel());
                    labelView.setVisibility(View.VISIBLE);
                } else labelView.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any failure while binding clears the icon and hides the label instead of leaving
                // earlier content in the row.
                imageview.setImageBitmap(null);
                labelView.setVisibility(View.GONE);
            } catch (OutOfMemoryError oom) {
                imageview.setImageBitmap(null);
                labelView.setVisibility(View.GONE);
            }
        }
    }

    private void queueLoad(int uid, ImageView view, TextView labelView) {
        if (this.cancelled) {
            return;
        }
        AppIconTask task = new AppIconTask(this, uid, view, labelView);
        this.executor.submit(task);
    }
}
