/*
 * Loads activity icons and labels for ResolveInfo rows off the UI thread. display registers the
 * view under a key made of package name and class index, and shows a cached label and icon when
 * present. Otherwise it submits a LabelLoadTask, which caches a CacheEntry and posts
 * LabelApplyTask back to the view.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: ResolveInfoLoader
 * @Description: The loader of icon and label for ResolveInfo
 */
public final class ResolveInfoLoader
{
  private ExecutorService       executor;

  Map pendingViews = Collections.synchronizedMap(new HashMap());

  LruCache          cache;
  
  PackageManager packageManager;

  boolean stopped = false;

  public ResolveInfoLoader(Context ctx)
  {
	this.stopped = false;
    this.packageManager = ctx.getPackageManager();
    // A single core thread; extra threads up to 128 end as soon as they are idle.
    this.executor = new ThreadPoolExecutor(1, 128, 0L, TimeUnit.MILLISECONDS,
      new LifoBlockingDeque(), new NamedThreadFactory("appfilterimageloader-pool-d-"));
    ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
    int memClass =  am.getMemoryClass();
    final int cacheSize = 1024 * 1024 * memClass / 8;
    this.cache = new ResolveInfoCache(this,cacheSize);
  }

  public final void display(String packageName, int classIndex, ImageView appIcon, TextView tvLabel, ResolveInfo info)
  {
	if(this.stopped)
		return;
	// For package com.a and class index 2 the key is "com.a_2"; the same key serves pendingViews,
	// the cache and the task.
	String viewKey = String.format("%s_%s", packageName, classIndex);
    pendingViews.put(viewKey, appIcon);
    CacheEntry entry = (CacheEntry)this.cache.get(viewKey);
    if (entry != null) {
      tvLabel.setText(entry.label);
      // An entry whose icon is missing or recycled still shows its cached label but is loaded
      // again.
      if ((entry.icon != null) && (!entry.icon.isRecycled())) {
    	appIcon.setImageBitmap(entry.icon);
      } else {
    	queueLoad(viewKey, packageName, appIcon, tvLabel, info);
      }
    } else {
      queueLoad(viewKey, packageName, appIcon, tvLabel, info);
    }
  }

  /**
   * viewKey is passed where LabelLoadTask takes its cache key, so results are put under the
   * view key.
   */
  private void queueLoad(String viewKey, String packageName, ImageView appIcon, TextView tvLabel, ResolveInfo info){
	if(this.stopped)
		return;
    LabelLoadTask load = new LabelLoadTask(this, viewKey, viewKey, appIcon, tvLabel, info);
    executor.submit(load);
  }

}
