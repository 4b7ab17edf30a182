/*
 * Background job that works out the display label and icon for one uid and hands them to the UI.
 * AppImageLoader submits it to its pool. run first checks that the loader's viewMap still maps the
 * uid to this task's ImageView. It then asks PackageManager for the packages sharing the uid,
 * picks a label and icon, turns the icon into a Bitmap and stores both in the loader's cache as an
 * AppEntry keyed by the uid string. Last, it posts an IconUpdateTask to the ImageView, which reads
 * this task's label and bitmap fields on the UI thread; the loader's cancelled flag is checked
 * before and during the package walk.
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

import com.elravia.battery.pro.gui.fragment.AppEntry;

final class AppIconTask implements Runnable {

    /**
     * Package-visible because IconUpdateTask reads label and bitmap after the post; label starts
     * empty, so a uid whose name is never found leaves the label view hidden.
     */
    String label;
    Bitmap bitmap;
    final AppImageLoader owner;
    ImageView imageView;
    TextView labelView;
    private int uid;
    private Drawable icon;

    public AppIconTask(AppImageLoader owner, int uid, ImageView view, TextView labelView) {
        this.owner = owner;
        label = "";
        this.imageView = view;
        this.uid = uid;
        this.labelView = labelView;
    }

    private void loadIconAndLabel() {
        if (owner.cancelled) {
            return;
        }
        // Fallback icon, kept when no package of the uid has its own icon.
        this.icon = owner.packageManager.getDefaultActivityIcon();
        String[] packagesForUid = owner.packageManager.getPackagesForUid(this.uid);
        if (packagesForUid != null) {
            // A copy, so entries can be overwritten with labels while packagesForUid keeps the raw
            // names for the shared-user pass below.
            String[] packages = new String[packagesForUid.length];
            System.arraycopy(packagesForUid, 0, packages, 0, packagesForUid.length);
            // Replace each package name by its label and stop at the first package with its own icon
            for (int i = 0; i < packages.length; i++) {
                if (owner.cancelled) return;
                // A package that fails to load keeps its package name in packages and is skipped,
                // and the loop goes on to the next one.
                try {
                    ApplicationInfo applicationInfo = owner.packageManager.getApplicationInfo(packages[i], 0);
                    CharSequence appLabel = applicationInfo.loadLabel(owner.packageManager);
                    if (appLabel != null) {
                        this.label = (appLabel.toString());
                        packages[i] = appLabel.toString();
                    }
                    // An icon of 0 means no icon resource, so the loop continues and a later
                    // package may overwrite the label.
                    if (applicationInfo.icon != 0) {
                        this.icon = applicationInfo.loadIcon(owner.packageManager);
                        break;
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
            }
            // With one package the label is its loaded label, or the raw package name when loading
            // failed; for example, a uid owning only x.y whose lookup throws shows x.y.
            if (packages.length == 1) {
                this.label = packages[0];
            } else {
                // Several packages share this uid: use the shared user label when one is declared
                for (String packageName : packagesForUid) {
                    try {
                        PackageInfo packageInfo = owner.packageManager.getPackageInfo(packageName, 0);
                        int sharedUserLabel = packageInfo.sharedUserLabel;
                        // A sharedUserLabel of 0 means none is declared; the first package
                        // yielding a label wins and stops the loop, and its icon replaces the
                        // earlier one only if it has one. Without any, the label stays as the
                        // first loop left it.
                        if (sharedUserLabel != 0) {
                            CharSequence sharedLabel = owner.packageManager.getText(packageName, sharedUserLabel, packageInfo.applicationInfo);
                            if (sharedLabel != null) {
                                this.label = (sharedLabel.toString());
                                if (packageInfo.applicationInfo.icon != 0) {
                                    this.icon = packageInfo.applicationInfo.loadIcon(owner.packageManager);
                                }
                                break;
                            }
                        }
                    } catch (Exception | OutOfMemoryError e) {
                    }
                }
            }
        } else {
            // No package owns the uid, so the label comes from getNameForUid instead.
            this.icon = owner.packageManager.getDefaultActivityIcon();
            this.label = owner.packageManager.getNameForUid(this.uid);
        }

        try {
            AppEntry appEntry = new AppEntry();
            if (Build.VERSION.SDK_INT >= 21) {
                // A vector, adaptive or other drawable that is not a BitmapDrawable is drawn into a
                // new ARGB_8888 bitmap of its intrinsic size.
                if (!(icon instanceof BitmapDrawable)) {
                    // getIntrinsicWidth or getIntrinsicHeight can be -1 for drawables without a
                    // size; createBitmap then throws and the catch below caches a label-only
                    // entry.
                    this.bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                            icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    icon.draw(canvas);
                } else {
                    this.bitmap = ((BitmapDrawable) this.icon).getBitmap();
                }
            } else {
                // Below API 21 the icon is assumed to be a BitmapDrawable; any other type throws
                // ClassCastException and ends in the label-only catch.
                this.bitmap = ((BitmapDrawable) this.icon).getBitmap();
            }
            appEntry.setLabel(this.label);
            appEntry.setIcon(this.bitmap);
            // The key is the uid as a decimal string, the same key loadImage looks up;
            // BitmapSizeCache charges the entry's bitmap bytes against the cache budget.
            owner.cache.put(uid + "", appEntry);
        } catch (Exception e) {
            // A label-only entry has no icon, so a later loadImage for this uid queues a fresh
            // load instead of showing it.
            AppEntry appEntry = new AppEntry();
            appEntry.setLabel(this.label);
            this.owner.cache.put(uid + "", appEntry);
        } catch (OutOfMemoryError oom) {
            AppEntry appEntry = new AppEntry();
            appEntry.setLabel(this.label);
            this.owner.cache.put(uid + "", appEntry);
        }
        // Posted through the view, so it runs on the UI thread whatever context the row was inflated with.
        IconUpdateTask updateTask = new IconUpdateTask(this);
        // Posted after both success and failure, so the row gets its label even when the icon
        // could not be built.
        this.imageView.post(updateTask);
    }

    public final void run() {
        // viewMap holds the last ImageView that loadImage registered for this uid.
        ImageView view = (ImageView) owner.viewMap.get("" + uid);
        // Only load when the view has not been reused for another uid meanwhile
        boolean ret = ((view != null) && (view == this.imageView) ? 0 : 1) == 0;
        if (ret && !this.owner.cancelled) {
            loadIconAndLabel();
        }
    }
}
