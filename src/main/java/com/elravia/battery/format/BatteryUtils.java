/*
 * Static helpers for the battery app. They cover number formatting, analytics events,
 * notifications, scans of /sys block and bdi directories, loading a native library packed in the
 * APK, counting installed su packages and reading the kill list from SharedPreferences. Only
 * isInKillList and getKillList share state: each overwrites BatteryConstants.styleIndex from
 * preferences before choosing which list to read.
 */
package com.elravia.battery.format;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;

import com.common.analytics.Analytics;
import com.common.util.StringUtils;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class BatteryUtils {
	 
    public static void startAsync(Context context, Handler handler) {
    	// Each call starts a new, unpooled thread running AsyncRunnable with the given context and
    	// handler.
    	new Thread(new AsyncRunnable(context, handler)).start();
    }
   
    /**
     * Example: 123 gives ones 12 and tenth 3, so "12.3"; 5 gives "0.5"; -15 gives "-1.5".
     */
    public static String formatTenths(int tenths) {
        StringBuilder sb = new StringBuilder();
        // Integer division truncates toward zero, so the remainder keeps the sign of tenths and
        // Math.abs strips it. For example, -15 gives ones -1 and remainder -5, printed as 5.
        int ones = tenths / 10;
        int highTenth = Math.abs(tenths - ones*10);
        // For -9 to -1, ones is 0 and its text would lose the sign, so "-0" is written instead.
        // For example, -5 gives "-0.5".
        sb.append(tenths < 0 && ones == 0 ? "-0" : Integer.toString(ones));
        sb.append(".");
        sb.append(highTenth);
        return sb.toString();
    }

    /**
     * Tracks the selection of a battery mode by the clicked view id.
     * @param resourceId 
     */
    public static void sendModeEvent(int resourceId) {
        // Each fixed mode has two view ids that log the same event, and the AI mode has one. Any
        // other id logs nothing.
        switch(resourceId) {
        case R.id.powersaveModeLayout:
        case R.id.powersaveModeLinearLayout:
        	Analytics.getInstance().logEvent("EventBatteryPowersaveMode");
        	break;
        case R.id.gamemodeLayout:
        case R.id.gamemodeLinearLayout:
        	Analytics.getInstance().logEvent("EventBatteryGameMode");
        	break;
        case R.id.dailymodeLayout:
        case R.id.dailymodeLinearLayout:
        	Analytics.getInstance().logEvent("EventBatteryDailyMode");
        	break;
        case R.id.standbyModeLayout:
        case R.id.standbyModeLinearLayout:
        	Analytics.getInstance().logEvent("EventBatteryStandbyMode");
        	break;
        case R.id.customModeLayout:
        case R.id.customModeLinearLayout:
        	Analytics.getInstance().logEvent("EventBatteryCustomMode");
        	break;
        case R.id.aimodeLinearLayout:
        	Analytics.getInstance().logEvent("EventBatteryAiMode");
        	break;
        }
    }
    
    /**
     * @param context
     * @param title
     * @param text
     * @param value notification id
     * @param autoCancel
     * @param openDefence 
     * @param packageName
     */
    public static void showNotification(Context context, String title, String text, 
    		int value, boolean autoCancel, boolean openDefence, String packageName) {
    	// Nothing is posted when title or text is empty. Any exception while building or posting
    	// is swallowed.
    	if  (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(text)) {
	        try {
	        	NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        	Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.icon_status)
	        			.setTicker(text).setWhen(System.currentTimeMillis());
	            Intent intent = new Intent();
	        	// Without openDefence the pending intent wraps an empty Intent. With it, the
	        	// notification opens a fixed web page with the package name in its query.
	        	if(openDefence) {
	        		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app.example/cloud/defence.php?packagename="+packageName));
	        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	}
	            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	            Notification notification = builder.setContentTitle(title).setContentText(text)
	            		.setContentIntent(contentIntent).build();
	            // Assigning replaces whatever flags build set with auto-cancel alone.
	            notification.flags = Notification.FLAG_AUTO_CANCEL;
	            notificationManager.notify(value , notification);
	            if(autoCancel) {
	            	// With autoCancel the notification is posted and then cancelled at once under
	            	// the same id.
	            	notificationManager.cancel(value);
	            }
	        } catch (Exception ex) {
	        }
    	}
    }
    /**
     * Network Is Available
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
    	try {
    		// A null service gives false. Any Throwable from the lookup also ends at the final
    		// return false.
    		ConnectivityManager connManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
			if(connManager==null) {			
				return false;
			} else {
				NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
				return activeInfo!=null&&activeInfo.isAvailable();
			}
    	} catch (Throwable e) {
    	}
		return false;
	}
    
    /**
     * Formatting uAh
     * @param context
     * @param uAh
     * @return
     */
    public static String formatCapacity(Context context, double uAh) {
        // The input is divided by 3600 before the mAh unit is appended. For example, 36000 becomes
        // 10.0, which falls in the under-100 branch and prints as "10.0" plus the unit.
        uAh = uAh / 3600.0;
        
        // Smaller values get more decimals so their first digits stay visible; for example, 0.005
        // prints "0.0050". Values below 0.00001, including zero and negatives, use two decimals.
        if (uAh < 0.00001) {
        	return String.format("%.2f%s", uAh, context.getString(R.string.mah));
        } else if(uAh < 0.0001) {
        	return String.format("%.6f%s", uAh, context.getString(R.string.mah));
        } else if(uAh < 0.001) {
        	return String.format("%.5f%s", uAh, context.getString(R.string.mah));
        } else	if (uAh < 0.01) {
        	return String.format("%.4f%s", uAh, context.getString(R.string.mah));
        } else	if (uAh < 0.1) {
        	return String.format("%.3f%s", uAh, context.getString(R.string.mah));
        } else	if (uAh < 1) {
        	return String.format("%.3f%s", uAh, context.getString(R.string.mah));
        } else if (uAh < 10) {
        	return String.format("%.2f%s", uAh, context.getString(R.string.mah));
        } else if (uAh < 100) {
        	return String.format("%.1f%s", uAh, context.getString(R.string.mah));
        } else {
        	return String.format("%.0f%s", uAh, context.getString(R.string.mah));
        }
    }
    
    /**
     * Get Mode Name
     * @param context
     * @param modeType
     * @return
     */
    public static String getModeName(Context context, int modeType) {
		// Types 2 to 6 name fixed modes. Type 1 and any unknown type fall back to the AI mode
		// name.
		switch(modeType) {
         case 2:
        	 return context.getString(R.string.powersave_mode);
         case 3:
        	 return context.getString(R.string.game_video_mode);
         case 4:
        	 return context.getString(R.string.daily_mode);
         case 5:
        	 return context.getString(R.string.standby_mode);
         case 6:
        	 return context.getString(R.string.custom_mode);
         case 1:
         default:
        	 return context.getString(R.string.ai_mode);
		}
    }
    
	/**
	 * Returns true if dev block.
	 *
	 * @return true if dev block
	 */
	public static boolean hasDevBlock() {
		// These four checks test only whether the path exists; they do not check whether it is
		// readable or what kind of file it is.
		return new File("/dev/block").exists();
	}
	
	/**
	 * return true if mmcblk0
	 * @return true if mmcblk0
	 */
	public static boolean hasMmcblk0() {
		return new File("/sys/block/mmcblk0").exists();
	}
	
	/**
	 * return true if mmcblk1
	 * @return true if mmcblk1
	 */
	public static boolean hasMmcblk1() {
		return new File("/sys/block/mmcblk1").exists();
	}
	
	/**
	 * Returns true if block path.
	 * @return true if block path
	 */
	public static boolean hasBlockPath() {
		return new File("/block/path").exists();
	}
	
	/**
	 * List Schedulers
	 * @return
	 */
	public static List listSchedulers() {
		// Scans one level below /sys/block. The result is a raw List of File objects, empty when
		// the directory is missing or cannot be listed.
		final File sys = new File("/sys/block");
		ArrayList list = new ArrayList();
		collectSchedulers(list, sys);
		return list;
	}

	/**
	 * List ReadAhead Files
	 * @return
	 */
	public static List listReadAheadFiles() {
		File virtual = new File("/sys/devices/virtual/bdi/");
		List files = new ArrayList();
		// Each subdirectory of the bdi directory contributes its read_ahead_kb file if that file
		// exists. Otherwise the list stays empty.
		if (virtual.exists() && virtual.isDirectory()) {
			File[] dirs = virtual.listFiles();
			if (dirs != null) {
				for (File d : dirs) {
					if (d != null && d.isDirectory()) {
						// File drops the leading slash of the child name when joining, so this
						// resolves to d/read_ahead_kb.
						File sched = new File(d, "/read_ahead_kb"); 
						if (sched.exists()) {
							files.add(sched);
						}
					}
				}
			}
		}
		return files;
	}
	
	/**
	 * Collect Schedulers
	 * @param schedulers
	 * @param sys
	 */
	private static void collectSchedulers(List schedulers, File sys) {
		// Guards against a null, missing or non-directory root. listFiles can still return null,
		// which the next check covers.
		if (sys != null && sys.exists()&& sys.isDirectory()) {
			File[] dirs = sys.listFiles();
			if (dirs != null) {
				for (File d : dirs) {
					if (d != null && d.isDirectory()) {
						File sched = new File(d, "/queue/scheduler");
						if (sched.exists()) {
							schedulers.add(sched);
						}
					}
				}
			}
		}
	}  

    
    /**
     * Formatting Fahrenheit
     * @param context 
     * @param temperature 
     * @return String
     */
    public static String formatFahrenheit(Context context, int temperature) {
    	// The input is read as tenths of a degree Celsius. For example, 250 gives 25.0 × 9 / 5 +
    	// 32 = 77.0.
    	float combo = ((float)temperature / 10) * 9 / 5 + 32;
    	
    	String tmp;
    	try{
    		// "#.00" always prints two decimals, so 77.0 becomes "77.00". If formatting throws,
    		// the float's own text is used instead.
    		tmp = String.format("%s%s", new DecimalFormat("#.00").format(combo), context.getString(R.string.fahrenheit_temperature_units));
    	}catch (Exception e) {
    		tmp = String.format("%s%s", combo, context.getString(R.string.fahrenheit_temperature_units));
		}
    	return tmp;
    }
    
    /**
     * Read Battery Temperature
     * @return int, or -1 when unavailable
     */
    public static int readBatteryTemperature() {
		final long[] sensorData = new long[1];
		int temperature = -1;
		File sensor = new File(BatteryConstants.chargeCounterPath1);
		if (sensor.exists()) {
			// Reads one value from the file at BatteryConstants.chargeCounterPath1 into
			// sensorData[0]. Values above 115 are rejected, so they, like a missing file, give -1.
			BatteryExec.readProcFile(BatteryConstants.chargeCounterPath1, BatteryConstants.floatingWindowFlags, null,sensorData, null);
        	if(sensorData[0] <= 115) {
        		temperature = (int)sensorData[0];
        	}
        }
		return temperature;
	}
    
    /**
     * Installs and loads the native library matching the CPU ABI.
     * @param context
     */
    public static void loadNativeLibrary(Context context) {
    	// The ABI system property picks the APK's lib subdirectory. An empty or unknown ABI uses
    	// armeabi.
    	String arch = SystemProperties.get("ro.product.cpu.abi");
    	if ("armeabi-v7a".equals(arch)) {
    		installNativeLib(context, "armeabi-v7a", "lib");
        } else if ("armeabi".equals(arch)) {
        	installNativeLib(context, "armeabi", "lib");
        } else if ("x86".equals(arch)) {
        	installNativeLib(context, "x86", "lib");
        } else if ("mips".equals(arch)){
        	installNativeLib(context, "mips", "lib");
        } else {
        	installNativeLib(context, "armeabi", "lib");
        }
    }
    
    /**
     * Extracts libonebattery.so from the APK into resDir and loads it;
     * falls back to the "files" directory if "lib" fails.
     * @param context
     * @param arch
     * @param resDir
     */
    private static void installNativeLib(Context context, String arch, final String resDir) {
        if (context == null) {
            return;
        }
        ZipFile zip = null;
        try {
            if (!StringUtils.isEmpty(arch)) {
                // The target directory sits beside the app's files directory, inside the app data
                // directory, and is named by resDir.
                File tmpDir = new File(context.getFilesDir().getParentFile(), resDir);
                File destFile = new File(tmpDir, "libonebattery.so");
                // A path that is not a directory, whether a plain file or missing, is deleted and
                // recreated as a directory.
                if (!tmpDir.isDirectory()) {
                    tmpDir.delete();
                    tmpDir.mkdirs();
                }
                else if (!tmpDir.exists()) {
                    tmpDir.mkdirs();
                }
                File base = new File(context.getPackageCodePath());
                zip = new ZipFile(base);
                // If the APK has no entry for this ABI, getEntry returns null, and the next line's
                // exception sends control to the catch block.
                ZipEntry entry = zip.getEntry("lib/" + arch + "/libonebattery.so");
                // The copy runs only when the target file is missing or its length differs from
                // the entry's size.
                if (!destFile.exists() || entry.getSize() != destFile.length()) {
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(destFile);
                    Log.e("BatteryExec", "Installing JNI library " + destFile.getAbsolutePath());
                    byte[] buf = new byte[64 * 1024];
                    int len = 0;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                }
                else {
                    Log.e("BatteryExec", "JNI library " + destFile.getAbsolutePath() + " is up to date");
                }
                // System.load needs an absolute path. The library loads whether it was just copied
                // or already present.
                System.load(destFile.getAbsolutePath());
            }
        }
        catch (Exception er) {
            Log.e("BatteryExec", "cannot install onebattery library", er);
            // The retry uses the "files" directory once. A failure there is only logged, because
            // resDir is no longer "lib".
            if ("lib".equals(resDir)) {
            	installNativeLib(context, arch, "files");
            }
        }
        finally {
            // Closes this attempt's APK zip. The recursive retry opens and closes its own.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
	/**
	 * isRepeatedDigits
	 *
	 * @param value
	 */
    public static boolean isRepeatedDigits (String value) {   
        boolean flag = false;
    	OutputStreamWriter writer = new OutputStreamWriter(System.out);
	    	try {
				writer.close();
			} catch (IOException e) {
			}
    	// True when the string contains a run of fourteen identical digits anywhere. For example,
    	// "a00000000000000b" gives true, while null gives false.
    	if(value != null ) {
        	if(value.contains("00000000000000") || value.contains("11111111111111")
        		|| value.contains("22222222222222") || value.contains("33333333333333")
        		|| value.contains("44444444444444") || value.contains("55555555555555") 
        		|| value.contains("66666666666666") || value.contains("77777777777777") 
        		|| value.contains("88888888888888") || value.contains("99999999999999") ) {
        		flag = true;
        	} 
    	}
        return flag;
    }
    
    /**
     * Gets the super su info.
     * 
     * @param context the context
     * @return the super su info
     */
    public static PackageInfo getSuperSuInfo(Context context) {
    	PackageInfo info = null;
    	try{
    		// The lookup exception for a package that is not installed is swallowed, leaving null.
    		info = context.getPackageManager().getPackageInfo("eu.chainfire.supersu", 65536);
    	}catch(Exception e) {
    	}
    	return info;  	
    }
    
    /**
     * Gets the noshufou su info.
     * 
     * @param context the context
     * @return the noshufou su info
     */
    public static PackageInfo getNoshufouSuInfo(Context context) {
    	PackageInfo info = null;
    	try {
    		info = context.getPackageManager().getPackageInfo("com.noshufou.android.su", 65536);
    	} catch(Exception e) {
    	}
    	return info;  	
    }
    
    /**
     * Gets the koushik su info.
     * 
     * @param context the context
     * @return the koushik su info
     */
    public static PackageInfo getKoushikSuInfo(Context context) {
    	PackageInfo info = null;
    	try{
    		info = context.getPackageManager().getPackageInfo("com.koushikdutta.superuser", 65536);
    	}catch(Exception e) {
    	}
    	return info;  	
    }
    
    /**
     * Gets the shuame security info.
     * 
     * @param context the context
     * @return the shuame security info
     */
    public static PackageInfo getShuameSecurityInfo(Context context) {
    	PackageInfo info = null;
    	try{
    		info = context.getPackageManager().getPackageInfo("com.lbe.security.shuame", 65536);
    	}catch(Exception e) {
    	}
    	return info;  	
    }
	
	/**
	 * count RootManager
	 * @param context the context
	 * @return
	 */
    public static int countRootManagers(Context context) {
    	// Counts how many of the four su-related packages resolve, from 0 to 4.
    	int mCount = 0;
    	if(getSuperSuInfo(context) != null)
    		mCount++;
    	if(getNoshufouSuInfo(context) != null)
    		mCount++;
    	if(getKoushikSuInfo(context) != null)
    		mCount++;
    	if(getShuameSecurityInfo(context) != null)
    		mCount++;
    	return mCount;
    }
    
	/**
	 * Returns true when packageName is not found in the selected filter list.
	 * @param packageName
	 * @return
	 */
	public static boolean isInKillList(String packageName, SharedPreferences mSharedPreferences) {
		// Returns true only when the name is absent; an empty name returns false.
		if(!StringUtils.isEmpty(packageName)) {
			String filtersString = "";
        	// Overwrites the shared static BatteryConstants.styleIndex. A value of 0, the default
        	// when unset, selects "AppFilter"; any other value selects "WhiteAppFilter". A missing
        	// list reads as empty.
        	BatteryConstants.styleIndex = mSharedPreferences.getInt("KillListType", 0);
        	if(BatteryConstants.styleIndex == 0) {
        		filtersString = mSharedPreferences.getString("AppFilter", "");
        	} else {
        		filtersString = mSharedPreferences.getString("WhiteAppFilter", "");
        	}

			// Membership is inverted: true means the package has no entry in the chosen list.
			if(!killListContains(filtersString, packageName)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public static String getKillList(SharedPreferences mSharedPreferences) {
		String filtersString = "";
    	// Uses the same selection as isInKillList and also overwrites BatteryConstants.styleIndex.
    	BatteryConstants.styleIndex = mSharedPreferences.getInt("KillListType", 0);
    	if(BatteryConstants.styleIndex == 0) {
    		filtersString = mSharedPreferences.getString("AppFilter", "");
    	} else {
    		filtersString = mSharedPreferences.getString("WhiteAppFilter", "");
    	}
		return filtersString;
	}
    
	/**
	 * Whether the kill list, comma-separated "package/activity" entries, holds an entry of the
	 * package itself, so "com.a" is not found in the entry of "com.ab".
	 */
	public static boolean killListContains(String killList, String packageName) {
		// Prefixing a comma lets the first entry match like the rest. For example, list
		// "com.a/Main,com.b/X" and package "com.b" search ",com.a/Main,com.b/X" for ",com.b/" and
		// find it. An entry without "/" never matches.
		return ("," + killList).indexOf("," + packageName + "/") >= 0;
	}

    /**
     * Formatting Frequency
     * @param frequency
     * @return String
     */
    public static String formatFrequency(int frequency) {
    	// Integer division truncates. For example, 1512000 gives "1512MHz" and 999 gives "0MHz".
    	frequency = frequency / 1000;
    	StringBuilder sBuilder = new StringBuilder();
    	sBuilder.append(frequency);
    	sBuilder.append("MHz");
    	return sBuilder.toString();
    }
}
