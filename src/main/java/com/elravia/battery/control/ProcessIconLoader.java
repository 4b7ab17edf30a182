/*
 * Binds process rows (icon, label and running status) for a uid and process name. display keys
 * each row by name plus uid in both pendingViews and cache. A cached entry with a live icon fills
 * the row at once, using BatteryApplication's service and running maps for the status. Anything
 * else goes to a ProcessIconTask on the pool, which caches an AppEntry and posts ProcessApplyTask.
 * clearCache drops cached rows and view registrations.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.StringUtils;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.fragment.AppEntry;

import java.util.Collections;
import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProcessIconLoader
{
  private ExecutorService executor;
  Context context;
  PackageManager packageManager;
  /**
   * Key is name plus uid, value the ImageView last bound to it; ProcessIconTask skips work unless
   * that exact view is still mapped.
   */
  Map pendingViews = Collections.synchronizedMap(new HashMap());
  boolean stopped = false;
  LruCache cache;

  public ProcessIconLoader(Context ctx)
  {
    this.stopped = false;
    this.context = ctx;
    this.packageManager = ctx.getPackageManager();
    this.executor = new ThreadPoolExecutor(3, 128, 0L, TimeUnit.MILLISECONDS,
      new LifoBlockingDeque(), new NamedThreadFactory("appimageloader-pool-d-"));
    ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
    int memClass =  am.getMemoryClass(); 
    // A memory class of 128 gives 16,777,216 bytes.
    final int cacheSize = 1024 * 1024 * memClass / 8;
    this.cache = new ProcessIconCache(this,cacheSize);
  }

  public final void shutdown()
  {
    this.stopped = true;
    if (this.executor != null)
      this.executor.shutdownNow();
  }
  public final void clearCache(){
	  this.cache.evictAll();
	  // Clearing the views too makes queued tasks find no mapping and return without loading.
	  this.pendingViews.clear();
  }

  public final void display(int uid,String packageName, ImageView appIcon, TextView tvLabel, TextView tvStatus)
  {
    if (this.stopped)
      return;
    // Concatenated without a separator: package "com.a" with uid 10023 gives the key "com.a10023".
    this.pendingViews.put(packageName + uid, appIcon);
    AppEntry entry = (AppEntry)this.cache.get(packageName + uid);
    if ((entry != null) && (entry.getIcon() != null) && (!entry.getIcon().isRecycled())){
      if (StringUtils.isEmpty(entry.getLabel()))
        tvLabel.setText(entry.getPackageName());
      else
        tvLabel.setText(entry.getLabel());
      if ((entry.getFlags() & 1) == 0){
        if (BatteryApplication.mServiceMap.containsKey(packageName)){
          tvStatus.setTextColor(-65536);
          tvStatus.setText(this.context.getString(R.string.running_service));
        }else if (BatteryApplication.mRunningMap.containsKey(packageName)){
	       tvStatus.setTextColor(-12345809);
	       tvStatus.setText(this.context.getString(R.string.running));
        }else { 
	       tvStatus.setTextColor(-7829368);
	       tvStatus.setText(this.context.getString(R.string.not_running));
        }
      } else {
	      tvStatus.setTextColor(-12345809);
	      tvStatus.setText(this.context.getString(R.string.system));
      }
      if ((entry.getIcon() != null) && (!entry.getIcon().isRecycled()))
        appIcon.setImageBitmap(entry.getIcon());
    } else if (!this.stopped) {
	      ProcessIconTask load = new ProcessIconTask(this,uid, packageName, appIcon, tvLabel, tvStatus);
	      this.executor.submit(load);
    }
  }
}
