/*
 * Loads application icons by package name off the UI thread. display records the target ImageView
 * in pendingViews and shows a cached, unrecycled bitmap at once. Otherwise it submits an
 * IconLoadTask, which fetches the icon, stores it in bitmapCache and posts an IconApplyTask back
 * to the view. shutdown sets the stopped flag that display, the load task and the apply task
 * check.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.pro.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: AppIconLoader
 * @Description: The loader of icon for package
 */
public final class AppIconLoader
{
  private ExecutorService executor;
 
  /**
   * Maps a package name to the ImageView last asked to show it. Keys are held weakly, so a mapping
   * can disappear once nothing else references the key string, and IconLoadTask then skips the
   * load.
   */
  Map pendingViews = Collections.synchronizedMap(new WeakHashMap());
  
  LruCache bitmapCache;
  
  PackageManager packageManager;
  
  boolean stopped = false;

  public AppIconLoader(Context ctx)
  {
	this.stopped = false;
    this.packageManager = ctx.getPackageManager();
    // Three core threads and at most 128; a keep-alive of zero ends threads beyond the core as
    // soon as they are idle.
    this.executor = new ThreadPoolExecutor(3, 128, 0L, TimeUnit.MILLISECONDS,
      new LifoBlockingDeque(), new NamedThreadFactory("appconsumptionimageloader-pool-d-"));
    ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
    int memClass =  am.getMemoryClass(); 
    // getMemoryClass is in megabytes, so the cache gets one eighth of it in bytes: a memory class
    // of 64 gives 8,388,608.
    final int cacheSize = 1024 * 1024 * memClass / 8;
    this.bitmapCache = new IconCache(this,cacheSize);
  }

  public final void shutdown()
  {
	// Set before shutdownNow so tasks that still run return without touching views.
	this.stopped = true;
    if (this.executor != null)
    	this.executor.shutdownNow();
  }

  public final void display(String packageName, ImageView appIcon, ImageView bgImage, TextView tvStatus)
  {
	if(this.stopped)
		return;
	pendingViews.put(packageName, appIcon); 
	boolean hit = false;
	try{
	    Bitmap bm = (Bitmap)bitmapCache.get(packageName);
	    if ((bm != null) && ((bm == null) || (!bm.isRecycled()))){
	    	hit = true;
	    	appIcon.setImageBitmap(bm);
	    	tvStatus.setVisibility(View.GONE);
	    	bgImage.setVisibility(View.VISIBLE);
	    }else{
	      hit = false;
	    }
	} catch (OutOfMemoryError oom) {
		hit = false;
	} catch(Exception e){
		hit = false;
	}
	if (!hit)
		queueLoad(packageName, appIcon, bgImage, tvStatus);
  }

  private void queueLoad(String packageName, ImageView appIcon, ImageView bgImage, TextView tvStatus){
	if(this.stopped)
		return;
    IconLoadTask load = new IconLoadTask(this, packageName, appIcon, bgImage, tvStatus);
    executor.submit(load);
    appIcon.setImageResource(R.drawable.ic_app);
  }

}
