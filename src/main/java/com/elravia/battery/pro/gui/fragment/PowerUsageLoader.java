/*
 * Resolves the label, icon and package name shown for one power-usage entry, identified by a uid
 * and a process name. The lookup runs inside the constructor: it asks the PackageManager for the
 * uid's packages, and when there are none it falls back to fixed labels for uid 0 and a set of
 * named native daemons. It then posts itself to the UI thread, where run sends message 1 to
 * TitleUpdateHandler, which reads label, packageName and icon from this object. cancel ends the
 * package loops early and stops run from sending.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.common.task.Cancelable;
import com.common.util.BatteryPhoneShareHelper;
import com.elravia.battery.pro.R;

final class PowerUsageLoader implements Cancelable, Runnable {
    /**
     * Built in the constructor with Handler's no-argument form, so it is bound to the looper of
     * the thread that creates this loader.
     */
    private Handler handler;
    private int uid;
    private boolean cancelled;
    /**
     * label and packageName start empty, which lets the title handler fall back from an empty
     * label to the package name.
     */
    String label;
    String packageName;
    Drawable icon;

    final PowerUsageDetailFragment fragment;
    private String processName;

    public PowerUsageLoader(final PowerUsageDetailFragment powerusagedetailactivity, 
    		final int uid, final String processName) {
        super();
        fragment = powerusagedetailactivity;
        label = "";
        packageName = "";
        handler = new TitleUpdateHandler(this);
        this.uid = uid;
        this.processName = processName;
        loadAppInfo();
    }
    
    /**
     * When the fragment has no activity, icon stays null, label and packageName stay empty, and
     * nothing is posted.
     */
    private void loadAppInfo() {
    	if (null != fragment.getActivity()) {
    		icon = fragment.getActivity().getPackageManager().getDefaultActivityIcon();
	        String[] packages = fragment.getActivity().getPackageManager().getPackagesForUid(uid);
	        if (packages != null) {
	            final String[] packagenames = new String[packages.length];
	            System.arraycopy(packages, 0, packagenames, 0, packages.length);

	            // Stops at the first package whose ApplicationInfo has a non-zero icon resource,
	            // keeping its package name and icon. Each package tried also overwrites appFlags
	            // and label, and its slot in packagenames becomes its label. A package that
	            // throws, even OutOfMemoryError, is skipped.
	            for (int i = 0; i < packagenames.length; i ++) {
	            	if (cancelled) return;
	            	String pack = packagenames[i];
	            	pack.equals(label);
	                try {
	                    ApplicationInfo ai = fragment.getActivity().getPackageManager().getApplicationInfo(pack, 0);
	                    fragment.appFlags = ai.flags;
	                    CharSequence cs = ai.loadLabel(fragment.getActivity().getPackageManager());
        		     	if (cs != null) {
        		     		label = cs.toString();
        		     		packagenames[i] = cs.toString();
        		    	}
	                    if (ai.icon != 0) {
	                        packageName = packages[i];
	                        icon = ai.loadIcon(fragment.getActivity().getPackageManager());
	                        break;
	                    }
	                } catch (final PackageManager.NameNotFoundException namenotfoundexception) {
	                } catch (OutOfMemoryError e) {
	                } catch (Exception e) {
	                }
	            }

	            // With one package, the label is its loaded label, or the package name itself if
	            // loading threw; for example, a uid owning only a package whose lookup failed
	            // shows that package name.
	            if (packagenames.length == 1) {
	                label = packagenames[0];
				} else {
					// Several packages share this uid: use the shared user label
					for (String pack : packages) {
						if (cancelled)
							return;
						try {
							PackageInfo pi = fragment.getActivity()
									.getPackageManager().getPackageInfo(pack, 0);
							// Only packages that declare a sharedUserLabel are used. The first
							// whose label text resolves sets the label, and also sets icon and
							// package name when its icon resource is non-zero.
							if (pi == null || pi.sharedUserLabel == 0) {
								continue;
							}
							CharSequence nonLocalizedLabel = fragment
									.getActivity()
									.getPackageManager()
									.getText(pack, pi.sharedUserLabel,
											pi.applicationInfo);
	    		     	if (nonLocalizedLabel != null) {
	    		     		label = nonLocalizedLabel.toString();
	    		     		if (pi.applicationInfo.icon != 0) {
		    		     		packageName = pack; 
	    			             icon = pi.applicationInfo.loadIcon(fragment.getActivity()
												.getPackageManager());
	    		     		}
	    			        break;
	    		    	}
						} catch (OutOfMemoryError e2) {
						} catch (Exception e) {
						}
					}
				}
	        } else if (uid == 0) {
	        	// No packages for the uid: uid 0 and each named daemon below get the system flag,
	        	// a fixed label string and the system icon, with the process name as package name.
	        	fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
	            label = fragment.getString(R.string.process_kernel_label);
	            icon = fragment.getResources().getDrawable(R.drawable.ic_power_system);
	            packageName = processName;
			} else if ("mediaserver".equals(processName)) {
				fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
	            label = fragment.getString(R.string.process_mediaserver_label);
	            icon = fragment.getResources().getDrawable(R.drawable.ic_power_system);
	            packageName = processName;
			} else if ("akmd".equals(processName)) {
				fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
				label = fragment.getString(R.string.akmd);
				icon = fragment.getResources().getDrawable(
						R.drawable.ic_power_system);
				packageName = processName;
			} else if ("rild".equals(processName)) {
				fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
				label = fragment.getString(R.string.rild);
				icon = fragment.getResources().getDrawable(
						R.drawable.ic_power_system);
				packageName = processName;
			} else if ("dbus-daemon".equals(processName)) {
				fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
				label = fragment.getString(R.string.dbusdaemon);
				icon = fragment.getResources().getDrawable(
						R.drawable.ic_power_system);
				packageName = processName;
			} else if ("installd".equals(processName)) {
				fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
				label = fragment.getString(R.string.installd);
				icon = fragment.getResources().getDrawable(
						R.drawable.ic_power_system);
				packageName = processName;
			} else if ("dhcpcd".equals(processName)) {
				fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
				label = fragment.getString(R.string.dhcpcd);
				icon = fragment.getResources().getDrawable(
						R.drawable.ic_power_system);
				packageName = processName;
			} else if ("keystore".equals(processName)) {
				fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
				label = fragment.getString(R.string.keystore);
				icon = fragment.getResources().getDrawable(
						R.drawable.ic_power_system);
				packageName = processName;
			} else if ("bootanimation".equals(processName)) {
				fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
				label = fragment.getString(R.string.bootanimation);
				icon = fragment.getResources().getDrawable(
						R.drawable.ic_power_system);
				packageName = processName;
			} else if ("bluetoothd".equals(processName)) {
				fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
				label = fragment.getString(R.string.bluetoothd);
				icon = fragment.getResources().getDrawable(
						R.drawable.ic_power_system);
				packageName = processName;
	        } else {
	        	// Any other process keeps an empty label, so the title shows the process name.
	        	fragment.appFlags = ApplicationInfo.FLAG_SYSTEM;
	            packageName = processName;
	        }
	        // The results only reach the screen through the handler message that run sends.
	        fragment.getActivity().runOnUiThread(this);
    	}
    }
    
	@Override
	public final void run() {
		// After cancel, no message is sent, so nothing is applied.
		if (!cancelled)
			BatteryPhoneShareHelper.sendMessage(handler, 1);
	}

    @Override
    public final void cancel() {
        cancelled = true;
    }
}
