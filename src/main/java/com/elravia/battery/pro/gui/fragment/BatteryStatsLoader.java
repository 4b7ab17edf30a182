/*
 * Reads the platform's battery statistics through reflection on hidden Android classes and turns
 * them into the records, lists and summaries a BatteryScanFragment shows. run finds the stats
 * service and fetches its statistics bytes. It unmarshals them into a BatteryStatsImpl and walks
 * its history twice through readHistoryItems, then calls collectStats for which 0 and for which 3
 * before calling the fragment's doInBackground; when no bytes arrive it calls batteryStatsLoaded
 * instead. readHistoryItems adds one BatteryRecord per update item and uses appendStateChanges to
 * describe which state bits changed since the previous item. collectStats fills a BatteryScanInfo
 * and adds per-uid network, wakelock, sensor, CPU, wakeup and service items to the fragment's
 * unplugged or charge lists. The Object, Map and Method fields hold the reflection results these
 * steps share, and run nulls them again at its end.
 */
package com.elravia.battery.pro.gui.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.common.util.StringUtils;
import com.elravia.battery.adapter.AppCpuItem;
import com.elravia.battery.adapter.BatteryRecord;
import com.elravia.battery.adapter.BatteryScanInfo;
import com.elravia.battery.adapter.BatterySegment;
import com.elravia.battery.adapter.ModeEntry;
import com.elravia.battery.adapter.PowerUsageItem;
import com.elravia.battery.adapter.ProcessCpuInfo;
import com.elravia.battery.adapter.TimedEventItem;
import com.elravia.battery.adapter.WakeupsInfo;
import com.elravia.battery.pro.BitMasks;
import com.elravia.battery.pro.R;
import com.elravia.battery.format.DurationFormatter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every intermediate reflection object in fields rather than locals, so readHistoryItems and
 * collectStats rely on run having set batteryStats first, and one instance holds the state of a
 * single run.
 */
final class BatteryStatsLoader implements Runnable {
    final BatteryScanFragment fragment;
    /**
     * Checked by run and by the loops of the other methods; once true they return at the next
     * check, which leaves the fragment's lists partly filled and, in collectStats, skips storing
     * the summary and sorting.
     */
    private boolean cancelled;

    Class serviceManagerClass;
    Object batteryStatsService;
    /**
     * The parsed statistics object; every reflective read in readHistoryItems and collectStats
     * goes through it.
     */
    Object batteryStats;
    Parcel parcel;
    byte[] statsBytes;

    Object serviceBinder;
    Object powerProfile;

    /**
     * Separator flag for the comma-joined lines in collectStats: reset to false before each list
     * and set after the first non-zero entry, so every later entry gets a leading ", ".
     */
    boolean firstEntry;

    /**
     * Set from uidStatsArray.size() in collectStats and used as the bound of both per-uid loops
     * there.
     */
    int uidCount;

    Object uidStats;
    Map wakelockStats;
    Object currentWakelock;
    Object wakeTimer;
    Method wakeTimeMethod;
    /**
     * Summed over every uid and wakelock in collectStats and not reset anywhere in this class, so
     * the second collectStats call adds onto the first call's total.
     */
    long totalWakeTime;
    Object wakeTimerAlt;
    long totalWakeTimeAlt;

    /**
     * Maps each uid to its per-uid stats object; collectStats reads it by index with keyAt and
     * valueAt.
     */
    SparseArray uidStatsArray;
    Map sensorStats;
    SparseArray sensorStatsArray;
    Object currentSensor;
    Sensor sensor;

    Map kernelWakelockStats;
    Object sensorTimer;

    Map processStats;
    Map packageStats;
    Map serviceStats;
    Object currentProcess;

    Object excessivePower;
    /**
     * Used as a set of the public method names of the per-uid stats class, so optional getters can
     * be checked with containsKey rather than by catching NoSuchMethodException.
     */
    Map methodNames;
    Method[] methods;

    /**
     * Keeps the fragment, whose lists and fields receive all results, and starts with every
     * reflection handle, map and counter empty.
     */
    public BatteryStatsLoader(BatteryScanFragment fragment) {
        this.fragment = fragment;

        serviceManagerClass = null;
        batteryStatsService = null;
        batteryStats = null;
        parcel = null;
        statsBytes = null;

        serviceBinder = null;
        powerProfile = null;

        firstEntry = false;
        uidCount = 0;
        uidStats = null;
        wakelockStats = null;
        currentWakelock = null;
        wakeTimeMethod = null;
        totalWakeTime = 0;
        totalWakeTimeAlt = 0;

        uidStatsArray = null;
        sensorStats = null;
        sensorStatsArray = null;
        currentSensor = null;
        sensor = null;

        kernelWakelockStats = null;
        sensorTimer = null;

        processStats = null;
        packageStats = null;
        serviceStats = null;
        currentProcess = null;

        excessivePower = null;
        methodNames = null;
        methods = null;
    }

    /**
     * Drives the whole load: service setup, fetching and parsing the statistics, reading the
     * history, collecting stats for which 0 and then 3, and finally clearing every field. The
     * labels let an empty result jump straight to the cleanup with break loadStats. A parse
     * failure uses break parseStats, which only leaves the parse block; the emptiness check after
     * it then decides.
     */
    @Override
    public final void run() {
        // With no activity attached nothing is loaded and the fragment is not called back; only
        // the cleanup at the end runs.
        loadStats:
        if (fragment.getActivity() != null) {
            // Failures here are only logged. A missing service leaves batteryStatsService null;
            // the getStatistics call in the next block then fails, statsBytes stays null, and the
            // fragment gets batteryStatsLoaded.
            try {
                serviceManagerClass = Class.forName("android.os.ServiceManager");

                if (serviceManagerClass != null) {
                    // the battery stats service was renamed after API 18
                    if (Build.VERSION.SDK_INT <= 18) {
                        // getService is static, so invoke gets null as its target and the service
                        // name as its only argument.
                        serviceBinder = serviceManagerClass.getMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{"batteryinfo"});
                    } else {
                        serviceBinder = serviceManagerClass.getMethod("getService", new Class[]{String.class}).invoke(null, new Object[]{"batterystats"});
                    }
                }
                // asInterface wraps the raw binder in an IBatteryStats object; it is also a static
                // call, so its target is null.
                batteryStatsService = Class.forName("com.android.internal.app.IBatteryStats$Stub").getMethod("asInterface", new Class[]{IBinder.class}).invoke(null, new Object[]{(IBinder) serviceBinder});
                // PowerProfile is built from the activity's base context and held in powerProfile
                // until the cleanup.
                powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(new Class[]{Context.class}).newInstance(new Object[]{fragment.getActivity().getBaseContext()});
            } catch (Exception e) {
                Log.e("BatteryScanFragment", "Exception: ", e);
                e.printStackTrace();
            }
            parseStats:
            {
                try {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // getStatistics is looked up on the IBatteryStats interface and invoked on the
                    // object from asInterface; if that object is null, invoke throws
                    // NullPointerException and the catch below leaves parseStats.
                    statsBytes = (byte[]) Class.forName("com.android.internal.app.IBatteryStats").getMethod("getStatistics").invoke(batteryStatsService);
                    if (statsBytes == null || (statsBytes != null && statsBytes.length == 0)) {
                        // nothing to parse, report the end and release the references
                        fragment.batteryStatsLoaded();
                        break loadStats;
                    }
                    // The bytes go into a pooled Parcel, which is rewound to position 0 before
                    // createFromParcel reads it, because unmarshall leaves the data position at
                    // the end of the copied data.
                    parcel = Parcel.obtain();
                    parcel.unmarshall(statsBytes, 0, statsBytes.length);
                    parcel.setDataPosition(0);
                    // CREATOR is a static field, so get(null) yields the creator object, and its
                    // declared type supplies the createFromParcel method that rebuilds a
                    // BatteryStatsImpl from the parcel.
                    batteryStats = Class.forName("com.android.internal.os.BatteryStatsImpl").getField("CREATOR").getType().getMethod("createFromParcel", new Class[]{Parcel.class}).invoke(Class.forName("com.android.internal.os.BatteryStatsImpl").getField("CREATOR").get(null), new Object[]{parcel});
                    if (batteryStats != null) {
                        batteryStats.getClass().getMethod("distributeWorkLocked", new Class[]{Integer.TYPE}).invoke(batteryStats, new Object[]{0});
                    }
                    if (parcel != null) {
                        parcel.recycle();
                    }
                } catch (Exception e) {
                    Log.e("BatteryScanFragment", "Exception:", e);
                    if (parcel != null) {
                        parcel.recycle();
                    }
                    // Leaving parseStats skips the 50 ms pause; control falls to the emptiness
                    // check below, which still sees whatever bytes were fetched before the
                    // failure.
                    break parseStats;
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e2) {
                }
            }
            // Reached after parseStats ends normally or on failure. With no bytes the fragment
            // only gets batteryStatsLoaded; with bytes, the history and the two stats passes
            // follow.
            if (statsBytes == null || (statsBytes != null && statsBytes.length == 0)) {
                fragment.batteryStatsLoaded();
            } else {
                try {
                    Thread.sleep(50);
                } catch (Exception e2) {
                }
                // When cancelled, the history is skipped, but collectStats still runs and returns
                // at its first cancel check, after its global time reads.
                if (!cancelled) {
                    try {
                        // A single HistoryItem is reused: getNextHistoryLocked fills it in place
                        // at each step, so readHistoryItems copies what it needs out of it before
                        // the next step.
                        Object typeClass = Class.forName("android.os.BatteryStats$HistoryItem").getConstructor(new Class[0]).newInstance(new Object[0]);
                        Method historyStart = batteryStats.getClass().getMethod("startIteratingHistoryLocked");
                        if (historyStart != null) {
                            // Only a true result leads to reading the items and to the matching
                            // finish call.
                            boolean result = (Boolean) historyStart.invoke(batteryStats);
                            if (result) {
                                readHistoryItems(typeClass);
                                try {
                                    // A missing finish method is tolerated. Any other failure goes
                                    // to the outer catch, which also skips the old-history pass.
                                    Method historyStop = batteryStats.getClass().getMethod("finishIteratingHistoryLocked");
                                    if (historyStop != null) {
                                        historyStop.invoke(batteryStats);
                                    }
                                } catch (NoSuchMethodException nsme) {
                                }
                            }
                        }
                        try {
                            // The old-history pass reads into the same item and appends to the
                            // same levelHistory, after the records of the current history, and its
                            // state diffs start again from 0. Where these methods do not exist,
                            // NoSuchMethodException is swallowed and only the current history is
                            // read.
                            historyStart = batteryStats.getClass().getMethod("startIteratingOldHistoryLocked");
                            if (historyStart != null) {
                                boolean result2 = (Boolean) historyStart.invoke(batteryStats);
                                if (result2) {
                                    readHistoryItems(typeClass);
                                    historyStart = batteryStats.getClass().getMethod("finishIteratingOldHistoryLocked");
                                    if (historyStart != null) {
                                        historyStart.invoke(batteryStats);
                                    }
                                }
                            }
                        } catch (NoSuchMethodException nsme2) {
                        }
                    } catch (Exception e3) {
                        Log.e("Exception", "Exception", e3);
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e2) {
                }
                // which 0 fills the unplugged lists and fragment.batteryStats, which 3 fills the
                // charge lists and fragment.chargeStats; each pass ends by calling the fragment's
                // doSort.
                collectStats(0);
                try {
                    Thread.sleep(100);
                } catch (Exception e22) {
                }
                collectStats(3);
                try {
                    Thread.sleep(100);
                } catch (Exception e222) {
                }
                // Called once both collectStats calls have returned, whether they finished, were
                // cancelled or stopped on an exception.
                fragment.doInBackground();
            }
        }

        // The cleanup runs on every path out of the labelled block, including the early break, so
        // no reflection object or map is held after run returns. Most maps and sparse arrays are
        // cleared before the reference is dropped; kernelWakelockStats is only set to null.
        serviceManagerClass = null;
        batteryStatsService = null;
        batteryStats = null;
        parcel = null;
        statsBytes = null;

        serviceBinder = null;
        powerProfile = null;

        uidStats = null;
        if (wakelockStats != null) {
            wakelockStats.clear();
            wakelockStats = null;
        }
        currentWakelock = null;
        wakeTimer = null;
        wakeTimeMethod = null;
        wakeTimerAlt = null;
        if (uidStatsArray != null) {
            uidStatsArray.clear();
            uidStatsArray = null;
        }
        if (sensorStats != null) {
            sensorStats.clear();
            sensorStats = null;
        }
        currentSensor = null;
        sensor = null;
        if (kernelWakelockStats != null) {
            kernelWakelockStats = null;
        }
        sensorTimer = null;
        if (processStats != null) {
            processStats.clear();
            processStats = null;
        }
        if (packageStats != null) {
            packageStats.clear();
            packageStats = null;
        }
        if (serviceStats != null) {
            serviceStats.clear();
            serviceStats = null;
        }
        currentProcess = null;
        excessivePower = null;
        if (methodNames != null) {
            methodNames.clear();
            methodNames = null;
        }
        methods = null;
    }

    /**
     * Writes one entry for each changed state bit or field into re, using items to name it. The
     * XOR of old and new states selects the changed bits: old 0b0101 and new 0b0110 give changes
     * 0b0011, so only items whose code overlaps bit 0 or bit 1 are written. data, when given, is
     * the current item's wakeup tag, and rec is marked through rec.count for some values.
     */
    private void appendStateChanges(int oldStates, int newStates, ModeEntry[] items, BatteryRecord rec, StringBuilder re, BatterySegment data) {
        int oldData = oldStates;
        int changes = oldData ^ newStates;
        // Unchanged states write nothing, not even the Uid and Wakelock lines after the loop.
        if (changes != 0) {
            int currentChange;
            int i;
            boolean idleEvent = false;
            for (i = 0; i < items.length; i++) {
                if (!cancelled) {
                    ModeEntry item = items[i];
                    currentChange = item.getCode();
                    if ((changes & currentChange) != 0) {
                        // A negative mode marks a single-bit flag: "+" when the bit is now set,
                        // "-" when it was cleared, followed by the label with its colons removed.
                        if (item.getMode() < 0) {
                            re.append((newStates & currentChange) != 0 ? "+" : "-");
                            String j = item.getLabel();
                            if (!StringUtils.isEmpty(j)) {
                                j = j.replace(":", "");
                            }
                            re.append(j).append("\n");
                            // Only the bit30Flag item with a tag attached prints the uid and event
                            // inline. Setting idleEvent then suppresses the generic Uid=/Wakelock=
                            // lines after the loop. Tags with a negative uid, or containing
                            // "com.elravia", print nothing here.
                            if (item.getCode() == BitMasks.bit30Flag && data != null) {
                                idleEvent = true;
                                if (data.uid >= 0 && !StringUtils.isEmpty(data.tag) && !data.tag.contains("com.elravia")) {
                                    re.append("Uid: ").append(data.uid).append("\n");
                                    if (!StringUtils.isEmpty(data.tag)) {
                                        if (fragment.isAdvancedUser) {
                                            re.append(fragment.getString(R.string.event)).append(": ").append(data.tag).append("\n");
                                        } else {
                                            // Users who are not advanced never see the whole tag.
                                            // RILJ shows only "...", a tag of 7 or more characters
                                            // is cut to its first 7 plus "..." ("example_tag"
                                            // becomes "example..."), and both cases add a notice.
                                            // Tags shorter than 7 characters other than RILJ are
                                            // shown whole.
                                            if ("RILJ".equals(data.tag)) {
                                                re.append(fragment.getString(R.string.event)).append(": ...\n\n").append(fragment.getString(R.string.you_are_not_an_advanced_user));
                                            } else {
                                                if (data.tag.length() >= 7) {
                                                    re.append(fragment.getString(R.string.event)).append(": ").append(data.tag.substring(0, 7)).append("...\n\n").append(fragment.getString(R.string.you_are_not_an_advanced_user));
                                                } else {
                                                    re.append(fragment.getString(R.string.event)).append(": ").append(data.tag).append("\n");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            String k = item.getLabel();
                            if (!StringUtils.isEmpty(k)) {
                                k = k.replace(":", "");
                            }
                            re.append(k);
                            re.append(": ");
                            // For a multi-bit field the code is a mask and the mode a shift. With
                            // a code of 0x0F00, mode 8 and new states 0x0300, the value is 3 and
                            // options[3] is written. With no options array or a value out of
                            // range, the raw number is written instead; a negative value can only
                            // come from a mask that includes the sign bit, because >> keeps the
                            // sign.
                            currentChange = (newStates & item.getCode()) >> item.getMode();
                            if (item.getOptions() == null || currentChange < 0 || currentChange >= item.getOptions().length) {
                                re.append(currentChange).append("\n");
                            } else {
                                re.append(item.getOptions()[currentChange]).append("\n");
                                // rec.count is set to 1 only for the listed codes and values, and
                                // only when an option name exists for the value; nothing in this
                                // method sets it back to 0.
                                if (item.getCode() == BitMasks.thirdByteMask && (currentChange == 2 || currentChange == 1)) {
                                    rec.count = 1;
                                } else if (item.getCode() == BitMasks.bit27Flag || item.getCode() == BitMasks.bit21Flag || item.getCode() == BitMasks.bit24AltFlag || item.getCode() == BitMasks.bit25Flag) {
                                    rec.count = 1;
                                } else if (item.getCode() == BitMasks.secondByteMask && (currentChange == 0 || currentChange == 1)) {
                                    rec.count = 1;
                                } else if (item.getCode() == BitMasks.lowNibbleMask && currentChange == 4) {
                                    rec.count = 1;
                                }
                            }
                        }
                    }
                } else {
                    // On cancel the method returns at once, leaving re with the entries written so
                    // far and without the Uid and Wakelock lines.
                    return;
                }
            }
            // Users who are not advanced see the uid but get a notice string in place of the
            // wakelock tag.
            if (!idleEvent && data != null) {
                if (fragment.isAdvancedUser) {
                    re.append("Uid=").append(data.uid).append("\n");
                    re.append("Wakelock=").append(data.tag).append("\n");
                } else {
                    re.append("Uid=").append(data.uid).append("\n");
                    re.append("Wakelock=").append(fragment.getString(R.string.you_are_not_an_advanced_user)).append("\n");
                }
            }
        }
    }

    /**
     * Walks the history with getNextHistoryLocked, which fills headStart in place, and adds a
     * BatteryRecord to fragment.levelHistory for each item whose cmd is the update command. Each
     * record holds cmd, the battery level, the item time, now as its duration, the wakeup and
     * event tags, and a label built from the state differences to the previous item. Field access
     * is by name through reflection, so a missing field throws out of this method into run's
     * catch.
     */
    private void readHistoryItems(Object headStart) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Method methodStart;
        long now = 0;
        try {
            Class batteryStatsClazz = batteryStats.getClass();
            Method mGetHistoryBaseTime = batteryStatsClazz.getMethod("getHistoryBaseTime");
            // now is the history base time plus the current elapsed realtime, or stays 0 without
            // getHistoryBaseTime; every record gets this same value as its duration.
            now = (Long) mGetHistoryBaseTime.invoke(batteryStats) + SystemClock.elapsedRealtime();
        } catch (NoSuchMethodException nsme) {
        }
        // Both previous-state words start at 0, so the first item reports every set bit as a
        // change, and each call starts again from 0.
        int lastState = 0;
        int lastState2 = 0;
        // states2 exists only above API 19; below that historyState2 stays -1 and is never diffed,
        // because the second appendStateChanges call carries the same version check.
        int historyState2 = -1;
        int eventCode = -1;
        // Both tags are reset for each item, so they only hold tags carried by the current item.
        BatterySegment wakeupTag = null;
        BatterySegment eventTag = null;
        StringBuilder stringBuilder = new StringBuilder();
        // The loop test looks the method up again on each step; the walk ends when it returns
        // false or when a cancel check returns.
        methodStart = batteryStats.getClass().getMethod("getNextHistoryLocked", new Class[]{headStart.getClass()});
        if (methodStart != null) {
            while ((Boolean) batteryStats.getClass().getMethod("getNextHistoryLocked", new Class[]{headStart.getClass()}).invoke(batteryStats, new Object[]{headStart})) {
                if (!cancelled) {
                    stringBuilder.setLength(0);
                    wakeupTag = null;
                    eventTag = null;
                    // time, cmd and states are read for every item, not only for updates, because
                    // lastState has to follow every item.
                    long time = headStart.getClass().getField("time").getLong(headStart);
                    byte cmd = headStart.getClass().getField("cmd").getByte(headStart);
                    int historyState = headStart.getClass().getField("states").getInt(headStart);
                    if (Build.VERSION.SDK_INT > 19) {
                        historyState2 = headStart.getClass().getField("states2").getInt(headStart);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        eventCode = headStart.getClass().getField("eventCode").getInt(headStart);
                        try {
                            // A failure while reading a tag only drops that tag: wakeupTag or
                            // eventTag becomes null and the item is still processed.
                            Field mWakelockTemp = headStart.getClass().getField("wakelockTag");
                            if (mWakelockTemp != null) {
                                Object mWakelockTag = mWakelockTemp.get(headStart);
                                if (mWakelockTag != null) {
                                    String tagName = (String) mWakelockTag.getClass().getField("string").get(mWakelockTag);
                                    int tagUid = mWakelockTag.getClass().getField("uid").getInt(mWakelockTag);
                                    int poolIndex = mWakelockTag.getClass().getField("poolIdx").getInt(mWakelockTag);
                                    wakeupTag = new BatterySegment(tagName, tagUid, poolIndex);
                                }
                            }
                        } catch (Exception e) {
                            wakeupTag = null;
                        }
                        try {
                            Field mEventTemp = headStart.getClass().getField("eventTag");
                            if (mEventTemp != null) {
                                Object mEventTag = mEventTemp.get(headStart);
                                if (mEventTag != null) {
                                    String tagName2 = (String) mEventTag.getClass().getField("string").get(mEventTag);
                                    int tagUid2 = mEventTag.getClass().getField("uid").getInt(mEventTag);
                                    int poolIndex2 = mEventTag.getClass().getField("poolIdx").getInt(mEventTag);
                                    eventTag = new BatterySegment(tagName2, tagUid2, poolIndex2);
                                }
                            }
                        } catch (Exception e2) {
                            eventTag = null;
                        }
                    }
                    // the value of the "update" command differs between platform versions
                    boolean isMonoTime = cmd == ((Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 11) ? (byte) 1 : (byte) 0);
                    // Items with any other cmd add no record, but they still move lastState and
                    // lastState2 forward at the end of the loop body.
                    if (isMonoTime) {
                        headStart.getClass().getField("batteryPlugType").getByte(headStart);
                        byte batteryLevel2 = headStart.getClass().getField("batteryLevel").getByte(headStart);
                        headStart.getClass().getField("batteryStatus").getByte(headStart);
                        headStart.getClass().getField("batteryHealth").getByte(headStart);
                        int sdkInt = Build.VERSION.SDK_INT;
                        if (Build.VERSION.SDK_INT > 19) {
                            // The temperature is read as short above API 19 and as char below; the
                            // Field.getShort and Field.getChar accessors do not convert between
                            // char and short, so the wrong getter would throw
                            // IllegalArgumentException and end the walk.
                            headStart.getClass().getField("batteryTemperature").getShort(headStart);
                        } else {
                            headStart.getClass().getField("batteryTemperature").getChar(headStart);
                        }
                        headStart.getClass().getField("batteryVoltage").getChar(headStart);
                        // The record is created from cmd, the battery level and the item time
                        // before the state text is built.
                        BatteryRecord rec = new BatteryRecord(cmd, batteryLevel2, time);
                        rec.duration = now;
                        // statItems describe the first state word and wakeLockItems the second.
                        // Only the first call gets wakeupTag, so the Uid and Wakelock lines come
                        // only from changes in the first word.
                        appendStateChanges(lastState, historyState, fragment.statItems, rec, stringBuilder, wakeupTag);
                        if (Build.VERSION.SDK_INT > 19) {
                            appendStateChanges(lastState2, historyState2, fragment.wakeLockItems, rec, stringBuilder, null);
                        }
                        if (Build.VERSION.SDK_INT >= 21 && eventTag != null) {
                            stringBuilder.append("\n");
                            if (fragment.isAdvancedUser) {
                                // -49153 equals ~0xC000, so poolPos is eventCode without the bits
                                // 0x8000 and 0x4000 tested below. eventCode 0x8005 gives poolPos 5
                                // and a leading "+"; 0x4005 gives 5 and a leading "-".
                                int poolPos = eventCode & -49153;
                                // For advanced users, event tags that are "0", empty or contain
                                // "com.elravia" add nothing beyond the blank line written above.
                                if (!("0".equals(eventTag.tag) || StringUtils.isEmpty(eventTag.tag) || eventTag.tag.contains("com.elravia"))) {
                                    if (eventCode != 0) {
                                        if ((32768 & eventCode) != 0) {
                                            stringBuilder.append("+");
                                        } else if ((eventCode & 0x4000) != 0) {
                                            stringBuilder.append("-");
                                        }
                                    }
                                    stringBuilder.append("Uid=").append(eventTag.uid).append("\n");
                                    // poolPos indexes eventTypeNames; a code outside the table
                                    // writes only the Uid line, and a "Null" name writes the bare
                                    // tag without a key.
                                    if (poolPos >= 0 && poolPos < BatteryScanFragment.eventTypeNames.length) {
                                        if (!"Null".equals(BatteryScanFragment.eventTypeNames[poolPos])) {
                                            stringBuilder.append(BatteryScanFragment.eventTypeNames[poolPos]).append("=").append(eventTag.tag).append("\n");
                                        } else {
                                            stringBuilder.append(eventTag.tag).append("\n");
                                        }
                                    }
                                }
                            } else {
                                // Users who are not advanced get a fixed notice for any event tag,
                                // with no uid and no event name.
                                stringBuilder.append(fragment.getString(R.string.event)).append(": ");
                                stringBuilder.append(fragment.getString(R.string.you_are_not_an_advanced_user));
                            }
                        }
                        // Tags are attached to the record even when their text was filtered out of
                        // the label.
                        if (wakeupTag != null) {
                            rec.first = wakeupTag;
                        }
                        if (eventTag != null) {
                            rec.second = eventTag;
                        }
                        rec.label = stringBuilder.toString();
                        // Records are appended in history order; the old-history pass in run adds
                        // its records after these.
                        this.fragment.levelHistory.add(rec);
                    }
                    // Updated after every item, so the next diff compares with the directly
                    // preceding item, whatever its cmd.
                    lastState2 = historyState2;
                    lastState = historyState;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Builds one BatteryScanInfo for the given which and adds items to the fragment lists chosen
     * by it: which 0 uses the unplugged lists and fragment.batteryStats, which 3 the charge lists
     * and fragment.chargeStats. Global times come first, each falling back to 0 on failure. Then
     * come the uid totals, the radio and connection lines and the per-uid items; only the end of
     * the last part stores the summary and calls doSort.
     */
    private final void collectStats(final int which) {
        BatteryScanInfo stats = new BatteryScanInfo();
        // Both clocks are multiplied by 1000 before being passed to the time calls, and durations
        // are divided by 1000 again before formatting.
        long rawUptime = SystemClock.uptimeMillis() * 1000;
        long rawRealtime = SystemClock.elapsedRealtime() * 1000;
        long batteryRealtime = 0L;
        StringBuilder line = new StringBuilder();
        long batteryUptime;
        try {
            // Each global value has its own try, so one missing method only zeroes that value.
            // batteryUptime later feeds the service start-time calls, and batteryRealtime most of
            // the per-timer calls.
            batteryUptime = (Long) batteryStats.getClass().getMethod("getBatteryUptime", new Class[]{Long.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(rawUptime)});
        } catch (Exception e) {
            Log.e("getBatteryUptime", "getBatteryUptime", e);
            batteryUptime = 0L;
        }
        try {
            batteryRealtime = (Long) batteryStats.getClass().getMethod("getBatteryRealtime", new Class[]{Long.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(rawRealtime)});
        } catch (Exception e2) {
            Log.e("getBatteryRealtime", "getBatteryRealtime", e2);
        }
        long totalBatteryUptime;
        try {
            // Above API 19 the four compute calls always receive 0 as their second argument, so on
            // those platforms both collectStats passes read these totals with the same argument.
            totalBatteryUptime = (Long) batteryStats.getClass().getMethod("computeBatteryUptime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(rawUptime), Integer.valueOf(Build.VERSION.SDK_INT > 19 ? 0 : which)});
        } catch (Exception e3) {
            Log.e("computeBatteryUptime", "computeBatteryUptime", e3);
            totalBatteryUptime = 0L;
        }
        long totalBatteryRealtime;
        try {
            totalBatteryRealtime = (Long) batteryStats.getClass().getMethod("computeBatteryRealtime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(rawRealtime), Integer.valueOf(Build.VERSION.SDK_INT > 19 ? 0 : which)});
        } catch (Exception e3) {
            Log.e("computeBatteryRealtime", "computeBatteryRealtime", e3);
            totalBatteryRealtime = 0L;
        }
        long totalRealtime;
        try {
            totalRealtime = (Long) batteryStats.getClass().getMethod("computeRealtime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(rawRealtime), Integer.valueOf(Build.VERSION.SDK_INT > 19 ? 0 : which)});
        } catch (Exception e3) {
            Log.e("computeRealtime", "computeRealtime", e3);
            totalRealtime = 0L;
        }
        long totalUptime;
        try {
            totalUptime = (Long) batteryStats.getClass().getMethod("computeUptime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(rawUptime), Integer.valueOf(Build.VERSION.SDK_INT > 19 ? 0 : which)});
        } catch (Exception e3) {
            Log.e("computeUptime", "computeUptime", e3);
            totalUptime = 0L;
        }
        long screenOnTime;
        try {
            screenOnTime = (Long) batteryStats.getClass().getMethod("getScreenOnTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)});
        } catch (Exception e3) {
            Log.e("getScreenOnTime", "getScreenOnTime", e3);
            screenOnTime = 0L;
        }
        long phoneOnTime;
        try {
            phoneOnTime = (Long) batteryStats.getClass().getMethod("getPhoneOnTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)});
        } catch (Exception e3) {
            phoneOnTime = 0L;
            Log.e("getPhoneOnTime", "getPhoneOnTime", e3);
        }
        long wifiOnTime;
        try {
            wifiOnTime = (Long) batteryStats.getClass().getMethod("getWifiOnTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)});
        } catch (Exception e3) {
            wifiOnTime = 0L;
            Log.e("getWifiOnTime", "getWifiOnTime", e3);
        }
        long globalWifiRunningTime;
        try {
            globalWifiRunningTime = (Long) batteryStats.getClass().getMethod("getGlobalWifiRunningTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)});
        } catch (Exception e3) {
            globalWifiRunningTime = 0L;
            Log.e("getGlobalWifiRunningTime", "getGlobalWifiRunningTime", e3);
        }
        long bluetoothOnTime;
        try {
            bluetoothOnTime = (Long) batteryStats.getClass().getMethod("getBluetoothOnTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)});
        } catch (Exception e3) {
            bluetoothOnTime = 0L;
            Log.e("getBluetoothOnTime", "getBluetoothOnTime", e3);
        }
        try {
            // The uid array and its size bound both per-uid loops below.
            uidStatsArray = (SparseArray) batteryStats.getClass().getMethod("getUidStats").invoke(batteryStats);
            uidCount = uidStatsArray.size();
        } catch (Exception e3) {
            Log.e("BatteryScanFragment", "Exception", e3);
        }
        // These six values go into stats before any cancel check, but stats only reaches the
        // fragment at the very end of the method.
        line.setLength(0);
        stats.setScreenOnTime(screenOnTime);
        stats.setTotalBatteryRealtime(totalBatteryRealtime);
        stats.setTotalBatteryUptime(totalBatteryUptime);
        stats.setTotalRealTime(totalRealtime);
        stats.setTotalUptime(totalUptime);
        stats.setPhoneOnTime(phoneOnTime);

        try {
            line.setLength(0);
            firstEntry = false;
            // Five brightness bins, named by fragment.brightnessNames; bins with no time are
            // skipped. A bin of 90,000,000 becomes 90,000 ms for DurationFormatter, followed by
            // its ratio to screenOnTime in parentheses.
            for (int i = 0; i < 5; i++) {
                if (!cancelled) {
                    long screenBright = (Long) batteryStats.getClass().getMethod("getScreenBrightnessTime", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Integer.valueOf(i), Long.valueOf(batteryRealtime), Integer.valueOf(which)});
                    if (screenBright != 0) {
                        if (firstEntry) {
                            line.append(", ");
                        }
                        firstEntry = true;
                        line.append(fragment.brightnessNames[i]);
                        line.append(" ");
                        DurationFormatter.appendMillis(line, screenBright / 1000);
                        line.append("(");
                        line.append(fragment.formatRatio(screenBright, screenOnTime));
                        line.append(")");
                    }
                } else {
                    // Returning on cancel here leaves the fragment's summary for this which unset
                    // and skips doSort.
                    return;
                }
            }
            stats.setScreenType(line.toString());
        } catch (Exception e3) {
            Log.e("BatteryScanFragment", "Exception", e3);
        }
        String packageName = "";
        try {
            // Kernel wakelocks go to appendWakeLockTime with uid 0, type "kernel", the raw timer
            // value and ": " as the leading separator; how they are recorded is up to that
            // fragment method.
            kernelWakelockStats = (Map) batteryStats.getClass().getMethod("getKernelWakelockStats").invoke(batteryStats);
            if (kernelWakelockStats != null && kernelWakelockStats.size() > 0) {
                for (Map.Entry ent : (Set<Map.Entry>) kernelWakelockStats.entrySet()) {
                    if (!cancelled) {
                        line.setLength(0);
                        packageName = (String) ent.getKey();
                        if (StringUtils.isEmpty(packageName)) {
                            packageName = "";
                        }
                        // Kernel wakelocks whose name contains "com.elravia" are left out. The
                        // line is reset for each entry.
                        if (!packageName.contains("com.elravia")) {
                            fragment.appendWakeLockTime(0,
                                    (String) ent.getKey()
                                    , line, ent.getValue(),
                                    batteryRealtime, "kernel", which, ": ", stats);
                        }
                    } else {
                        return;
                    }
                }
            }
        } catch (Exception e3) {
            Log.e("BatteryScanFragment", "Exception", e3);
        }
        long dataBytesReceived = 0L;
        long dataBytesSent = 0L;
        try {
            // First uid pass: sums network bytes over all uids for the totals and adds up wakelock
            // times; per-uid items are built in the second pass further down.
            for (int i = 0; i < uidCount; i++) {
                if (!cancelled) {
                    uidStats = uidStatsArray.valueAt(i);
                    try {
                        // The TCP getters are tried first. If either throws, the network-activity
                        // counters are used, with indices 0 and 2 added to received and 1 and 3 to
                        // sent. If those fail too, this uid adds nothing to either total.
                        dataBytesReceived += (Long) uidStats.getClass().getMethod("getTcpBytesReceived", new Class[]{Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(which)});
                        dataBytesSent += (Long) uidStats.getClass().getMethod("getTcpBytesSent", new Class[]{Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(which)});
                    } catch (Exception e4) {
                        // newer platforms only expose per-network activity counters
                        try {
                            dataBytesReceived += (Long) uidStats.getClass().getMethod(Build.VERSION.SDK_INT <= 19 ? "getNetworkActivityCount" : "getNetworkActivityBytes", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(0), Integer.valueOf(which)});
                            dataBytesReceived += (Long) uidStats.getClass().getMethod(Build.VERSION.SDK_INT <= 19 ? "getNetworkActivityCount" : "getNetworkActivityBytes", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(2), Integer.valueOf(which)});
                            dataBytesSent += (Long) uidStats.getClass().getMethod(Build.VERSION.SDK_INT <= 19 ? "getNetworkActivityCount" : "getNetworkActivityBytes", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(1), Integer.valueOf(which)});
                            dataBytesSent += (Long) uidStats.getClass().getMethod(Build.VERSION.SDK_INT <= 19 ? "getNetworkActivityCount" : "getNetworkActivityBytes", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(3), Integer.valueOf(which)});
                        } catch (Exception e2) {
                        }
                    }
                    wakelockStats = (Map) uidStats.getClass().getMethod("getWakelockStats").invoke(uidStats);
                    if (wakelockStats != null && wakelockStats.size() > 0) {
                        for (Map.Entry wakeLockEntry : (Set<Map.Entry>) wakelockStats.entrySet()) {
                            currentWakelock = wakeLockEntry.getValue();
                            // wakeTimeMethod is looked up once and then only acts as a flag; the
                            // timer itself is fetched again for each wakelock with type index 1.
                            if (wakeTimeMethod == null) {
                                wakeTimeMethod = this.currentWakelock.getClass().getMethod("getWakeTime",
                                        new Class[]{Integer.TYPE});
                            }
                            if (wakeTimeMethod != null) {
                                wakeTimer = this.currentWakelock.getClass().getMethod("getWakeTime",
                                        new Class[]{Integer.TYPE}).invoke(this.currentWakelock,
                                        new Object[]{Integer.valueOf(1)});
                                if (wakeTimer != null) {
                                    totalWakeTime += (Long) wakeTimer.getClass().getMethod("getTotalTimeLocked",
                                            new Class[]{Long.TYPE, Integer.TYPE}).invoke(wakeTimer,
                                            new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)});
                                }
                                wakeTimerAlt = currentWakelock.getClass().getMethod("getWakeTime",
                                        new Class[]{Integer.TYPE}).invoke(currentWakelock,
                                        new Object[]{Integer.valueOf(1)});
                                if (wakeTimerAlt != null) {
                                    totalWakeTimeAlt += (Long) wakeTimerAlt.getClass().getMethod("getTotalTimeLocked",
                                            new Class[]{Long.TYPE, Integer.TYPE}).invoke(wakeTimer,
                                            new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)});
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
            }
            // The totals are stored only when the loop finishes; a cancel returns before this
            // point, and an exception anywhere in the pass skips both setters.
            stats.setTotalReceived(dataBytesReceived);
            stats.setTotalSend(dataBytesSent);
        } catch (Exception e3) {
            Log.e("BatteryScanFragment", "Exception", e3);
        }
        try {
            line.setLength(0);
            firstEntry = false;
            // Five signal-strength bins are joined like the brightness bins, but their ratios are
            // taken against totalBatteryRealtime, and setSignalType is called after each non-zero
            // bin, so it ends up holding the full line.
            for (int i = 0; i < 5; i++) {
                long signalTime = (Long) batteryStats.getClass().getMethod("getPhoneSignalStrengthTime", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Integer.valueOf(i), Long.valueOf(batteryRealtime), Integer.valueOf(which)});
                if (signalTime != 0) {
                    if (firstEntry) {
                        line.append(", ");
                    }
                    firstEntry = true;
                    line.append(fragment.signalLevelNames[i]);
                    line.append(" ");
                    DurationFormatter.appendMillis(line, signalTime / 1000);
                    line.append(" (");
                    line.append(fragment.formatRatio(signalTime, totalBatteryRealtime));
                    line.append(") ");
                    stats.setSignalType(line.toString());
                }
            }
        } catch (Exception e3) {
            Log.e("BatteryScanFragment", "Exception", e3);
        }
        line.setLength(0);
        try {
            // Stored in the summary as the call returns it; a failure leaves the summary value
            // unset.
            long signalScanningTime = (Long) batteryStats.getClass().getMethod("getPhoneSignalScanningTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)});
            stats.setSignalScanningTime(signalScanningTime);
            DurationFormatter.appendMillis(line, signalScanningTime / 1000);
        } catch (Exception e3) {
            Log.e("BatteryScanFragment", "Exception", e3);
        }
        line.setLength(0);
        firstEntry = false;
        try {
            // Fourteen data-connection types, named by fragment.dataConnNames and joined with ",
            // "; each name is followed by two spaces before its time, and trim only removes spaces
            // at the two ends of the whole line.
            for (int i = 0; i < 14; i++) {
                if (!cancelled) {
                    long dataTime = (Long) batteryStats.getClass().getMethod("getPhoneDataConnectionTime", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Integer.valueOf(i), Long.valueOf(batteryRealtime), Integer.valueOf(which)});
                    if (dataTime != 0) {
                        if (firstEntry) {
                            line.append(", ");
                        }
                        firstEntry = true;
                        line.append(fragment.dataConnNames[i]).append(" ");
                        line.append(" ");
                        DurationFormatter.appendMillis(line, dataTime / 1000);
                        line.append(" (");
                        line.append(fragment.formatRatio(dataTime, totalBatteryRealtime));
                        line.append(") ");
                    }
                } else {
                    return;
                }
            }
            stats.setDataConnectionType(line.toString().trim());
        } catch (Exception e3) {
            Log.e("BatteryScanFragment", "Exception", e3);
        }
        try {
            line.setLength(0);
            long mobileRadioUptimeMs;
            // Up to API 19 the radio time comes from getRadioDataUptime, which takes no arguments;
            // later it comes from getMobileRadioActiveTime with raw realtime rather than battery
            // realtime.
            if (Build.VERSION.SDK_INT <= 19) {
                mobileRadioUptimeMs = (Long) batteryStats.getClass().getMethod("getRadioDataUptime").invoke(batteryStats);
            } else {
                mobileRadioUptimeMs = (Long) batteryStats.getClass().getMethod("getMobileRadioActiveTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(batteryStats, new Object[]{Long.valueOf(rawRealtime), Integer.valueOf(which)});
            }
            stats.setRadioDataUptime(mobileRadioUptimeMs);
        } catch (Exception e3) {
            Log.e("BatteryScanFragment", "Exception", e3);
        }

        line.setLength(0);
        stats.setWifiOnTime(wifiOnTime);
        stats.setWifiRunningTime(globalWifiRunningTime);
        stats.setBluetoothOnTime(bluetoothOnTime);
        // A new name map for this call, filled further down only while methods is still null.
        methodNames = new HashMap();

        try {
            // Second uid pass: builds the per-uid items for network use, wakelocks, sensors,
            // processes, wakeups and services, then stores the summary. Any exception ends the
            // whole pass, so the summary is not stored and doSort is not called.
            for (int i = 0; i < uidCount; i++) {
                if (!cancelled) {
                    int uid = uidStatsArray.keyAt(i);
                    uidStats = uidStatsArray.valueAt(i);
                    long val_tcpRec = 0L;
                    long val_tcpSend = 0L;
                    // Per-uid bytes use the same fallback as the totals, but here received and
                    // sent start at 0 for each uid.
                    try {
                        val_tcpRec = 0L + (Long) uidStats.getClass().getMethod("getTcpBytesReceived", new Class[]{Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(which)});
                        val_tcpSend = (Long) uidStats.getClass().getMethod("getTcpBytesSent", new Class[]{Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(which)}) + 0L;
                    } catch (Exception e6) {
                        try {
                            val_tcpRec += (Long) uidStats.getClass().getMethod(Build.VERSION.SDK_INT <= 19 ? "getNetworkActivityCount" : "getNetworkActivityBytes", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(0), Integer.valueOf(which)});
                            val_tcpRec += (Long) uidStats.getClass().getMethod(Build.VERSION.SDK_INT <= 19 ? "getNetworkActivityCount" : "getNetworkActivityBytes", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(2), Integer.valueOf(which)});
                            val_tcpSend += (Long) uidStats.getClass().getMethod(Build.VERSION.SDK_INT <= 19 ? "getNetworkActivityCount" : "getNetworkActivityBytes", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(1), Integer.valueOf(which)});
                            val_tcpSend += (Long) uidStats.getClass().getMethod(Build.VERSION.SDK_INT <= 19 ? "getNetworkActivityCount" : "getNetworkActivityBytes", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Integer.valueOf(3), Integer.valueOf(which)});
                        } catch (Exception e22) {
                        }
                    }

                    // remember once which methods the Uid class offers on this platform
                    if (methods == null) {
                        methods = uidStats.getClass().getMethods();
                        for (Method method2 : methods) {
                            if (!methodNames.containsKey(method2.getName())) {
                                this.methodNames.put(method2.getName(), method2.getName());
                            }
                        }
                    }
                    // Each optional Wi-Fi getter is called only when its name is in methodNames;
                    // otherwise its time stays 0.
                    long fullWakeLockTime = 0;
                    if (methods != null) {
                        if (methodNames.containsKey("getFullWifiLockTime")) {
                            fullWakeLockTime = ((Long) uidStats.getClass().getMethod("getFullWifiLockTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)})).longValue();
                        }
                    }
                    long scanWifiLockTime = 0;
                    if (this.methods != null) {
                        if (methodNames.containsKey("getScanWifiLockTime")) {
                            scanWifiLockTime = ((Long) uidStats.getClass().getMethod("getScanWifiLockTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)})).longValue();
                        }
                    }
                    long wifiRunningTime = 0;
                    if (this.methods != null) {
                        if (methodNames.containsKey("getWifiRunningTime")) {
                            wifiRunningTime = ((Long) uidStats.getClass().getMethod("getWifiRunningTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(uidStats, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)})).longValue();
                        }
                    }
                    // Only uids with received or sent bytes get a network item; startsCount holds
                    // the uid, usrTime the received bytes and krnTime the sent bytes.
                    if (!(val_tcpRec == 0 && val_tcpSend == 0)) {
                        AppCpuItem appCpuItem = new AppCpuItem();
                        appCpuItem.startsCount = uid;

                        try {
                            packageName = fragment.getActivity().getPackageManager().getNameForUid(uid);
                        } catch (Exception e7) {
                        }
                        if (!StringUtils.isEmpty(packageName)) {
                            // A name with a colon after its first character is cut at the last
                            // colon, so "shared.name:1000" becomes "shared.name"; a colon at index
                            // 0 is kept.
                            int lastIndex = packageName.lastIndexOf(":");
                            if (lastIndex > 0) {
                                packageName = packageName.substring(0, lastIndex);
                            }
                        }
                        appCpuItem.packageName = packageName == null ? "" : packageName;
                        if (StringUtils.isEmpty(appCpuItem.packageName)) {
                            appCpuItem.packageName = "";
                        }
                        // continue skips everything else for this uid, including its wakelocks,
                        // sensors, processes and packages.
                        if (appCpuItem.packageName.contains("com.elravia")) {
                            continue;
                        }
                        appCpuItem.usrTime = Math.abs(val_tcpRec);
                        appCpuItem.krnTime = Math.abs(val_tcpSend);
                        // which selects the target list; any value other than 0 or 3 builds the
                        // item but adds it nowhere.
                        if (which == 0) {
                            fragment.unpluggedNetworkStats.add(appCpuItem);
                        } else if (which == 3) {
                            fragment.chargeNetworkStats.add(appCpuItem);
                        }
                    }

                    if (!(fullWakeLockTime == 0 && scanWifiLockTime == 0 && wifiRunningTime == 0)) {
                        line.setLength(0);
                    }
                    wakelockStats = (Map) uidStats.getClass().getMethod("getWakelockStats").invoke(uidStats);
                    if (wakelockStats != null && wakelockStats.size() > 0) {
                        for (Map.Entry wakeLockEntry : (Set<Map.Entry>) wakelockStats.entrySet()) {
                            currentWakelock = wakeLockEntry.getValue();
                            line.setLength(0);
                            packageName = (String) wakeLockEntry.getKey();
                            if (StringUtils.isEmpty(packageName)) {
                                packageName = "";
                            }
                            // Wakelock names containing "com.elravia" are skipped; a null or empty
                            // name becomes "" first.
                            if (!packageName.contains("com.elravia")) {
                                // Each uid wakelock is reported three times, with type indices 1,
                                // 0 and 2 as "full", "partial" and "window". The first call starts
                                // with ": ", and each later call uses the separator the previous
                                // call returned, so the order of the three calls matters.
                                String separator = fragment.appendWakeLockTime(uid, (String) wakeLockEntry.getKey()
                                        , line, currentWakelock.getClass().getMethod("getWakeTime", new Class[]{Integer.TYPE})
                                        .invoke(currentWakelock, new Object[]{Integer.valueOf(1)})
                                        , batteryRealtime, "full", which, ": ", stats
                                );
                                separator = fragment.appendWakeLockTime(uid, (String) wakeLockEntry.getKey()
                                        , line, currentWakelock.getClass().getMethod("getWakeTime", new Class[]{Integer.TYPE})
                                        .invoke(currentWakelock, new Object[]{Integer.valueOf(0)})
                                        , batteryRealtime, "partial", which, separator, stats
                                );
                                fragment.appendWakeLockTime(uid, (String) wakeLockEntry.getKey()
                                        , line, currentWakelock.getClass().getMethod("getWakeTime", new Class[]{Integer.TYPE})
                                        .invoke(currentWakelock, new Object[]{Integer.valueOf(2)})
                                        , batteryRealtime, "window", which, separator, stats
                                );
                            }
                        }
                    }

                    // sensor stats are a Map up to API 19 and a SparseArray afterwards
                    if (Build.VERSION.SDK_INT <= 19) {
                        sensorStats = (Map) uidStats.getClass().getMethod("getSensorStats").invoke(uidStats);
                        if (sensorStats != null && sensorStats.size() > 0) {
                            for (Map.Entry mapEntry : (Set<Map.Entry>) sensorStats.entrySet()) {
                                currentSensor = mapEntry.getValue();
                                ((Integer) mapEntry.getKey()).intValue();
                                line.setLength(0);
                                int sensorHandle = ((Integer) currentSensor.getClass().getMethod("getHandle").invoke(currentSensor)).intValue();
                                sensorTimer = currentSensor.getClass().getMethod("getSensorTime").invoke(currentSensor);
                                if (sensorTimer != null) {
                                    // The total is divided by 1000 with rounding half up: 1,499
                                    // gives 1 and 1,500 gives 2. A result of 0 adds no item and no
                                    // totals.
                                    long sensorTime = (((Long) sensorTimer.getClass().getMethod("getTotalTimeLocked", new Class[]{Long.TYPE, Integer.TYPE}).invoke(sensorTimer, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)})).longValue() + 500) / 1000;
                                    int sensorTimerCount = ((Integer) sensorTimer.getClass().getMethod("getCountLocked", new Class[]{Integer.TYPE}).invoke(sensorTimer, new Object[]{Integer.valueOf(which)})).intValue();
                                    if (sensorTime != 0) {
                                        // The item's fields are used under other names: score
                                        // holds the uid, uid holds the timer count, and time holds
                                        // the rounded time.
                                        PowerUsageItem powerUsageItem = new PowerUsageItem();
                                        powerUsageItem.score = uid;
                                        powerUsageItem.time = sensorTime;
                                        powerUsageItem.uid = sensorTimerCount;
                                        String app;
                                        try {
                                            // The name is looked up from the uid.
                                            app = fragment.getActivity().getPackageManager().getNameForUid(uid);
                                            try {
                                                powerUsageItem.packageName = app;
                                            } catch (Exception e5) {
                                            }
                                        } catch (Exception e42) {
                                            // If the lookup throws, app falls back to the current
                                            // packageName and the item keeps no package name.
                                            app = packageName;
                                        }
                                        // Math.abs is applied to each running sum, so a sum that
                                        // comes out at -3 is stored as 3.
                                        stats.totalGroupCount = Math.abs(stats.totalGroupCount + sensorTimerCount);
                                        stats.totalProcessCount = Math.abs(sensorTime + stats.totalProcessCount);
                                        if (which == 0) {
                                            fragment.unpluggedSensorStats.add(powerUsageItem);
                                        } else if (which == 3) {
                                            fragment.chargeSensorStats.add(powerUsageItem);
                                        }
                                        packageName = app;
                                    }
                                }
                            }
                        }
                    } else {
                        sensorStatsArray = (SparseArray) uidStats.getClass().getMethod("getSensorStats").invoke(uidStats);
                        int sensorSize = sensorStatsArray.size();
                        for (int sensorIndex = 0; sensorIndex < sensorSize; sensorIndex++) {
                            currentSensor = sensorStatsArray.valueAt(sensorIndex);
                            sensorStatsArray.keyAt(sensorIndex);
                            line.setLength(0);
                            int sensorHandle = ((Integer) currentSensor.getClass().getMethod("getHandle").invoke(currentSensor)).intValue();
                            sensorTimer = currentSensor.getClass().getMethod("getSensorTime").invoke(currentSensor);
                            if (sensorTimer != null) {
                                long sensorTime = (((Long) sensorTimer.getClass().getMethod("getTotalTimeLocked", new Class[]{Long.TYPE, Integer.TYPE}).invoke(sensorTimer, new Object[]{Long.valueOf(batteryRealtime), Integer.valueOf(which)})).longValue() + 500) / 1000;
                                int sensorTimerCount = ((Integer) sensorTimer.getClass().getMethod("getCountLocked", new Class[]{Integer.TYPE}).invoke(sensorTimer, new Object[]{Integer.valueOf(which)})).intValue();
                                if (sensorTime != 0) {
                                    PowerUsageItem powerUsageItem = new PowerUsageItem();
                                    powerUsageItem.score = uid;
                                    powerUsageItem.time = sensorTime;
                                    powerUsageItem.uid = sensorTimerCount;
                                    try {
                                        // Here a failed lookup leaves packageName as it was and
                                        // the item without a package name.
                                        packageName = fragment.getActivity().getPackageManager().getNameForUid(uid);
                                        powerUsageItem.packageName = packageName;
                                    } catch (Exception e4) {
                                    }
                                    stats.totalGroupCount = Math.abs(stats.totalGroupCount + sensorTimerCount);
                                    stats.totalProcessCount = Math.abs(sensorTime + stats.totalProcessCount);
                                    if (which == 0) {
                                        fragment.unpluggedSensorStats.add(powerUsageItem);
                                    } else if (which == 3) {
                                        fragment.chargeSensorStats.add(powerUsageItem);
                                    }
                                }
                            }
                        }
                    }

                    // Each process gives user time, system time and starts; countExcessivePowers
                    // is read only when which is 0, so with which 3 a process with zero CPU time
                    // is always skipped.
                    processStats = (Map) uidStats.getClass().getMethod("getProcessStats").invoke(uidStats);
                    if (processStats != null && processStats.size() > 0) {
                        for (Map.Entry mapEntry : (Set<Map.Entry>) processStats.entrySet()) {
                            if (cancelled) {
                                return;
                            }
                            this.currentProcess = mapEntry.getValue();
                            packageName = (String) mapEntry.getKey();
                            long userTime = ((Long) this.currentProcess.getClass().getMethod("getUserTime", new Class[]{Integer.TYPE}).invoke(this.currentProcess, new Object[]{Integer.valueOf(which)})).longValue();
                            long systemTime = ((Long) this.currentProcess.getClass().getMethod("getSystemTime", new Class[]{Integer.TYPE}).invoke(this.currentProcess, new Object[]{Integer.valueOf(which)})).longValue();
                            int startTime = ((Integer) this.currentProcess.getClass().getMethod("getStarts", new Class[]{Integer.TYPE}).invoke(this.currentProcess, new Object[]{Integer.valueOf(which)})).intValue();
                            int totalExcessivePowers = 0;
                            if (which == 0) {
                                totalExcessivePowers = ((Integer) this.currentProcess.getClass().getMethod("countExcessivePowers", new Class[0]).invoke(this.currentProcess, new Object[0])).intValue();
                            }
                            if (!(userTime == 0 && systemTime == 0 && totalExcessivePowers == 0)) {
                                line.setLength(0);
                                // CPU time is added before the "com.elravia" filter, so filtered
                                // processes still count in totalCpuTime.
                                stats.totalCpuTime = (stats.totalCpuTime + userTime) + systemTime;
                                if (StringUtils.isEmpty(packageName)) {
                                    packageName = "";
                                }
                                if (!packageName.contains("com.elravia")) {
                                    // The item keeps the map key as its name, the absolute values
                                    // of user time, system time and starts, and the uid.
                                    ProcessCpuInfo processCpuInfo = new ProcessCpuInfo((String) mapEntry.getKey()
                                            , Math.abs(userTime), Math.abs(systemTime)
                                            , Math.abs(startTime), uid);
                                    if (which == 0) {
                                        fragment.unpluggedCpuStats.add(processCpuInfo);
                                    } else if (which == 3) {
                                        fragment.chargeCpuStats.add(processCpuInfo);
                                    }
                                    // Each excessive-power entry is fetched into the
                                    // excessivePower field in turn, so after the loop the field
                                    // holds the last one.
                                    for (int powerIndex = 0; powerIndex < totalExcessivePowers; powerIndex++) {
                                        this.excessivePower = this.currentProcess.getClass().getMethod("getExcessivePower", new Class[]{Integer.TYPE}).invoke(this.currentProcess, new Object[]{Integer.valueOf(powerIndex)});
                                    }
                                }
                            }
                        }
                    }
                    packageStats = (Map) uidStats.getClass().getMethod("getPackageStats").invoke(uidStats);
                    if (packageStats != null && packageStats.size() > 0) {
                        for (Map.Entry entry : (Set<Map.Entry>) packageStats.entrySet()) {
                            if (cancelled) {
                                return;
                            }
                            this.currentProcess = entry.getValue();
                            // Packages with wakeups produce a WakeupsInfo whose count field holds
                            // the uid; totalWakeupCount adds the raw wakeups.
                            int wakeups = ((Integer) currentProcess.getClass().getMethod("getWakeups", new Class[]{Integer.TYPE}).invoke(currentProcess, new Object[]{Integer.valueOf(which)})).intValue();
                            if (wakeups != 0) {
                                WakeupsInfo wakeupItem = new WakeupsInfo();
                                wakeupItem.count = uid;
                                wakeupItem.packageName = (String) entry.getKey();
                                if (StringUtils.isEmpty(wakeupItem.packageName)) {
                                    wakeupItem.packageName = "";
                                }
                                // This continue also skips the package's service stats, which are
                                // read further down in the same iteration.
                                if (wakeupItem.packageName.contains("com.elravia")) {
                                    continue;
                                }
                                wakeupItem.wakeups = wakeups;
                                stats.totalWakeupCount += (long) wakeups;
                                if (which == 0) {
                                    fragment.unpluggedAlarmStats.add(wakeupItem);
                                } else if (which == 3) {
                                    fragment.chargeAlarmStats.add(wakeupItem);
                                }
                            }

                            // Service stats are read for every package, including packages with
                            // zero wakeups.
                            serviceStats = (Map) currentProcess.getClass().getMethod("getServiceStats").invoke(currentProcess);
                            if (serviceStats != null && serviceStats.size() > 0) {
                                for (Map.Entry svStats : (Set<Map.Entry>) serviceStats.entrySet()) {
                                    Object serviceStats3 = svStats.getValue();
                                    long startTime2 = ((Long) serviceStats3.getClass().getMethod("getStartTime", new Class[]{Long.TYPE, Integer.TYPE}).invoke(serviceStats3, new Object[]{Long.valueOf(batteryUptime), Integer.valueOf(which)})).longValue();
                                    int starts = ((Integer) serviceStats3.getClass().getMethod("getStarts", new Class[]{Integer.TYPE}).invoke(serviceStats3, new Object[]{Integer.valueOf(which)})).intValue();
                                    int launches = ((Integer) serviceStats3.getClass().getMethod("getLaunches", new Class[]{Integer.TYPE}).invoke(serviceStats3, new Object[]{Integer.valueOf(which)})).intValue();
                                    // Only services with starts or launches produce an item: name
                                    // is the package key, label the service key, duration holds
                                    // the launches and startTime holds the starts.
                                    if (starts != 0 || launches != 0) {
                                        line.setLength(0);
                                        TimedEventItem startedServiceItem = new TimedEventItem();
                                        startedServiceItem.name = (String) entry.getKey();
                                        startedServiceItem.count = uid;
                                        // Services whose package key equals this app's own package
                                        // name are left out and do not count toward
                                        // totalServiceCount.
                                        if (!fragment.getActivity().getPackageName().equals(startedServiceItem.name)) {
                                            startedServiceItem.label = (String) svStats.getKey();
                                            startedServiceItem.duration = Math.abs(launches);
                                            startedServiceItem.startTime = Math.abs(starts);
                                            stats.totalServiceCount = (stats.totalServiceCount + launches) + starts;
                                            if (which == 0) {
                                                fragment.unpluggedServiceStats.add(startedServiceItem);
                                            } else if (which == 3) {
                                                fragment.chargeServiceStats.add(startedServiceItem);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
            }
            // The summary reaches the fragment only after every uid has been processed; doSort
            // then gets which == 0 as its flag and the selected sort spinner id cast to int.
            if (which == 0) {
                fragment.batteryStats = stats;
            } else if (which == 3) {
                fragment.chargeStats = stats;
            }
            fragment.doSort(which == 0, (int) fragment.sortSpinner.getSelectedItemId());
        } catch (Exception e3) {
            Log.e("BatteryScanFragment", "Exception", e3);
        }
        line.setLength(0);
    }

}
