/*
 * Background job for AppIconLoader. If the row's view is still registered and the loader runs, it
 * fetches the package icon, converts it to a Bitmap, caches it under the package name and posts an
 * IconApplyTask to the view's thread. A failure leaves the icon field null, which IconApplyTask
 * shows as the placeholder.
 */
package com.elravia.battery.control;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

final class IconLoadTask
  implements Runnable
{
  Bitmap icon;
  private String packageName;
  ImageView appIcon;
  ImageView bgImage;
  TextView  tvStatus;
  
  final AppIconLoader loader;
  
  public IconLoadTask(AppIconLoader appLoader, String packageName, ImageView appIcon, ImageView bgImage, TextView tvStatus){
	loader = appLoader;
    this.packageName = packageName;
    this.appIcon = appIcon;
    this.tvStatus = tvStatus;
    this.bgImage = bgImage;
  }

  public final void run()
  {
	ImageView image = (ImageView)loader.pendingViews.get(packageName);
	boolean imageViewWasReused = false;
	// A missing pendingViews entry is taken to mean the view no longer wants this package, so
	// nothing is loaded or posted.
	if (image == null) {
		imageViewWasReused = true;
	} 
    if ((imageViewWasReused) || (loader.stopped))
    	return;
    
    try{
	      PackageManager pm = loader.packageManager;
	      Drawable icon = pm.getApplicationIcon(packageName);
	      if (icon != null) {
			  // A non-bitmap icon is drawn into a new bitmap of its intrinsic size.
			  if (icon instanceof BitmapDrawable) {
				  this.icon = ((BitmapDrawable)icon).getBitmap();
			  } else {
				  this.icon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				  Canvas canvas = new Canvas(this.icon);
				  icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				  icon.draw(canvas);
			  }
			  loader.bitmapCache.put(packageName, this.icon);
	      }
      } catch (OutOfMemoryError oom) {
		  // This clears the bitmap field, since the local drawable is out of scope here; a bitmap
		  // from a failed conversion is therefore not applied.
		  icon = null;
	  } catch(Exception e){
		  icon = null;
	  }
    if (loader.stopped){
		return;
	}
    IconApplyTask task = new IconApplyTask(this);
    this.appIcon.post(task);
  }
  

  
}
