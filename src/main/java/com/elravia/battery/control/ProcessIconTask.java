/*
 * Resolves the label, icon and flags for a process row, identified by uid and process name, off
 * the UI thread. run first checks that the row's ImageView is still mapped to this key. load then
 * looks up the uid's packages through PackageManager; when the uid has none, it uses a fixed label
 * and the system icon for known daemon names. It turns the chosen drawable into a bitmap, caches
 * an AppEntry under process name plus uid and posts a ProcessApplyTask, which reads its results
 * from this task's fields.
 */
package com.elravia.battery.control;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.fragment.AppEntry;

final class ProcessIconTask implements Runnable
{
  /**
   * Set first to the default activity icon, so rows with no package icon still get a bitmap.
   */
  private Drawable drawable;
  
  private String processName;

  Bitmap bitmap;

  /**
   * ApplicationInfo flags of the chosen package, or 1 for processes without packages;
   * ProcessApplyTask tests it.
   */
  int flags;

  /**
   * Empty defaults; a row left with an empty label shows packageName instead.
   */
  String label = "";
  String packageName = "";

  TextView tvStatus;

  TextView tvLabel;

  ImageView appIcon;

  private int uid;

  final ProcessIconLoader loader;

  public ProcessIconTask(ProcessIconLoader loader, int uid, String processName,  ImageView appIcon, TextView tvLabel, TextView tvStatus)
  {
	this.loader = loader;
    this.processName = processName;
    this.appIcon = appIcon;
    this.tvLabel = tvLabel;
    this.tvStatus = tvStatus;
    this.uid = uid;
  }

  private void load()
  {
    // When stopped, load caches and posts nothing.
    if (!this.loader.stopped) {
        this.drawable = this.loader.packageManager.getDefaultActivityIcon();
        // These are the packages sharing this uid. The result is null when the uid has no package,
        // which sends the process to the fixed-name branch below.
        String[] packageArray =  this.loader.packageManager.getPackagesForUid(uid);
	      if (packageArray != null) {
	        // apks starts as a copy of the package names, and each slot is overwritten with that
	        // package's label once read, while packageArray keeps the names.
	        String[] apks = new String[packageArray.length];
	        System.arraycopy(packageArray, 0, apks, 0, packageArray.length);
	        for (int i = 0; i < apks.length; i++) {
		      // Checked per package so shutdown can cut the lookups short; returning here posts
		      // nothing.
		      if (this.loader.stopped)
			      return;
		      // Any failure for one package, including OutOfMemoryError, skips it and the loop
		      // moves on to the next.
		      try {
		        ApplicationInfo ai =  this.loader.packageManager.getApplicationInfo(apks[i], 0);
		        // flags and label are overwritten for every package tried, so after the loop they
		        // come from the last package read, even one without an icon.
		        this.flags = ai.flags;
		        CharSequence cs = ai.loadLabel(this.loader.packageManager);
		        if (cs != null) {
		          this.label = cs.toString();
		          apks[i] = ((String)cs.toString());
		        }
		        // A package without its own icon resource keeps the search going; the first one
		        // with an icon supplies packageName and drawable and ends the loop.
		        if (ai.icon == 0)
		          continue;
		        this.packageName = packageArray[i];
		        this.drawable = ai.loadIcon(this.loader.packageManager);
		        break;
		      } catch (OutOfMemoryError e) {
		      } catch (Exception e) {
		      }
	        }
	        // With one package, its label wins, or its name if the label was not read: a uid
	        // owning only com.a labelled "A" shows "A".
	        if (apks.length == 1) {
	          label = apks[0];
	        } else {
	          // several packages share this uid: use the first shared user label found
	          int length = packageArray.length;
	          // Only a package whose sharedUserLabel resolves to text changes the label, and it
	          // also replaces drawable and packageName when it has an icon. If none resolves,
	          // label keeps its value from the first loop.
	          for (int i = 0; i < length; i++) {
		         String packageName = packageArray[i];
		         try {
		           PackageInfo pi =  this.loader.packageManager.getPackageInfo(packageName, 0);
		           if (pi.sharedUserLabel != 0) {
		             CharSequence c =  this.loader.packageManager.getText(packageName, pi.sharedUserLabel, pi.applicationInfo);
		             if (c == null)
		          	     continue;
		             label = (c.toString());
		             if (pi.applicationInfo.icon != 0) {
		               this.packageName = packageName;
		               this.drawable = pi.applicationInfo.loadIcon( this.loader.packageManager);
		             }
		             break;
		           }
		         } catch (OutOfMemoryError oom) {
		         } catch (Exception e) {}
	          }
	        }
	      } else {
	        // getPackagesForUid returned null: uid 0 is labelled as the kernel, and named daemons
	        // get their own labels. Every branch sets flags to 1 and uses the process name as
	        // packageName.
	        if (this.uid == 0) {
	          this.flags = 1;
		      this.label =  this.loader.context.getString(R.string.process_kernel_label);   
		      this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
		      this.packageName = this.processName;
	        }else if ("bluetoothd".equals(this.processName)){
	          this.flags = 1;
	          this.label =  this.loader.context.getString(R.string.bluetoothd);   
	          this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
	          this.packageName =  this.processName;
	        }else if ("installd".equals(this.processName)){
	          this.flags = 1;
	          this.label =  this.loader.context.getString(R.string.installd);   
	          this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
	          this.packageName =  this.processName;
	        }else if ("mediaserver".equals(this.processName)){
	          this.flags = 1;
	          this.label =  this.loader.context.getString(R.string.process_mediaserver_label); 
	          this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
	          this.packageName =  this.processName;
	        }else if ("akmd".equals(this.processName)){
	          this.flags = 1;
	          this.label =  this.loader.context.getString(R.string.akmd);  
	          this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
	          this.packageName =  this.processName;
	        }else if ("rild".equals(this.processName)){
	          this.flags = 1;
	          this.label =  this.loader.context.getString(R.string.rild);  
	          this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
	          this.packageName =  this.processName;
	        }else if ("dbus-daemon".equals(this.processName)){
	          this.flags = 1;
	          this.label =  this.loader.context.getString(R.string.dbusdaemon);   
	          this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
	          this.packageName =  this.processName;
	        }else if ("dhcpcd".equals(this.processName)){
	          this.flags = 1;
	          this.label =  this.loader.context.getString(R.string.dhcpcd);   
	          this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
	          this.packageName =  this.processName;
	        }else if ("keystore".equals(this.processName)){
	          this.flags = 1;
	          this.label =  this.loader.context.getString(R.string.keystore);     
	          this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
	          this.packageName =  this.processName;
	        }else if ("bootanimation".equals(this.processName)){
	          this.flags = 1;
	          this.label =  this.loader.context.getString(R.string.bootanimation);    
	          this.drawable =  this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
	          this.packageName =  this.processName;
	        } else {
	          // Unknown processes keep the empty label and the default activity icon, so
	          // ProcessApplyTask shows the process name.
	          this.flags = 1;
	          this.packageName =  this.processName;
	        }
	      }
	      // Before API 21, drawables other than BitmapDrawables throw ClassCastException; the catch
	      // caches an entry without an icon, which display treats as a miss.
	      try{
		        AppEntry ae = new AppEntry();
		        if (android.os.Build.VERSION.SDK_INT >= 21){
			    	if(!(this.drawable instanceof BitmapDrawable)){
		    			// Vectors and other drawables that are not BitmapDrawables are drawn at their
		    			// intrinsic size into an ARGB_8888 bitmap.
		    			this.bitmap = Bitmap.createBitmap(this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		    			Canvas canvas = new Canvas(this.bitmap);
		    			this.drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    			this.drawable.draw(canvas);
			    	} else {
			    		this.bitmap = ((BitmapDrawable)this.drawable).getBitmap();
			    	}
		    	} else {
		    		this.bitmap = ((BitmapDrawable)this.drawable).getBitmap();
		    	}
		        ae.setIcon(this.bitmap);
		        ae.setLabel(this.label);
		        ae.setPackageName(this.packageName);
		        ae.setFlags(this.flags);
		        // Cached under the same name-plus-uid key that display looks up.
		        this.loader.cache.put(this.processName + this.uid, ae);
	      } catch (Exception e) {
		        AppEntry ae = new AppEntry();
		        ae.setLabel(this.label);
		        ae.setPackageName(this.packageName);
		        ae.setFlags(this.flags);
		        this.loader.cache.put(this.processName+this.uid, ae);
	      } catch (OutOfMemoryError e) {
	    	    AppEntry ae = new AppEntry();
		        ae.setLabel(this.label);
		        ae.setPackageName(this.packageName);
		        ae.setFlags(this.flags);
		        this.loader.cache.put(this.processName+this.uid, ae);
	      }
	      // Posted whether or not the bitmap step failed; ProcessApplyTask reads bitmap, label,
	      // flags and packageName from this task.
	      ProcessApplyTask task = new ProcessApplyTask( this);
	      this.appIcon.post(task);
	  }
  }

  public final void run()
  {
	// skip when the view has since been bound to another row
	ImageView image = (ImageView)this.loader.pendingViews.get(processName + uid);
	// A missing entry, as after clearCache, also skips the load.
	boolean imageViewReused = image == null || image != appIcon;
    if ((imageViewReused) || (this.loader.stopped))
      return;
    load();
  }
}
