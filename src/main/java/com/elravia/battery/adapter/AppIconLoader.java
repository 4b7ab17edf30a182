/*
 * Shows an activity's icon and label in a pair of views. The icon is loaded through PackageManager
 * and cached in a byte-bounded LRU cache keyed by package name and activity class name. A miss, or
 * a hit whose bitmap has been recycled, reloads the icon, turns a non-bitmap drawable into a
 * bitmap, stores a new entry and binds the views; a usable hit binds straight from the cache. Load
 * errors and OutOfMemoryError leave the icon view as it was.
 */
package com.elravia.battery.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppIconLoader
{
  private LruCache<String, AppIconCacheEntry> cache;
  private PackageManager packageManager;
  
  public AppIconLoader(Context c)
  {
    this.packageManager = c.getPackageManager();
    

    // getMemoryClass is in megabytes, e.g. 64 gives a cache of 1048576*64/8 = 8,388,608 bytes.
    int memClass = ((ActivityManager)c.getSystemService("activity")).getMemoryClass();
    
    // an eighth of the app's memory class, in bytes
    int cacheSize = 1048576 * memClass / 8;
    this.cache = new AppIconCache(this, cacheSize);
  }
  
  public final void displayAppItem(ResolveInfo info, String packText, ImageView iconView, TextView packageView)
  {
    // The key joins package and activity class, e.g. "a.b/a.b.Main", so two activities of one
    // package are cached separately.
    String pgName = new StringBuilder().append(info.activityInfo.packageName).append("/").append(info.activityInfo.name).toString();
    AppIconCacheEntry cacheEntry = null;
    
    cacheEntry = (AppIconCacheEntry)this.cache.get(pgName);
    // An entry with a null bitmap counts as a hit and is not reloaded, so a failed load is not
    // retried until that entry is evicted.
    if ((cacheEntry == null) || ((cacheEntry != null) && ((cacheEntry.getBitmap() != null) && (cacheEntry.getBitmap().isRecycled()))))
    {
    Bitmap bitmap = null;
    try
    {
      Drawable d = info.loadIcon(this.packageManager);
      
      if (d != null) {
        // A drawable that is not a BitmapDrawable is drawn into a new bitmap of its intrinsic size.
        if (d instanceof BitmapDrawable) {
          bitmap = ((BitmapDrawable)d).getBitmap();
        } else {
          bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
          d.draw(canvas);
        }
      }
    } catch (Exception e) {
      bitmap = null;
    } catch (OutOfMemoryError e) {
      bitmap = null;
      System.gc();
    }
    try {
      // The entry is cached even when the bitmap is null; the label text is bound either way.
      cacheEntry = new AppIconCacheEntry(this, bitmap, packText);
      this.cache.put(pgName, cacheEntry);
      
      if ((bitmap != null) && (!bitmap.isRecycled())) {
        iconView.setImageBitmap(bitmap);
      }
      packageView.setText(packText);
    } catch (OutOfMemoryError e) {}catch (Exception e) {}
    
    
    } else {
      try {
        if ((cacheEntry.getBitmap() != null) && (!cacheEntry.getBitmap().isRecycled()))
        {
          iconView.setImageBitmap(cacheEntry.getBitmap());
        }
        packageView.setText(packText);
      } catch (OutOfMemoryError e) {} catch (Exception e) {}
    }
  }
}
