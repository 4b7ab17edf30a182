/*
 * Loads application icons and labels for process rows in the background. display records the
 * latest ImageView under a processName+uid key and shows a cached bitmap at once if it has one;
 * otherwise it submits a LoadTask to the thread pool and shows a placeholder. The task later posts
 * ApplyResult back to the view. LoadTask reads the view map to detect requests that are no longer
 * wanted, and shutdown sets stopped so queued and running work ends early.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.pro.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ImageLoader
{
  private ExecutorService executor;
  /**
   * LoadTask.isStale looks keys up here; a missing entry makes the task discard its result.
   */
  Map cache = Collections.synchronizedMap(new WeakHashMap());
  LruCache bitmapCache;
  Context context;
  PackageManager packageManager;
  boolean stopped = false;

  public ImageLoader(Context context)
  {
    this.context = context;
    this.stopped = false;
    this.packageManager = context.getPackageManager();
    // The pool keeps 3 core threads, and waiting loads sit in the LifoBlockingDeque; threads are
    // named through NamedThreadFactory.
    this.executor = new ThreadPoolExecutor(3, 128, 0L, TimeUnit.MILLISECONDS, new LifoBlockingDeque(), new NamedThreadFactory("appscanimageloader-pool-d-"));

    // Example: a memory class of 64 gives 1048576 * 64 / 8 = 8388608 bytes of bitmap budget.
    int memoryClass = ((ActivityManager)context.getSystemService("activity")).getMemoryClass();
    // One eighth of the per-app memory class, in bytes
    this.bitmapCache = new BitmapLruCache(this, 1048576 * memoryClass / 8);
  }

  /**
   * shutdownNow interrupts running tasks, and the stopped flag also makes display, submitLoad,
   * LoadTask and ApplyResult skip their work.
   */
  public final void shutdown() {
    this.stopped = true;
    if (this.executor != null)
      this.executor.shutdownNow();
  }

  public final void clearCache()
  {
    this.bitmapCache.evictAll();
    this.cache.clear();
  }

  public final void display(int uid, String processName, ImageView imageView, TextView labelView)
  {
    if (!this.stopped)
    {
      this.cache.put(processName + uid, imageView);
      try
      {
        // A usable cached bitmap is shown right away; a miss, a recycled bitmap or any exception
        // or OutOfMemoryError falls through to submitLoad.
        Bitmap bitmap = (Bitmap)this.bitmapCache.get(processName);
        if ((bitmap != null) && ((bitmap == null) || (!bitmap.isRecycled())))
          imageView.setImageBitmap(bitmap);
        else
          submitLoad(uid, processName, imageView, labelView);
      }
      catch (Exception exception)
      {
        submitLoad(uid, processName, imageView, labelView);
      }
      catch (OutOfMemoryError error)
      {
        submitLoad(uid, processName, imageView, labelView);
      }
    }
  }

  private void submitLoad(int uid, String processName, ImageView imageView, TextView labelView)
  {
    if (!this.stopped)
    {
      LoadTask loadTask = new LoadTask(this, uid, processName, imageView, labelView);
      this.executor.submit(loadTask);
      // The placeholder shows until ApplyResult replaces it with the loaded icon.
      imageView.setImageResource(R.drawable.ic_power_system);
    }
  }
}
