/*
 * Decides which running app processes to stop and carries this out in two ways: cleanAll stops
 * packages through ActivityManager calls, while killProcesses only queues shell kill commands as
 * StatusItem entries in the caller's ItemQueue. Both first rebuild the set of home-screen packages
 * and the shared BatteryApplication.mServiceMap of processes running counted services, then walk
 * getRunningAppProcesses once. Each process is judged by whether it is a user or system app, its
 * importance, the launcher and protected sets, the static system whitelist, the kill list from
 * default SharedPreferences and the global BatteryConstants.styleIndex. refreshMemoryInfo and
 * readMemTotal report memory figures apart from this path.
 */
package com.elravia.battery.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.common.codec.Codec;
import com.common.codec.CodecException;
import com.common.util.StringUtils;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MemoryController {
    public static boolean enabled = true;
    /**
     * Only a code change turns this on; when true, killProcesses logs each decision and writes the
     * collected log through CrashLogger.
     */
    private boolean debug = false;

    /**
     * Static and shared by all instances. System apps named here may be stopped by cleanAll and
     * queued by killProcesses, and in cleanAll they are the only system processes touched.
     */
    private static HashMap systemWhitelist = new HashMap();

    private Context context;
    private Method killBackgroundMethod;
    /**
     * Used as a set (key equals value) of packages that answer the HOME intent; rebuilt at the
     * start of each cleanAll and killProcesses.
     */
    private Map launcherPackages;
    private Method forceStopMethod;
    /**
     * availMem, threshold and lowMemory hold the last refreshMemoryInfo result and stay 0 or false
     * until it has run.
     */
    private long availMem;
    private long threshold;
    /**
     * Set filled once in the constructor; every rule excludes these names except the
     * system-whitelist check in cleanAll, and none of them is on that whitelist.
     */
    private Map protectedPackages;
    /**
     * Collects debug lines in killProcesses and is replaced by a fresh buffer at each run while
     * debug is on.
     */
    private StringBuffer log = new StringBuffer();

    /**
     * Parse format that readMemTotal hands to BatteryExec.readProcFile, which fills a one-element
     * long array.
     */
    public static final int[] MEMINFO_FORMAT = {288, 8224};
    private PackageManager packageManager;
    private Intent homeIntent;
    private ActivityManager activityManager;
    private ActivityManager.MemoryInfo memoryInfo;
    private boolean lowMemory;

    static {
        // Fills the whitelist once per class load; the constructor refills it only if it has been
        // emptied, and repeated puts leave the same entries.
        initDefaults();
    }

    public MemoryController(Context context) {
        this.launcherPackages = new HashMap();
        this.protectedPackages = new HashMap();
        this.context = context;
        if (systemWhitelist.isEmpty())
            initDefaults();
        // HOME intent that loadLauncherPackages resolves to find launcher packages.
        this.homeIntent = new Intent("android.intent.action.MAIN");
        this.homeIntent.addCategory("android.intent.category.HOME");

        this.protectedPackages.clear();
        this.protectedPackages.put("com.android.systemui", "com.android.systemui");
        this.protectedPackages.put("com.noshufou.android.su", "com.noshufou.android.su");
        this.protectedPackages.put("eu.chainfire.supersu", "eu.chainfire.supersu");
        this.protectedPackages.put("com.androidrootuser", "com.androidrootuser");
        this.protectedPackages.put("com.koushikdutta.superuser", "com.koushikdutta.superuser");
        this.protectedPackages.put("com.noshufou.android.su.fixer", "com.noshufou.android.su.fixer");
        this.protectedPackages.put("burrows.apps.rootchecker", "burrows.apps.rootchecker");
        this.protectedPackages.put("com.joeykrim.rootcheck", "com.joeykrim.rootcheck");
        this.protectedPackages.put("org.freeandroidtools.root_checker", "org.freeandroidtools.root_checker");
        this.protectedPackages.put("de.robv.android.xposed.installer", "de.robv.android.xposed.installer");
        this.protectedPackages.put("android", "android");
        this.protectedPackages.put("system", "system");
        this.protectedPackages.put("com.Supersu_Root_Copy_2", "com.Supersu_Root_Copy_2");

        this.activityManager = ((ActivityManager) context.getSystemService("activity"));
        this.packageManager = context.getPackageManager();
        this.memoryInfo = new ActivityManager.MemoryInfo();

        try {
            // Looked up by reflection; a null Method means the call is not available, and
            // forceStop then falls back to the next option.
            this.killBackgroundMethod = this.activityManager.getClass().getMethod("killBackgroundProcesses", new Class[]{String.class});
        } catch (Exception e) {
            this.killBackgroundMethod = null;
        }

        try {
            this.forceStopMethod = this.activityManager.getClass().getMethod("forceStopPackage", new Class[]{String.class});
        } catch (Exception e) {
            this.forceStopMethod = null;
        }
    }

    private static void initDefaults() {
        systemWhitelist.put("com.android.browser", "com.android.browser");
        systemWhitelist.put("com.android.gallery3d", "com.android.gallery3d");
        systemWhitelist.put("com.cooliris.media", "com.cooliris.media");
        systemWhitelist.put("com.android.quicksearchbox", "com.android.quicksearchbox");
        systemWhitelist.put("com.android.voicedialer", "com.android.voicedialer");
        systemWhitelist.put("com.android.packageinstaller", "com.android.packageinstaller");
        systemWhitelist.put("com.android.defcontainer", "com.android.defcontainer");
        systemWhitelist.put("com.android.camera", "com.android.camera");
        systemWhitelist.put("com.cyanogenmod.stats", "com.cyanogenmod.stats");
        systemWhitelist.put("com.android.music", "com.android.music");
        systemWhitelist.put("com.android.spare_parts", "com.android.spare_parts");
        systemWhitelist.put("org.openintents.cmfilemanager", "org.openintents.cmfilemanager");
    }

    private void loadLauncherPackages() {
        // Cleared first, so a failed query leaves no launcher protected for this run.
        this.launcherPackages.clear();
        try {
            PackageManager packageManager = this.context.getPackageManager();

            List<ResolveInfo> list = packageManager.queryIntentActivities(this.homeIntent, 0);
            if (list != null) {
                Iterator<ResolveInfo> it = list.iterator();
                while (it.hasNext()) {
                    ResolveInfo resolveInfo = (ResolveInfo) it.next();
                    // Entries without an activity or a package name are skipped.
                    if ((resolveInfo != null) && (resolveInfo.activityInfo != null) && (!StringUtils.isEmpty(resolveInfo.activityInfo.packageName))) {
                        this.launcherPackages.put(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError oom) {
        }
    }

    /**
     * A failure keeps the figures from the previous call.
     */
    public final void refreshMemoryInfo() {
        try {
            this.activityManager.getMemoryInfo(this.memoryInfo);
            this.availMem = memoryInfo.availMem;
            this.lowMemory = memoryInfo.lowMemory;
            this.threshold = memoryInfo.threshold;
        } catch (Exception e) {
        }
    }

    public final long getAvailMem() {
        return this.availMem;
    }

    /**
     * Returns the first figure of /proc/meminfo, MemTotal in kB, or 0 when the file cannot be read.
     */
    public static long readMemTotal() {
        long[] l = new long[1];
        boolean success = BatteryExec.readProcFile("/proc/meminfo", MEMINFO_FORMAT, null, l, null);
        return success ? l[0] : 0L;
    }

    private void loadRunningServices() {
        // Writes the shared static BatteryApplication.mServiceMap, so other readers see the set
        // from the latest cleanAll or killProcesses.
        BatteryApplication.mServiceMap.clear();

        List<ActivityManager.RunningServiceInfo> services = this.activityManager.getRunningServices(999);
        int num = services != null ? services.size() : 0;
        for (int i = 0; i < num; i++) {
            ActivityManager.RunningServiceInfo info = services.get(i);
            // A service counts when it is started or bound with a client label, and not when its
            // flags carry bit 0x8; keys are process names, so they compare directly with
            // RunningAppProcessInfo.processName.
            if (((info.started) || (info.clientLabel != 0)) && ((info.flags & 0x8) == 0) &&
                    (!BatteryApplication.mServiceMap.containsKey(info.process)))
                BatteryApplication.mServiceMap.put(info.process, info.process);
        }
    }

    // Tries forceStopPackage, then killBackgroundProcesses, then restartPackage
    private void forceStop(String packageName) {
        // restartPackage is reached only when killBackgroundProcesses was not found; if both
        // reflective calls throw, the package keeps running and only log lines remain.
        if (this.forceStopMethod != null) {
            try {
                this.forceStopMethod.invoke(this.activityManager, packageName);
            } catch (Exception e) {
                Log.e("MemoryControler", "ActivityManager invoke error", e);
                if (this.killBackgroundMethod != null) {
                    try {
                        this.killBackgroundMethod.invoke(this.activityManager, packageName);
                    } catch (Exception ie2) {
                        Log.e("MemoryControler", "ActivityManager invoke error", ie2);
                    }
                } else {
                    this.activityManager.restartPackage(packageName);
                }
            }
        } else {
            if (this.killBackgroundMethod != null) {
                try {
                    this.killBackgroundMethod.invoke(this.activityManager, packageName);
                } catch (Exception ie) {
                    Log.e("MemoryControler", "ActivityManager invoke error", ie);
                }
            } else {
                this.activityManager.restartPackage(packageName);
            }
        }
    }

    public final void cleanAll() {
        if (this.activityManager != null) {
            ActivityManager.RunningAppProcessInfo process;

            // Both lookups must run before the loop, which reads the launcher set and mServiceMap.
            loadLauncherPackages();
            loadRunningServices();
            BatteryApplication.mRunningMap.clear();
            List<ActivityManager.RunningAppProcessInfo> processes = this.activityManager.getRunningAppProcesses();

            int numprocesses = processes != null ? processes.size() : 0;
            // The kill list is read once per run through BatteryUtils from default
            // SharedPreferences.
            String kill = context != null ? BatteryUtils.getKillList(PreferenceManager
                    .getDefaultSharedPreferences(context)) : "";

            for (int processnum = 0; processnum < numprocesses; processnum++) {
                process = processes.get(processnum);
                String pname = process.processName;
                ApplicationInfo appInfo = null;

                try {
                    // Process names are looked up as package names; a name with a suffix such as
                    // x.y:remote does not resolve, leaves appInfo null and is handled as a system
                    // process below.
                    appInfo = this.packageManager.getApplicationInfo(process.processName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                } catch (Exception e) {
                } catch (OutOfMemoryError oom) {
                }

                // Processes hosting a counted service are never stopped here, whatever the rules
                // below say.
                if (!BatteryApplication.mServiceMap.containsKey(pname)) {
                    // This app's own processes, matched by substring, are always kept.
                    if (pname.contains("com.elravia")) {
                        continue;
                    }

                    // Unresolved apps and apps with FLAG_SYSTEM are stopped only when they are on
                    // the system whitelist; the launcher, protected and kill-list checks do not
                    // apply to them.
                    if ((appInfo == null) || ((appInfo.flags & 0x1) != 0)) {
                        if (systemWhitelist.containsKey(pname))
                            forceStop(process.processName);
                    } else if ((process.importance == 500) || (process.importance == 400)) {
                        // With styleIndex 0, any such app outside the launcher and protected sets
                        // is stopped; styleIndex 1 also spares apps on the kill list; any other
                        // style stops nothing here.
                        if ((BatteryConstants.styleIndex == 0) && (!this.launcherPackages.containsKey(pname))
                                && (!this.protectedPackages.containsKey(pname))) {
                            forceStop(process.processName);
                        } else if (
                                (BatteryConstants.styleIndex == 1) && (!this.launcherPackages.containsKey(pname))
                                        && (!this.protectedPackages.containsKey(pname)) && (!BatteryUtils.killListContains(kill, pname))) {
                            forceStop(process.processName);
                        }
                    }
                }
            }
        }
    }

    public final void killProcesses(ItemQueue taskQueue) {
        if (this.activityManager != null) {
            String pname;
            // Same preparation as cleanAll; the caller's ItemQueue receives the commands, and
            // nothing is killed inside this method.
            loadLauncherPackages();
            loadRunningServices();

            // A fresh buffer per run, so the written log covers only this pass.
            if (this.debug)
                log = new StringBuffer();
            List<ActivityManager.RunningAppProcessInfo> processes = this.activityManager.getRunningAppProcesses();
            int numprocesses = processes != null ? processes.size() : 0;
            String kill = this.context != null ? BatteryUtils.getKillList(PreferenceManager
                    .getDefaultSharedPreferences(this.context)) : "";

            if (debug) {
                this.log.append("Time=" + DurationFormatter.formatTimestamp(System.currentTimeMillis())).append("\n");
            }

            for (int processnum = 0; processnum < numprocesses; processnum++) {
                ActivityManager.RunningAppProcessInfo process = processes.get(processnum);

                pname = process.processName;
                ApplicationInfo packageInfo = null;

                try {
                    packageInfo = this.packageManager.getApplicationInfo(process.processName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                } catch (Exception e) {
                } catch (OutOfMemoryError oom) {
                }
                // Always skipped before any rule is checked: this app's processes, matched by
                // substring, and the named system processes.
                if ((pname.contains("com.elravia")) ||
                        (pname.equals("system")) || (pname.equals("android")) || (pname.equals("com.android.system.ui"))) {
                    continue;
                }

                // Each queued task sends SIGTERM to the process through the shell
                if (this.debug) {
                    Log.e("process", "process=" + pname);
                    Log.e("process", "process=" + process.importance);

                    if (packageInfo != null)
                        Log.e("flags", "flags=" + packageInfo.flags);
                }

                // The else branch repeats the same conditions, so membership in mServiceMap only
                // changes the debug tags, and a rule change has to be made in both branches.
                if (BatteryApplication.mServiceMap.containsKey(pname)) {
                    // User apps, with FLAG_SYSTEM clear.
                    if ((packageInfo != null) && ((packageInfo.flags & 0x1) == 0)) {
                        // Style 0: outside the launcher and protected sets, a kill-list match is
                        // queued at any importance; otherwise only importance 500 or 400 is
                        // queued.
                        if (BatteryConstants.styleIndex == 0) {
                            if ((!this.launcherPackages.containsKey(pname))
                                    && (!this.protectedPackages.containsKey(pname))) {
                                if (BatteryUtils.killListContains(kill, pname)) {
                                    // Each item holds the pid from this listing, so several
                                    // processes of one app each get their own item.
                                    StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                                    if (this.debug) {
                                        Log.e("6", "6=" + pname);
                                        this.log.append("process6=" + pname).append(" flags=" + packageInfo.flags)
                                                .append("\n");
                                    }
                                    taskQueue.add(task);
                                } else if ((process.importance == 500) || (process.importance == 400)) {
                                    if (this.debug) {
                                        Log.e("13", "13=" + pname);
                                    }
                                    StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                                    taskQueue.add(task);
                                }
                            }
                        } else if ((BatteryConstants.styleIndex == 1) && (!this.launcherPackages.containsKey(pname))
                                && (!this.protectedPackages.containsKey(pname))
                                && (!BatteryUtils.killListContains(kill, pname))
                                && (process.importance != 100)
                                && (process.importance != 200)) {
                            // Style 1: a user app is queued when it is outside the launcher,
                            // protected and kill-list sets and not at importance 100 or 200, so
                            // service-level processes at 300 are included.
                            StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                            if (this.debug) {
                                Log.e("7", "7=" + pname);
                                this.log.append("process7=" + pname).append(" flags=" + packageInfo.flags).append("\n");
                            }
                            taskQueue.add(task);
                        }
                    } else if (BatteryConstants.styleIndex == 0) {
                        if ((!this.launcherPackages.containsKey(pname)) && (!this.protectedPackages.containsKey(pname))) {
                            if (BatteryUtils.killListContains(kill, pname)) {
                                StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                                if (this.debug) {
                                    Log.e("8", "8=" + pname);
                                    this.log.append("process8=" + pname).append(" flags=" + packageInfo.flags)
                                            .append("\n");
                                }
                                if (process.importance != 100)
                                    taskQueue.add(task);
                            } else if (systemWhitelist.containsKey(pname)) {
                                StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                                if (this.debug) {
                                    Log.e("9", "9=" + pname);
                                    this.log.append("process9=" + pname).append(" flags=" + packageInfo.flags)
                                            .append("\n");
                                }
                                if (process.importance != 100)
                                    taskQueue.add(task);
                            }
                        }
                    } else if (BatteryConstants.styleIndex == 1) {
                        // Style 1 system apps: only whitelisted ones that are not on the kill
                        // list, again skipping importance 100.
                        if (
                                (!this.launcherPackages.containsKey(pname))
                                        && (!this.protectedPackages.containsKey(pname))
                                        && (!BatteryUtils.killListContains(kill, pname))
                                        && (systemWhitelist.containsKey(pname))) {
                            StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                            if (this.debug) {
                                Log.e("10", "10=" + pname);
                                this.log.append("process10=" + pname).append(" flags=" + packageInfo.flags)
                                        .append("\n");
                            }
                            if (process.importance != 100)
                                taskQueue.add(task);
                        }
                    }
                } else {
                    // Same rules as the user-app case above, here for processes without a counted
                    // service.
                    if ((packageInfo != null) && ((packageInfo.flags & 0x1) == 0)) {
                        if (BatteryConstants.styleIndex == 0) {
                            if (
                                    (!this.launcherPackages.containsKey(pname))
                                            && (!this.protectedPackages.containsKey(pname))) {
                                if (BatteryUtils.killListContains(kill, pname)) {
                                    StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                                    if (this.debug) {
                                        Log.e("1", "1=" + pname);
                                        this.log.append("process1=" + pname).append(" flags=" + packageInfo.flags)
                                                .append("\n");
                                    }
                                    taskQueue.add(task);
                                } else if ((process.importance == 500) || (process.importance == 400)) {
                                    if (this.debug) {
                                        Log.e("11", "11=" + pname);
                                    }
                                    StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                                    taskQueue.add(task);
                                }
                            }
                        } else if ((BatteryConstants.styleIndex == 1) && (!this.launcherPackages.containsKey(pname))
                                && (!this.protectedPackages.containsKey(pname))
                                && (!BatteryUtils.killListContains(kill, pname))
                                && (process.importance != 100)
                                && (process.importance != 200)) {
                            StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                            if (this.debug) {
                                Log.e("2", "2=" + pname);
                                this.log.append("process2=" + pname).append(" flags=" + packageInfo.flags).append("\n");
                            }
                            taskQueue.add(task);
                        }
                    } else if (BatteryConstants.styleIndex == 0) {
                        if (
                                (!this.launcherPackages.containsKey(pname))
                                        && (!this.protectedPackages.containsKey(pname))) {
                            if (BatteryUtils.killListContains(kill, pname)) {
                                StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                                if (this.debug) {
                                    Log.e("3", "3=" + pname);
                                    this.log.append("process3=" + pname).append(" flags=" + packageInfo.flags)
                                            .append("\n");
                                }
                                if (process.importance != 100)
                                    taskQueue.add(task);
                            } else if (systemWhitelist.containsKey(pname)) {
                                StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                                if (this.debug) {
                                    Log.e("12", "12=" + pname);
                                    this.log.append("process4=" + pname).append(" flags=" + packageInfo.flags)
                                            .append("\n");
                                }
                                if (process.importance != 100)
                                    taskQueue.add(task);
                            }
                        }
                    } else if (BatteryConstants.styleIndex == 1) {
                        if (
                                (!this.launcherPackages.containsKey(pname))
                                        && (!this.protectedPackages.containsKey(pname))
                                        && (!BatteryUtils.killListContains(kill, pname))
                                        && (systemWhitelist.containsKey(pname))) {
                            StatusItem task = new StatusItem(10, "kill -15 " + process.pid);
                            // Here the task is queued before the debug lines, unlike in the other
                            // branches; the order does not change the result.
                            if (process.importance != 100)
                                taskQueue.add(task);
                            if (this.debug) {
                                Log.e("5", "5=" + pname);
                                this.log.append("process5=" + pname).append(" flags=" + packageInfo.flags).append("\n");
                            }
                        }
                    }
                }
            }

            // Written after the whole pass, so one entry covers every decision of the run.
            if (debug)
                CrashLogger.getInstance().writeLog(log.toString());
        }
    }

    /**
     * Returns a fixed encoded string decoded by Codec, or an empty string when decoding throws
     * CodecException.
     */
    public static String decryptCommand() {
        String cmd = "";
        try {
            cmd = new String(Codec.decode("ZWNobyAzID4gL3Byb2Mvc3lzL3ZtL2Ryb3BfY2FjaGVz".getBytes()));
        } catch (CodecException e) {
        }
        return cmd;
    }
}
