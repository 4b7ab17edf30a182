/*
 * Background job for ResolveInfoLoader that loads an activity's icon and label from its
 * ResolveInfo. It does nothing when the view key no longer maps to a view or the loader is
 * stopped. Once it starts, it caches a CacheEntry even after a failure, and then posts a
 * LabelApplyTask to the view if the view is still registered.
 */
package com.elravia.battery.control;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

final class LabelLoadTask
  implements Runnable
{
  Bitmap icon;
  String label;
  private String cacheKey;
  TextView tvLabel;
  ImageView appIcon;
  private ResolveInfo info;
  private String viewKey;
  
  final ResolveInfoLoader loader;
  
  public LabelLoadTask(ResolveInfoLoader loader, String viewKey, String cacheKey, ImageView appIcon, TextView tvLabel, ResolveInfo info) {
	this.loader = loader;
    this.cacheKey = cacheKey;
    this.tvLabel = tvLabel;
    this.appIcon = appIcon;
    this.info = info;
    this.viewKey = viewKey;
  }

  public final void run()
  {
	if (this.isViewReleased() || loader.stopped){
        return;
    }
    try{
	      // loadIcon runs before loadLabel, so if it throws, the cached entry keeps a null label.
	      Drawable localDrawable = info.loadIcon(loader.packageManager);
	      label = info.loadLabel(loader.packageManager).toString();
	      if (localDrawable != null) {
	    	if(Build.VERSION.SDK_INT >= 21){
	    		if(!(localDrawable instanceof BitmapDrawable)){
	    			// Vector, adaptive and layered icons are not BitmapDrawables, so they are drawn into an ARGB_8888
	    			// bitmap at their intrinsic size; a non-positive size throws and falls to the
	    			// catch.
	    			icon = Bitmap.createBitmap(localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    			Canvas canvas = new Canvas(icon);
	    			localDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    			localDrawable.draw(canvas);
		    	} else {
		    		icon = ((BitmapDrawable)localDrawable).getBitmap();
		    	}
	    	} else {
	    		// Before API 21 the cast is unconditional; a non-bitmap drawable throws
	    		// ClassCastException and is cached without an icon.
	    		icon = ((BitmapDrawable)localDrawable).getBitmap();
	    	}
	      }
	      loader.cache.put(cacheKey, new CacheEntry(loader, label, icon));
    } catch (Exception e) {
	  icon = null;
	  loader.cache.put(cacheKey, new CacheEntry(loader, label, icon));
	} catch (OutOfMemoryError oom) {
	  icon = null;
	  loader.cache.put(cacheKey, new CacheEntry(loader, label, icon));
	}
    // The view key is checked again after the slow load; the result stays cached either way.
    if (isViewReleased()|| loader.stopped){
        return;
      }
    LabelApplyTask task = new LabelApplyTask(this);
    this.appIcon.post(task);
  }
  
  private boolean isViewReleased() {
	  ImageView image = (ImageView)loader.pendingViews.get(viewKey);
	  return image == null;
  }
}
