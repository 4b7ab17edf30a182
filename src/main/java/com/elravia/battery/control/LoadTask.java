/*
 * Worker-thread half of ImageLoader. For one uid and process name, it finds a display label and an
 * icon, turns the icon into a bitmap, stores it in the loader's bitmapCache and posts ApplyResult
 * through the ImageView. Uids that have packages are resolved through the PackageManager. Uid 0
 * and a fixed set of native daemon names get string resources. Any other process gets the
 * placeholder drawable and keeps the empty label. isStale and loader.stopped are checked before
 * and after the work, so results for dropped keys or a stopped loader are never posted.
 */
package com.elravia.battery.control;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravia.battery.pro.R;

/**
 * Resolves a label and icon for one uid and process on a worker thread, then posts ApplyResult to
 * the UI thread through imageView.
 */
final class LoadTask
  implements Runnable
{
  /**
   * Result fields that ApplyResult reads on the UI thread after the post.
   */
  Bitmap bitmap;
  /**
   * Starts empty; ApplyResult hides the label view if it is still empty.
   */
  String label;
  final ImageLoader loader;
  private String processName;
  ImageView imageView;
  private int uid;
  TextView labelView;

  public LoadTask(ImageLoader loader, int uid, String processName, ImageView imageView, TextView labelView)
  {
    this.loader = loader;
    this.label = "";
    this.processName = processName;
    this.imageView = imageView;
    this.uid = uid;
    this.labelView = labelView;
  }

  @Override
  public final void run()
  {
    if ((!isStale()) && (!this.loader.stopped))
    {
      try
      {
        String[] packages = this.loader.packageManager.getPackagesForUid(this.uid);
        Drawable drawable;
        if (packages != null)
        {
          // names is a copy, so labels can replace package names in place while packages keeps the
          // real names for getPackageInfo below.
          String[] names = new String[packages.length];
          System.arraycopy(packages, 0, names, 0, packages.length);
          int k = 0;
          // Walks the packages until one yields a loaded icon; label keeps the most recently
          // loaded label. A package whose icon is 0, or whose lookup throws, is skipped. If every
          // package is skipped, k reaches names.length and drawable is null.
          while (true)
          {
            if (k < names.length)
            {
              // Returns without posting anything when the loader has been shut down mid-scan.
              if (this.loader.stopped)
                return;
              try
              {
                ApplicationInfo applicationInfo = this.loader.packageManager.getApplicationInfo(names[k], 0);
                CharSequence appLabel = applicationInfo.loadLabel(this.loader.packageManager);
                if (appLabel != null)
                {
                  this.label = appLabel.toString();
                  // Written back so the single-package case below can use the label instead of the
                  // package name.
                  names[k] = appLabel.toString();
                }
                if (applicationInfo.icon == 0)
                {
                  k++;
                  continue;
                }
                drawable = applicationInfo.loadIcon(this.loader.packageManager);
              }
              catch (OutOfMemoryError error)
              {
                k++;
                continue;
              }
              catch (Exception exception)
              {
                k++;
                continue;
              }
            }
            else
            {
              drawable = null;
            }
            // With one package, the label is names[0]: the app label if loadLabel returned one, or
            // else the package name still held there.
            if (names.length == 1)
            {
              this.label = names[0];
              break;
            }
            // Several packages share this uid: prefer the shared user label
            for (int j = 0; j < packages.length; j++)
            {
              String packageName = packages[j];
              try
              {
                PackageInfo packageInfo = this.loader.packageManager.getPackageInfo(packageName, 0);
                // Only packages that declare a sharedUserLabel count. The first whose text
                // resolves sets the label and, if it has an icon, replaces drawable. An exception
                // from one package is ignored so the next one is tried.
                if (packageInfo.sharedUserLabel != 0)
                {
                  CharSequence sharedLabel = this.loader.packageManager.getText(packageName, packageInfo.sharedUserLabel, packageInfo.applicationInfo);
                  if (sharedLabel != null)
                  {
                    this.label = sharedLabel.toString();
                    if (packageInfo.applicationInfo.icon != 0)
                      drawable = packageInfo.applicationInfo.loadIcon(this.loader.packageManager);
                    break;
                  }
                }
              }
              catch (OutOfMemoryError error)
              {
              }
              catch (Exception exception)
              {
              }
            }
            // The while loop ends here or at one of the breaks above; its continue statements only
            // advance to the next package.
            break;
          }
        }
        else if (this.uid == 0)
        {
          // Reached when getPackagesForUid returns null; uid 0 is labelled as the kernel.
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
          this.label = this.loader.context.getString(R.string.process_kernel_label);
        }
        else if ("bluetoothd".equals(this.processName))
        {
          // Native daemons are matched by exact process name to a string resource, and all of them
          // share the placeholder icon.
          this.label = this.loader.context.getString(R.string.bluetoothd);
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        else if ("installd".equals(this.processName))
        {
          this.label = this.loader.context.getString(R.string.installd);
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        else if ("mediaserver".equals(this.processName))
        {
          this.label = this.loader.context.getString(R.string.process_mediaserver_label);
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        else if ("akmd".equals(this.processName))
        {
          this.label = this.loader.context.getString(R.string.akmd);
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        else if ("rild".equals(this.processName))
        {
          this.label = this.loader.context.getString(R.string.rild);
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        else if ("dbus-daemon".equals(this.processName))
        {
          this.label = this.loader.context.getString(R.string.dbusdaemon);
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        else if ("dhcpcd".equals(this.processName))
        {
          this.label = this.loader.context.getString(R.string.dhcpcd);
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        else if ("keystore".equals(this.processName))
        {
          this.label = this.loader.context.getString(R.string.keystore);
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        else if ("bootanimation".equals(this.processName))
        {
          this.label = this.loader.context.getString(R.string.bootanimation);
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        else
        {
          // Unknown native processes keep the empty label, so ApplyResult hides the label view.
          drawable = this.loader.context.getResources().getDrawable(R.drawable.ic_power_system);
        }
        if (drawable != null)
        {
          // A drawable that is not a BitmapDrawable is drawn into a new bitmap of its intrinsic size.
          if (drawable instanceof BitmapDrawable)
          {
            this.bitmap = ((BitmapDrawable)drawable).getBitmap();
          }
          else
          {
            // Math.max(1, …) keeps the bitmap at least 1x1, since drawables with no intrinsic size
            // report -1, and createBitmap rejects widths or heights below 1.
            this.bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
          }
          // Stored under the same processName + uid key that the loader's view map uses.
          this.loader.bitmapCache.put(this.processName + this.uid, this.bitmap);
        }
      }
      catch (Exception exception)
      {
        // On failure the bitmap is cleared, so ApplyResult shows the placeholder; any label found
        // so far is kept.
        this.bitmap = null;
      }
      catch (OutOfMemoryError error)
      {
        this.bitmap = null;
      }
      // Checked again because the key may have been dropped, or the loader stopped, while the
      // lookup ran.
      if ((!isStale()) && (!this.loader.stopped))
      {
        ApplyResult applyResult = new ApplyResult(this);
        // post runs ApplyResult on the thread that owns the view.
        this.imageView.post(applyResult);
      }
    }
  }

  private boolean isStale()
  {
    // Stale when the key has no ImageView in the loader's map, for example after clearCache has
    // emptied it.
    return (ImageView)this.loader.cache.get(this.processName + this.uid) == null;
  }
}
