/*
 * Holds process-wide state and fixed tables as static fields, with no methods. The mutable fields
 * are feature switches, alert latches, counters, thresholds and last readings, and any class can
 * read and overwrite them through the class name. The string fields are keys, shell command lines,
 * web addresses and a sysfs file path. The arrays are a palette of 19 colour literals and eight
 * icon tables of 101 int entries, each indexed 0 through 100. All initial values are set once,
 * when the class is first initialized, and then hold whatever was last written for the rest of the
 * process.
 */
package com.elravia.battery.pro;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so the compiler
 * supplies a public no-argument one, but every member is static and needs no instance. None of the
 * non-final fields is volatile or guarded by a lock. If they are read and written from more than
 * one thread, visibility and ordering depend entirely on coordination outside this class.
 */
public final class BatteryConstants {
    /**
     * This is the first of several "...AlertSent" latches, all starting false. Nothing in this
     * class ever sets one back to false, so a latch that some caller sets stays true until that
     * caller or another one resets it.
     */
    public static boolean chargeAlertSent = false;
    /**
     * There is no initializer, so Java's default gives 0. Readers see 0 until other code assigns
     * it, and 0 here cannot be told apart from a value that was deliberately stored as 0.
     */
    public static int eventUpdateTask;
    /**
     * Starts false, so debug behaviour tied to it stays off until code sets it at runtime. No
     * persisted value is loaded here.
     */
    public static boolean debugEnabled = false;
    /**
     * Starts at 0. Like every int field here, incrementing it past 2147483647 wraps silently to
     * -2147483648 instead of throwing, so long-running counting needs its own bound if the sign
     * matters.
     */
    public static int counter = 0;
    /**
     * This and the next switch start true, so sound and vibration are on by default until code
     * clears them.
     */
    public static boolean soundEnabled = true;
    public static boolean vibrateEnabled = true;
    /**
     * This is only a boolean flag and holds no lock object. Its value reflects real lock state
     * only as far as the code that acquires and releases the lock keeps it in step.
     */
    public static boolean wakeLockHeld = false;
    /**
     * Starts true, together with the display switches further down, so the features they gate
     * begin enabled.
     */
    public static boolean notifyEnabled = true;
    /**
     * This and the next two latches follow the same pattern as chargeAlertSent. Each starts false
     * and is independent of the others, so setting one leaves the rest untouched.
     */
    public static boolean fullAlertSent = false;
    public static boolean lowAlertSent = false;
    public static boolean freeMemoryAlertSent = false;
    /**
     * Starts at 5. It is an ordinary mutable int, so no range is enforced here. Callers that
     * compare it against a 0 to 100 percentage get no protection from negative or larger values.
     */
    public static int warnLevel = 5;
    /**
     * Minutes of screen-off before the custom mode's screen-off mode applies
     * ("CustomModeLockInterval").
     */
    public static int alertLevel = 2;
    /**
     * This temperature latch also starts false and is independent of the other latches.
     */
    public static boolean tempAlertSent = false;
    /**
     * This and the next flag start false. Because they are not final, a single assignment anywhere
     * changes what every later reader in the process sees.
     */
    public static boolean defenseTipShown = false;
    public static boolean helpShown = false;
    /**
     * The four display switches from here down all start true. They are separate booleans with no
     * shared constraint, so any combination of them can be set.
     */
    public static boolean showTempOnIcon = true;
    public static boolean showPercentOnIcon = true;
    public static boolean showChargeStatus = true;
    public static boolean showImportantInfo = true;
    
    /**
     * The key strings from here through helpScreenKey are mutable static Strings. Reassigning one
     * changes the text returned to every later reader. Java string keys compare case-sensitively
     * by content, so "ShowNotification" and "shownotification" would count as different keys.
     */
    public static String showNotificationKey = "ShowNotification";
    public static String powerFullTipKey = "PowerFullTip";
    public static String chargeStatusTipKey = "ChargeStatusTip";
    public static String importantInfoKey = "ImportantInfo";
    /**
     * The text begins with a capital O and holds no digits. The key is the exact string
     * "OnePercent", so code matching it must use the same spelling and case.
     */
    public static String onePercentKey = "OnePercent";
    public static String freeMemoryKey = "FreeMemory";
    public static String fahrenheitTempKey = "FahrenheitTemp";
    public static String defenseTipsKey = "DefenseTips";
    /**
     * The stored text "Poweroff" has a lower-case o, unlike the field name. Anything matching on
     * the literal must use that exact casing.
     */
    public static String powerOffKey = "Poweroff";
    /**
     * This is the last of the first block of keys. The next keys appear after the tip counters and
     * follow the same rules.
     */
    public static String helpScreenKey = "HelpScreen";
    
    /**
     * The three tip counters start at 0 and are independent. Each wraps on int overflow like
     * counter.
     */
    public static int tipCountA = 0;
    public static int tipCountB = 0;
    public static int tipCountC = 0;
    /**
     * Starts false. It is a plain flag with no listener mechanism, so code that cares about it
     * must poll or check it explicitly.
     */
    public static boolean configChanged = false;
    /**
     * Starts at 0. Because 0 is also a valid index into the icon tables below, a reader cannot
     * tell an unset last level from a real reading of zero by value alone.
     */
    public static int lastLevel = 0;
    /**
     * This second block of keys, through notificationTypeKey, behaves like the first block: they
     * are non-final and matched by exact, case-sensitive text.
     */
    public static String animationTypeKey = "AnimationType";
    public static String windowTypeKey = "WindowType";
    public static String contentTypeKey = "ContentType";
    public static String notificationTypeKey = "NotificationType";
    /**
     * Both minimums start at 1 rather than 0. As mutable ints they carry no enforced lower bound,
     * so code relying on them being at least 1 depends on no one assigning a smaller value.
     */
    public static int minLevelA = 1;
    public static int minLevelB = 1;
    /**
     * Despite their fixed-sounding names, these two are not final and can be reassigned. As
     * written, -1 lies outside the 0 to 100 index range of every icon table here, so using noValue
     * as an index throws ArrayIndexOutOfBoundsException. zeroValue, at 0, selects the first entry.
     */
    public static int noValue = -1;
    public static int zeroValue = 0;
    
    /**
     * These three strings are shell command lines. If a shell runs them, the semicolon makes sync
     * run first and the second command run afterwards whatever sync's exit status is. The strings
     * themselves carry no privilege, so whether the second command succeeds depends on how and as
     * whom the shell runs them.
     */
    public static String rebootCommand = "sync;reboot";
    /**
     * This has the same structure as rebootCommand: sync, then the second command. Only the
     * command after the semicolon differs.
     */
    public static String shutdownCommand = "sync;shutdown";
    /**
     * This has the same sync-first structure. The second command carries a -f argument, which the
     * other two commands lack.
     */
    public static String poweroffCommand = "sync;poweroff -f";
    
    /**
     * These address strings are plain data. Nothing in this class validates, opens or checks them,
     * and as non-final fields they can be replaced at runtime.
     */
    public static String xdaForumUrl = "http://forum.xda-developers.com/showthread.php?t=2539568";
    public static String homepageUrl = "http://www.app-vendor.example";
    /**
     * This string and the next both carry this class's own package name, com.elravia.battery.pro,
     * as the id query value. They differ only in scheme and host, so the two stay consistent only
     * if both are edited together when the package name changes.
     */
    public static String marketUrl = "market://details?id=com.elravia.battery.pro";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.elravia.battery.pro";
    
    /**
     * This is an absolute path under the Linux power_supply sysfs class, stored as a plain string.
     * The "1" belongs to the field name only, since no second path field is declared here. Reading
     * the file yields text that a caller must parse, and the file may be absent on a given device.
     */
    public static String chargeCounterPath1 = "/sys/class/power_supply/battery/charge_counter";
    
    /**
     * This is a one-element array, so only index 0 is valid. The reference is final, but the
     * element is not: assigning floatingWindowFlags[0] changes the value for every reader in the
     * process.
     */
    public static final int floatingWindowFlags[] = { 8201 };
    
    /**
     * These two keys pair up as X and Y. Like the other keys, they are matched by exact text.
     */
    public static String floatationXKey = "FloatationX";
    public static String floatationYKey = "FloatationY";
    
    /**
     * There are 19 colours, so the valid indexes are 0 through 18. Each literal starts with 0xff,
     * so read as 0xAARRGGBB the alpha byte is fully opaque. Because the top bit is set, each
     * stored int is negative. For example, 0xff009688 equals 16777216 - 38536 below zero, which is
     * -16738680. Only the array reference is final, so individual entries can still be
     * overwritten.
     */
    public static final int[] chartColors = {
        0xff009688,
        0xff4caf50,
        0xffafb42b,
        0xff03a9f4,
        0xff00bcd4,
        0xff8bc34a,
        0xff673ab7,
        0xff3f51b5,
        0xff2196f3,
        0xfff44336,
        0xffe91e63,
        0xff9c27b0,
        0xfff9a825,
        0xffffc107,
        0xffff9800,
        0xffff5722,
        0xff795548,
        0xff9e9e9e,
        0xff607d8b
        };
    
    /**
     * Starts at 0. Nothing here limits its range, so code switching on it must handle values it
     * does not expect.
     */
    public static int displayMode = 0;
    /**
     * Starts true, in line with the other display switches.
     */
    public static boolean animateEnabled = true;
    
    /**
     * Starts at 8064, a mutable int. Any ratio computed from it must guard against a caller
     * setting it to 0, since integer division by zero throws ArithmeticException.
     */
    public static int maxChargeCounter = 8064;
    /**
     * This and the next two readings start at 0 and hold only what was last assigned. Before the
     * first assignment, a reader sees 0 and cannot tell it from an actual zero reading.
     */
    public static int lastChargeCounter = 0;
    public static int lastVoltage = 0;
    public static int lastTemp = 0;
    
    /**
     * Starts at 15. It is a plain int with no unit or bound enforced here.
     */
    public static int iconSize = 15;
    /**
     * iconVisible starts true while iconForced and iconHidden start false. The three are separate
     * flags with no shared rule, so contradictory combinations such as visible and hidden both
     * true can be stored, and readers decide which wins.
     */
    public static boolean iconVisible = true;
    public static boolean iconForced = false;
    public static boolean iconHidden = false;
    /**
     * This and the next flag start true and are independent of each other.
     */
    public static boolean wifiSleep = true;
    public static boolean mobileSleep = true;

    /**
     * All three scale factors start at 1. Multiplying by 1 leaves a value unchanged, but a caller
     * that divides by one of them fails with ArithmeticException if it is ever set to 0.
     */
    public static int scaleA = 1;
    public static int scaleB = 1;
    public static int scaleC = 1;
    
    /**
     * Starts at 0. When it is used to choose among the icon tables below, 0 is the first choice,
     * and no bound check against the number of tables exists here.
     */
    public static int styleIndex = 0;
    /**
     * Starts false, so the default path does not use custom icons until code sets this.
     */
    public static boolean useCustomIcons = false;
    
    /**
     * This table has 101 entries, and the number at the end of each entry's name equals its index.
     * A percentage from 0 to 100 therefore selects its own icon directly: index 57 holds
     * white_stat_battery_57. Index 101 or any negative index throws
     * ArrayIndexOutOfBoundsException, so callers must clamp levels into 0 to 100 first. As with
     * the other arrays here, final fixes only the reference, not the entries.
     */
    public static final int white_battery_icons[] = {
        R.drawable.white_stat_battery_0,
        R.drawable.white_stat_battery_1,
        R.drawable.white_stat_battery_2,
        R.drawable.white_stat_battery_3,
        R.drawable.white_stat_battery_4,
        R.drawable.white_stat_battery_5,
        R.drawable.white_stat_battery_6,
        R.drawable.white_stat_battery_7,
        R.drawable.white_stat_battery_8,
        R.drawable.white_stat_battery_9,
        R.drawable.white_stat_battery_10,
        R.drawable.white_stat_battery_11,
        R.drawable.white_stat_battery_12,
        R.drawable.white_stat_battery_13,
        R.drawable.white_stat_battery_14,
        R.drawable.white_stat_battery_15,
        R.drawable.white_stat_battery_16,
        R.drawable.white_stat_battery_17,
        R.drawable.white_stat_battery_18,
        R.drawable.white_stat_battery_19,
        R.drawable.white_stat_battery_20,
        R.drawable.white_stat_battery_21,
        R.drawable.white_stat_battery_22,
        R.drawable.white_stat_battery_23,
        R.drawable.white_stat_battery_24,
        R.drawable.white_stat_battery_25,
        R.drawable.white_stat_battery_26,
        R.drawable.white_stat_battery_27,
        R.drawable.white_stat_battery_28,
        R.drawable.white_stat_battery_29,
        R.drawable.white_stat_battery_30,
        R.drawable.white_stat_battery_31,
        R.drawable.white_stat_battery_32,
        R.drawable.white_stat_battery_33,
        R.drawable.white_stat_battery_34,
        R.drawable.white_stat_battery_35,
        R.drawable.white_stat_battery_36,
        R.drawable.white_stat_battery_37,
        R.drawable.white_stat_battery_38,
        R.drawable.white_stat_battery_39,
        R.drawable.white_stat_battery_40,
        R.drawable.white_stat_battery_41,
        R.drawable.white_stat_battery_42,
        R.drawable.white_stat_battery_43,
        R.drawable.white_stat_battery_44,
        R.drawable.white_stat_battery_45,
        R.drawable.white_stat_battery_46,
        R.drawable.white_stat_battery_47,
        R.drawable.white_stat_battery_48,
        R.drawable.white_stat_battery_49,
        R.drawable.white_stat_battery_50,
        R.drawable.white_stat_battery_51,
        R.drawable.white_stat_battery_52,
        R.drawable.white_stat_battery_53,
        R.drawable.white_stat_battery_54,
        R.drawable.white_stat_battery_55,
        R.drawable.white_stat_battery_56,
        R.drawable.white_stat_battery_57,
        R.drawable.white_stat_battery_58,
        R.drawable.white_stat_battery_59,
        R.drawable.white_stat_battery_60,
        R.drawable.white_stat_battery_61,
        R.drawable.white_stat_battery_62,
        R.drawable.white_stat_battery_63,
        R.drawable.white_stat_battery_64,
        R.drawable.white_stat_battery_65,
        R.drawable.white_stat_battery_66,
        R.drawable.white_stat_battery_67,
        R.drawable.white_stat_battery_68,
        R.drawable.white_stat_battery_69,
        R.drawable.white_stat_battery_70,
        R.drawable.white_stat_battery_71,
        R.drawable.white_stat_battery_72,
        R.drawable.white_stat_battery_73,
        R.drawable.white_stat_battery_74,
        R.drawable.white_stat_battery_75,
        R.drawable.white_stat_battery_76,
        R.drawable.white_stat_battery_77,
        R.drawable.white_stat_battery_78,
        R.drawable.white_stat_battery_79,
        R.drawable.white_stat_battery_80,
        R.drawable.white_stat_battery_81,
        R.drawable.white_stat_battery_82,
        R.drawable.white_stat_battery_83,
        R.drawable.white_stat_battery_84,
        R.drawable.white_stat_battery_85,
        R.drawable.white_stat_battery_86,
        R.drawable.white_stat_battery_87,
        R.drawable.white_stat_battery_88,
        R.drawable.white_stat_battery_89,
        R.drawable.white_stat_battery_90,
        R.drawable.white_stat_battery_91,
        R.drawable.white_stat_battery_92,
        R.drawable.white_stat_battery_93,
        R.drawable.white_stat_battery_94,
        R.drawable.white_stat_battery_95,
        R.drawable.white_stat_battery_96,
        R.drawable.white_stat_battery_97,
        R.drawable.white_stat_battery_98,
        R.drawable.white_stat_battery_99,
        R.drawable.white_stat_battery_100
        };
    
    /**
     * This table uses the same 0 to 100 layout as the white table, also with 101 entries. A given
     * level maps to the same index in both, for example 100 to orange_stat_battery_100, so
     * switching tables needs no change to the index math.
     */
    public static final int orange_battery_icons[] = {
        R.drawable.orange_stat_battery_0,
        R.drawable.orange_stat_battery_1,
        R.drawable.orange_stat_battery_2,
        R.drawable.orange_stat_battery_3,
        R.drawable.orange_stat_battery_4,
        R.drawable.orange_stat_battery_5,
        R.drawable.orange_stat_battery_6,
        R.drawable.orange_stat_battery_7,
        R.drawable.orange_stat_battery_8,
        R.drawable.orange_stat_battery_9,
        R.drawable.orange_stat_battery_10,
        R.drawable.orange_stat_battery_11,
        R.drawable.orange_stat_battery_12,
        R.drawable.orange_stat_battery_13,
        R.drawable.orange_stat_battery_14,
        R.drawable.orange_stat_battery_15,
        R.drawable.orange_stat_battery_16,
        R.drawable.orange_stat_battery_17,
        R.drawable.orange_stat_battery_18,
        R.drawable.orange_stat_battery_19,
        R.drawable.orange_stat_battery_20,
        R.drawable.orange_stat_battery_21,
        R.drawable.orange_stat_battery_22,
        R.drawable.orange_stat_battery_23,
        R.drawable.orange_stat_battery_24,
        R.drawable.orange_stat_battery_25,
        R.drawable.orange_stat_battery_26,
        R.drawable.orange_stat_battery_27,
        R.drawable.orange_stat_battery_28,
        R.drawable.orange_stat_battery_29,
        R.drawable.orange_stat_battery_30,
        R.drawable.orange_stat_battery_31,
        R.drawable.orange_stat_battery_32,
        R.drawable.orange_stat_battery_33,
        R.drawable.orange_stat_battery_34,
        R.drawable.orange_stat_battery_35,
        R.drawable.orange_stat_battery_36,
        R.drawable.orange_stat_battery_37,
        R.drawable.orange_stat_battery_38,
        R.drawable.orange_stat_battery_39,
        R.drawable.orange_stat_battery_40,
        R.drawable.orange_stat_battery_41,
        R.drawable.orange_stat_battery_42,
        R.drawable.orange_stat_battery_43,
        R.drawable.orange_stat_battery_44,
        R.drawable.orange_stat_battery_45,
        R.drawable.orange_stat_battery_46,
        R.drawable.orange_stat_battery_47,
        R.drawable.orange_stat_battery_48,
        R.drawable.orange_stat_battery_49,
        R.drawable.orange_stat_battery_50,
        R.drawable.orange_stat_battery_51,
        R.drawable.orange_stat_battery_52,
        R.drawable.orange_stat_battery_53,
        R.drawable.orange_stat_battery_54,
        R.drawable.orange_stat_battery_55,
        R.drawable.orange_stat_battery_56,
        R.drawable.orange_stat_battery_57,
        R.drawable.orange_stat_battery_58,
        R.drawable.orange_stat_battery_59,
        R.drawable.orange_stat_battery_60,
        R.drawable.orange_stat_battery_61,
        R.drawable.orange_stat_battery_62,
        R.drawable.orange_stat_battery_63,
        R.drawable.orange_stat_battery_64,
        R.drawable.orange_stat_battery_65,
        R.drawable.orange_stat_battery_66,
        R.drawable.orange_stat_battery_67,
        R.drawable.orange_stat_battery_68,
        R.drawable.orange_stat_battery_69,
        R.drawable.orange_stat_battery_70,
        R.drawable.orange_stat_battery_71,
        R.drawable.orange_stat_battery_72,
        R.drawable.orange_stat_battery_73,
        R.drawable.orange_stat_battery_74,
        R.drawable.orange_stat_battery_75,
        R.drawable.orange_stat_battery_76,
        R.drawable.orange_stat_battery_77,
        R.drawable.orange_stat_battery_78,
        R.drawable.orange_stat_battery_79,
        R.drawable.orange_stat_battery_80,
        R.drawable.orange_stat_battery_81,
        R.drawable.orange_stat_battery_82,
        R.drawable.orange_stat_battery_83,
        R.drawable.orange_stat_battery_84,
        R.drawable.orange_stat_battery_85,
        R.drawable.orange_stat_battery_86,
        R.drawable.orange_stat_battery_87,
        R.drawable.orange_stat_battery_88,
        R.drawable.orange_stat_battery_89,
        R.drawable.orange_stat_battery_90,
        R.drawable.orange_stat_battery_91,
        R.drawable.orange_stat_battery_92,
        R.drawable.orange_stat_battery_93,
        R.drawable.orange_stat_battery_94,
        R.drawable.orange_stat_battery_95,
        R.drawable.orange_stat_battery_96,
        R.drawable.orange_stat_battery_97,
        R.drawable.orange_stat_battery_98,
        R.drawable.orange_stat_battery_99,
        R.drawable.orange_stat_battery_100
        };
    
    /**
     * This table also has 101 entries in the same layout, with no colour prefix in the names.
     * Index 0 maps to stat_battery_0 and index 100 to stat_battery_100, and anything outside that
     * range throws.
     */
    public static final int stat_battery_icons[] = {
        R.drawable.stat_battery_0,
        R.drawable.stat_battery_1,
        R.drawable.stat_battery_2,
        R.drawable.stat_battery_3,
        R.drawable.stat_battery_4,
        R.drawable.stat_battery_5,
        R.drawable.stat_battery_6,
        R.drawable.stat_battery_7,
        R.drawable.stat_battery_8,
        R.drawable.stat_battery_9,
        R.drawable.stat_battery_10,
        R.drawable.stat_battery_11,
        R.drawable.stat_battery_12,
        R.drawable.stat_battery_13,
        R.drawable.stat_battery_14,
        R.drawable.stat_battery_15,
        R.drawable.stat_battery_16,
        R.drawable.stat_battery_17,
        R.drawable.stat_battery_18,
        R.drawable.stat_battery_19,
        R.drawable.stat_battery_20,
        R.drawable.stat_battery_21,
        R.drawable.stat_battery_22,
        R.drawable.stat_battery_23,
        R.drawable.stat_battery_24,
        R.drawable.stat_battery_25,
        R.drawable.stat_battery_26,
        R.drawable.stat_battery_27,
        R.drawable.stat_battery_28,
        R.drawable.stat_battery_29,
        R.drawable.stat_battery_30,
        R.drawable.stat_battery_31,
        R.drawable.stat_battery_32,
        R.drawable.stat_battery_33,
        R.drawable.stat_battery_34,
        R.drawable.stat_battery_35,
        R.drawable.stat_battery_36,
        R.drawable.stat_battery_37,
        R.drawable.stat_battery_38,
        R.drawable.stat_battery_39,
        R.drawable.stat_battery_40,
        R.drawable.stat_battery_41,
        R.drawable.stat_battery_42,
        R.drawable.stat_battery_43,
        R.drawable.stat_battery_44,
        R.drawable.stat_battery_45,
        R.drawable.stat_battery_46,
        R.drawable.stat_battery_47,
        R.drawable.stat_battery_48,
        R.drawable.stat_battery_49,
        R.drawable.stat_battery_50,
        R.drawable.stat_battery_51,
        R.drawable.stat_battery_52,
        R.drawable.stat_battery_53,
        R.drawable.stat_battery_54,
        R.drawable.stat_battery_55,
        R.drawable.stat_battery_56,
        R.drawable.stat_battery_57,
        R.drawable.stat_battery_58,
        R.drawable.stat_battery_59,
        R.drawable.stat_battery_60,
        R.drawable.stat_battery_61,
        R.drawable.stat_battery_62,
        R.drawable.stat_battery_63,
        R.drawable.stat_battery_64,
        R.drawable.stat_battery_65,
        R.drawable.stat_battery_66,
        R.drawable.stat_battery_67,
        R.drawable.stat_battery_68,
        R.drawable.stat_battery_69,
        R.drawable.stat_battery_70,
        R.drawable.stat_battery_71,
        R.drawable.stat_battery_72,
        R.drawable.stat_battery_73,
        R.drawable.stat_battery_74,
        R.drawable.stat_battery_75,
        R.drawable.stat_battery_76,
        R.drawable.stat_battery_77,
        R.drawable.stat_battery_78,
        R.drawable.stat_battery_79,
        R.drawable.stat_battery_80,
        R.drawable.stat_battery_81,
        R.drawable.stat_battery_82,
        R.drawable.stat_battery_83,
        R.drawable.stat_battery_84,
        R.drawable.stat_battery_85,
        R.drawable.stat_battery_86,
        R.drawable.stat_battery_87,
        R.drawable.stat_battery_88,
        R.drawable.stat_battery_89,
        R.drawable.stat_battery_90,
        R.drawable.stat_battery_91,
        R.drawable.stat_battery_92,
        R.drawable.stat_battery_93,
        R.drawable.stat_battery_94,
        R.drawable.stat_battery_95,
        R.drawable.stat_battery_96,
        R.drawable.stat_battery_97,
        R.drawable.stat_battery_98,
        R.drawable.stat_battery_99,
        R.drawable.stat_battery_100
        };  
    
    /**
     * This table has 101 entries with the w_ prefix. Index n again holds the entry ending in _n,
     * so a level of 42 selects w_battery_digit_42. Its length matches the other tables, so the
     * same clamped index is valid here too.
     */
    public static final int battery_digit_icons[] = {
        R.drawable.w_battery_digit_0,
        R.drawable.w_battery_digit_1,
        R.drawable.w_battery_digit_2,
        R.drawable.w_battery_digit_3,
        R.drawable.w_battery_digit_4,
        R.drawable.w_battery_digit_5,
        R.drawable.w_battery_digit_6,
        R.drawable.w_battery_digit_7,
        R.drawable.w_battery_digit_8,
        R.drawable.w_battery_digit_9,
        R.drawable.w_battery_digit_10,
        R.drawable.w_battery_digit_11,
        R.drawable.w_battery_digit_12,
        R.drawable.w_battery_digit_13,
        R.drawable.w_battery_digit_14,
        R.drawable.w_battery_digit_15,
        R.drawable.w_battery_digit_16,
        R.drawable.w_battery_digit_17,
        R.drawable.w_battery_digit_18,
        R.drawable.w_battery_digit_19,
        R.drawable.w_battery_digit_20,
        R.drawable.w_battery_digit_21,
        R.drawable.w_battery_digit_22,
        R.drawable.w_battery_digit_23,
        R.drawable.w_battery_digit_24,
        R.drawable.w_battery_digit_25,
        R.drawable.w_battery_digit_26,
        R.drawable.w_battery_digit_27,
        R.drawable.w_battery_digit_28,
        R.drawable.w_battery_digit_29,
        R.drawable.w_battery_digit_30,
        R.drawable.w_battery_digit_31,
        R.drawable.w_battery_digit_32,
        R.drawable.w_battery_digit_33,
        R.drawable.w_battery_digit_34,
        R.drawable.w_battery_digit_35,
        R.drawable.w_battery_digit_36,
        R.drawable.w_battery_digit_37,
        R.drawable.w_battery_digit_38,
        R.drawable.w_battery_digit_39,
        R.drawable.w_battery_digit_40,
        R.drawable.w_battery_digit_41,
        R.drawable.w_battery_digit_42,
        R.drawable.w_battery_digit_43,
        R.drawable.w_battery_digit_44,
        R.drawable.w_battery_digit_45,
        R.drawable.w_battery_digit_46,
        R.drawable.w_battery_digit_47,
        R.drawable.w_battery_digit_48,
        R.drawable.w_battery_digit_49,
        R.drawable.w_battery_digit_50,
        R.drawable.w_battery_digit_51,
        R.drawable.w_battery_digit_52,
        R.drawable.w_battery_digit_53,
        R.drawable.w_battery_digit_54,
        R.drawable.w_battery_digit_55,
        R.drawable.w_battery_digit_56,
        R.drawable.w_battery_digit_57,
        R.drawable.w_battery_digit_58,
        R.drawable.w_battery_digit_59,
        R.drawable.w_battery_digit_60,
        R.drawable.w_battery_digit_61,
        R.drawable.w_battery_digit_62,
        R.drawable.w_battery_digit_63,
        R.drawable.w_battery_digit_64,
        R.drawable.w_battery_digit_65,
        R.drawable.w_battery_digit_66,
        R.drawable.w_battery_digit_67,
        R.drawable.w_battery_digit_68,
        R.drawable.w_battery_digit_69,
        R.drawable.w_battery_digit_70,
        R.drawable.w_battery_digit_71,
        R.drawable.w_battery_digit_72,
        R.drawable.w_battery_digit_73,
        R.drawable.w_battery_digit_74,
        R.drawable.w_battery_digit_75,
        R.drawable.w_battery_digit_76,
        R.drawable.w_battery_digit_77,
        R.drawable.w_battery_digit_78,
        R.drawable.w_battery_digit_79,
        R.drawable.w_battery_digit_80,
        R.drawable.w_battery_digit_81,
        R.drawable.w_battery_digit_82,
        R.drawable.w_battery_digit_83,
        R.drawable.w_battery_digit_84,
        R.drawable.w_battery_digit_85,
        R.drawable.w_battery_digit_86,
        R.drawable.w_battery_digit_87,
        R.drawable.w_battery_digit_88,
        R.drawable.w_battery_digit_89,
        R.drawable.w_battery_digit_90,
        R.drawable.w_battery_digit_91,
        R.drawable.w_battery_digit_92,
        R.drawable.w_battery_digit_93,
        R.drawable.w_battery_digit_94,
        R.drawable.w_battery_digit_95,
        R.drawable.w_battery_digit_96,
        R.drawable.w_battery_digit_97,
        R.drawable.w_battery_digit_98,
        R.drawable.w_battery_digit_99,
        R.drawable.w_battery_digit_100
        };
    
    /**
     * This green table also has 101 entries indexed 0 to 100. Its names contain "stat", unlike the
     * green table at the end of the class, so the two are distinct arrays even though both are
     * green. Choosing between them must go by the field, not the colour.
     */
    public static final int green_stat_battery_icons[] = {
        R.drawable.green_stat_battery_0,
        R.drawable.green_stat_battery_1,
        R.drawable.green_stat_battery_2,
        R.drawable.green_stat_battery_3,
        R.drawable.green_stat_battery_4,
        R.drawable.green_stat_battery_5,
        R.drawable.green_stat_battery_6,
        R.drawable.green_stat_battery_7,
        R.drawable.green_stat_battery_8,
        R.drawable.green_stat_battery_9,
        R.drawable.green_stat_battery_10,
        R.drawable.green_stat_battery_11,
        R.drawable.green_stat_battery_12,
        R.drawable.green_stat_battery_13,
        R.drawable.green_stat_battery_14,
        R.drawable.green_stat_battery_15,
        R.drawable.green_stat_battery_16,
        R.drawable.green_stat_battery_17,
        R.drawable.green_stat_battery_18,
        R.drawable.green_stat_battery_19,
        R.drawable.green_stat_battery_20,
        R.drawable.green_stat_battery_21,
        R.drawable.green_stat_battery_22,
        R.drawable.green_stat_battery_23,
        R.drawable.green_stat_battery_24,
        R.drawable.green_stat_battery_25,
        R.drawable.green_stat_battery_26,
        R.drawable.green_stat_battery_27,
        R.drawable.green_stat_battery_28,
        R.drawable.green_stat_battery_29,
        R.drawable.green_stat_battery_30,
        R.drawable.green_stat_battery_31,
        R.drawable.green_stat_battery_32,
        R.drawable.green_stat_battery_33,
        R.drawable.green_stat_battery_34,
        R.drawable.green_stat_battery_35,
        R.drawable.green_stat_battery_36,
        R.drawable.green_stat_battery_37,
        R.drawable.green_stat_battery_38,
        R.drawable.green_stat_battery_39,
        R.drawable.green_stat_battery_40,
        R.drawable.green_stat_battery_41,
        R.drawable.green_stat_battery_42,
        R.drawable.green_stat_battery_43,
        R.drawable.green_stat_battery_44,
        R.drawable.green_stat_battery_45,
        R.drawable.green_stat_battery_46,
        R.drawable.green_stat_battery_47,
        R.drawable.green_stat_battery_48,
        R.drawable.green_stat_battery_49,
        R.drawable.green_stat_battery_50,
        R.drawable.green_stat_battery_51,
        R.drawable.green_stat_battery_52,
        R.drawable.green_stat_battery_53,
        R.drawable.green_stat_battery_54,
        R.drawable.green_stat_battery_55,
        R.drawable.green_stat_battery_56,
        R.drawable.green_stat_battery_57,
        R.drawable.green_stat_battery_58,
        R.drawable.green_stat_battery_59,
        R.drawable.green_stat_battery_60,
        R.drawable.green_stat_battery_61,
        R.drawable.green_stat_battery_62,
        R.drawable.green_stat_battery_63,
        R.drawable.green_stat_battery_64,
        R.drawable.green_stat_battery_65,
        R.drawable.green_stat_battery_66,
        R.drawable.green_stat_battery_67,
        R.drawable.green_stat_battery_68,
        R.drawable.green_stat_battery_69,
        R.drawable.green_stat_battery_70,
        R.drawable.green_stat_battery_71,
        R.drawable.green_stat_battery_72,
        R.drawable.green_stat_battery_73,
        R.drawable.green_stat_battery_74,
        R.drawable.green_stat_battery_75,
        R.drawable.green_stat_battery_76,
        R.drawable.green_stat_battery_77,
        R.drawable.green_stat_battery_78,
        R.drawable.green_stat_battery_79,
        R.drawable.green_stat_battery_80,
        R.drawable.green_stat_battery_81,
        R.drawable.green_stat_battery_82,
        R.drawable.green_stat_battery_83,
        R.drawable.green_stat_battery_84,
        R.drawable.green_stat_battery_85,
        R.drawable.green_stat_battery_86,
        R.drawable.green_stat_battery_87,
        R.drawable.green_stat_battery_88,
        R.drawable.green_stat_battery_89,
        R.drawable.green_stat_battery_90,
        R.drawable.green_stat_battery_91,
        R.drawable.green_stat_battery_92,
        R.drawable.green_stat_battery_93,
        R.drawable.green_stat_battery_94,
        R.drawable.green_stat_battery_95,
        R.drawable.green_stat_battery_96,
        R.drawable.green_stat_battery_97,
        R.drawable.green_stat_battery_98,
        R.drawable.green_stat_battery_99,
        R.drawable.green_stat_battery_100
        };
    
    /**
     * This table has 101 entries in the same direct layout. Its names end in battery_status_n
     * rather than stat_battery_n, but index n still holds suffix n, from 0 through 100.
     */
    public static final int blue_battery_status_icons[] = {
        R.drawable.blue_battery_status_0,
        R.drawable.blue_battery_status_1,
        R.drawable.blue_battery_status_2,
        R.drawable.blue_battery_status_3,
        R.drawable.blue_battery_status_4,
        R.drawable.blue_battery_status_5,
        R.drawable.blue_battery_status_6,
        R.drawable.blue_battery_status_7,
        R.drawable.blue_battery_status_8,
        R.drawable.blue_battery_status_9,
        R.drawable.blue_battery_status_10,
        R.drawable.blue_battery_status_11,
        R.drawable.blue_battery_status_12,
        R.drawable.blue_battery_status_13,
        R.drawable.blue_battery_status_14,
        R.drawable.blue_battery_status_15,
        R.drawable.blue_battery_status_16,
        R.drawable.blue_battery_status_17,
        R.drawable.blue_battery_status_18,
        R.drawable.blue_battery_status_19,
        R.drawable.blue_battery_status_20,
        R.drawable.blue_battery_status_21,
        R.drawable.blue_battery_status_22,
        R.drawable.blue_battery_status_23,
        R.drawable.blue_battery_status_24,
        R.drawable.blue_battery_status_25,
        R.drawable.blue_battery_status_26,
        R.drawable.blue_battery_status_27,
        R.drawable.blue_battery_status_28,
        R.drawable.blue_battery_status_29,
        R.drawable.blue_battery_status_30,
        R.drawable.blue_battery_status_31,
        R.drawable.blue_battery_status_32,
        R.drawable.blue_battery_status_33,
        R.drawable.blue_battery_status_34,
        R.drawable.blue_battery_status_35,
        R.drawable.blue_battery_status_36,
        R.drawable.blue_battery_status_37,
        R.drawable.blue_battery_status_38,
        R.drawable.blue_battery_status_39,
        R.drawable.blue_battery_status_40,
        R.drawable.blue_battery_status_41,
        R.drawable.blue_battery_status_42,
        R.drawable.blue_battery_status_43,
        R.drawable.blue_battery_status_44,
        R.drawable.blue_battery_status_45,
        R.drawable.blue_battery_status_46,
        R.drawable.blue_battery_status_47,
        R.drawable.blue_battery_status_48,
        R.drawable.blue_battery_status_49,
        R.drawable.blue_battery_status_50,
        R.drawable.blue_battery_status_51,
        R.drawable.blue_battery_status_52,
        R.drawable.blue_battery_status_53,
        R.drawable.blue_battery_status_54,
        R.drawable.blue_battery_status_55,
        R.drawable.blue_battery_status_56,
        R.drawable.blue_battery_status_57,
        R.drawable.blue_battery_status_58,
        R.drawable.blue_battery_status_59,
        R.drawable.blue_battery_status_60,
        R.drawable.blue_battery_status_61,
        R.drawable.blue_battery_status_62,
        R.drawable.blue_battery_status_63,
        R.drawable.blue_battery_status_64,
        R.drawable.blue_battery_status_65,
        R.drawable.blue_battery_status_66,
        R.drawable.blue_battery_status_67,
        R.drawable.blue_battery_status_68,
        R.drawable.blue_battery_status_69,
        R.drawable.blue_battery_status_70,
        R.drawable.blue_battery_status_71,
        R.drawable.blue_battery_status_72,
        R.drawable.blue_battery_status_73,
        R.drawable.blue_battery_status_74,
        R.drawable.blue_battery_status_75,
        R.drawable.blue_battery_status_76,
        R.drawable.blue_battery_status_77,
        R.drawable.blue_battery_status_78,
        R.drawable.blue_battery_status_79,
        R.drawable.blue_battery_status_80,
        R.drawable.blue_battery_status_81,
        R.drawable.blue_battery_status_82,
        R.drawable.blue_battery_status_83,
        R.drawable.blue_battery_status_84,
        R.drawable.blue_battery_status_85,
        R.drawable.blue_battery_status_86,
        R.drawable.blue_battery_status_87,
        R.drawable.blue_battery_status_88,
        R.drawable.blue_battery_status_89,
        R.drawable.blue_battery_status_90,
        R.drawable.blue_battery_status_91,
        R.drawable.blue_battery_status_92,
        R.drawable.blue_battery_status_93,
        R.drawable.blue_battery_status_94,
        R.drawable.blue_battery_status_95,
        R.drawable.blue_battery_status_96,
        R.drawable.blue_battery_status_97,
        R.drawable.blue_battery_status_98,
        R.drawable.blue_battery_status_99,
        R.drawable.blue_battery_status_100
        };
    
    /**
     * This is another 101-entry table with suffixes 0 through 100 matching their indexes. An index
     * valid for any other table here is valid for this one, and 101 throws just as it does
     * elsewhere.
     */
    public static final int hello_kitty_digit_icons[] = {
        R.drawable.hello_kitty_digit_0,
        R.drawable.hello_kitty_digit_1,
        R.drawable.hello_kitty_digit_2,
        R.drawable.hello_kitty_digit_3,
        R.drawable.hello_kitty_digit_4,
        R.drawable.hello_kitty_digit_5,
        R.drawable.hello_kitty_digit_6,
        R.drawable.hello_kitty_digit_7,
        R.drawable.hello_kitty_digit_8,
        R.drawable.hello_kitty_digit_9,
        R.drawable.hello_kitty_digit_10,
        R.drawable.hello_kitty_digit_11,
        R.drawable.hello_kitty_digit_12,
        R.drawable.hello_kitty_digit_13,
        R.drawable.hello_kitty_digit_14,
        R.drawable.hello_kitty_digit_15,
        R.drawable.hello_kitty_digit_16,
        R.drawable.hello_kitty_digit_17,
        R.drawable.hello_kitty_digit_18,
        R.drawable.hello_kitty_digit_19,
        R.drawable.hello_kitty_digit_20,
        R.drawable.hello_kitty_digit_21,
        R.drawable.hello_kitty_digit_22,
        R.drawable.hello_kitty_digit_23,
        R.drawable.hello_kitty_digit_24,
        R.drawable.hello_kitty_digit_25,
        R.drawable.hello_kitty_digit_26,
        R.drawable.hello_kitty_digit_27,
        R.drawable.hello_kitty_digit_28,
        R.drawable.hello_kitty_digit_29,
        R.drawable.hello_kitty_digit_30,
        R.drawable.hello_kitty_digit_31,
        R.drawable.hello_kitty_digit_32,
        R.drawable.hello_kitty_digit_33,
        R.drawable.hello_kitty_digit_34,
        R.drawable.hello_kitty_digit_35,
        R.drawable.hello_kitty_digit_36,
        R.drawable.hello_kitty_digit_37,
        R.drawable.hello_kitty_digit_38,
        R.drawable.hello_kitty_digit_39,
        R.drawable.hello_kitty_digit_40,
        R.drawable.hello_kitty_digit_41,
        R.drawable.hello_kitty_digit_42,
        R.drawable.hello_kitty_digit_43,
        R.drawable.hello_kitty_digit_44,
        R.drawable.hello_kitty_digit_45,
        R.drawable.hello_kitty_digit_46,
        R.drawable.hello_kitty_digit_47,
        R.drawable.hello_kitty_digit_48,
        R.drawable.hello_kitty_digit_49,
        R.drawable.hello_kitty_digit_50,
        R.drawable.hello_kitty_digit_51,
        R.drawable.hello_kitty_digit_52,
        R.drawable.hello_kitty_digit_53,
        R.drawable.hello_kitty_digit_54,
        R.drawable.hello_kitty_digit_55,
        R.drawable.hello_kitty_digit_56,
        R.drawable.hello_kitty_digit_57,
        R.drawable.hello_kitty_digit_58,
        R.drawable.hello_kitty_digit_59,
        R.drawable.hello_kitty_digit_60,
        R.drawable.hello_kitty_digit_61,
        R.drawable.hello_kitty_digit_62,
        R.drawable.hello_kitty_digit_63,
        R.drawable.hello_kitty_digit_64,
        R.drawable.hello_kitty_digit_65,
        R.drawable.hello_kitty_digit_66,
        R.drawable.hello_kitty_digit_67,
        R.drawable.hello_kitty_digit_68,
        R.drawable.hello_kitty_digit_69,
        R.drawable.hello_kitty_digit_70,
        R.drawable.hello_kitty_digit_71,
        R.drawable.hello_kitty_digit_72,
        R.drawable.hello_kitty_digit_73,
        R.drawable.hello_kitty_digit_74,
        R.drawable.hello_kitty_digit_75,
        R.drawable.hello_kitty_digit_76,
        R.drawable.hello_kitty_digit_77,
        R.drawable.hello_kitty_digit_78,
        R.drawable.hello_kitty_digit_79,
        R.drawable.hello_kitty_digit_80,
        R.drawable.hello_kitty_digit_81,
        R.drawable.hello_kitty_digit_82,
        R.drawable.hello_kitty_digit_83,
        R.drawable.hello_kitty_digit_84,
        R.drawable.hello_kitty_digit_85,
        R.drawable.hello_kitty_digit_86,
        R.drawable.hello_kitty_digit_87,
        R.drawable.hello_kitty_digit_88,
        R.drawable.hello_kitty_digit_89,
        R.drawable.hello_kitty_digit_90,
        R.drawable.hello_kitty_digit_91,
        R.drawable.hello_kitty_digit_92,
        R.drawable.hello_kitty_digit_93,
        R.drawable.hello_kitty_digit_94,
        R.drawable.hello_kitty_digit_95,
        R.drawable.hello_kitty_digit_96,
        R.drawable.hello_kitty_digit_97,
        R.drawable.hello_kitty_digit_98,
        R.drawable.hello_kitty_digit_99,
        R.drawable.hello_kitty_digit_100
        };
    
    /**
     * This final table has 101 entries, from green_battery_0 through green_battery_100. All eight
     * tables in this class share this length and ordering, so one clamped level from 0 to 100
     * indexes any of them without further adjustment.
     */
    public static final int green_battery_icons[] = {
        R.drawable.green_battery_0,
        R.drawable.green_battery_1,
        R.drawable.green_battery_2,
        R.drawable.green_battery_3,
        R.drawable.green_battery_4,
        R.drawable.green_battery_5,
        R.drawable.green_battery_6,
        R.drawable.green_battery_7,
        R.drawable.green_battery_8,
        R.drawable.green_battery_9,
        R.drawable.green_battery_10,
        R.drawable.green_battery_11,
        R.drawable.green_battery_12,
        R.drawable.green_battery_13,
        R.drawable.green_battery_14,
        R.drawable.green_battery_15,
        R.drawable.green_battery_16,
        R.drawable.green_battery_17,
        R.drawable.green_battery_18,
        R.drawable.green_battery_19,
        R.drawable.green_battery_20,
        R.drawable.green_battery_21,
        R.drawable.green_battery_22,
        R.drawable.green_battery_23,
        R.drawable.green_battery_24,
        R.drawable.green_battery_25,
        R.drawable.green_battery_26,
        R.drawable.green_battery_27,
        R.drawable.green_battery_28,
        R.drawable.green_battery_29,
        R.drawable.green_battery_30,
        R.drawable.green_battery_31,
        R.drawable.green_battery_32,
        R.drawable.green_battery_33,
        R.drawable.green_battery_34,
        R.drawable.green_battery_35,
        R.drawable.green_battery_36,
        R.drawable.green_battery_37,
        R.drawable.green_battery_38,
        R.drawable.green_battery_39,
        R.drawable.green_battery_40,
        R.drawable.green_battery_41,
        R.drawable.green_battery_42,
        R.drawable.green_battery_43,
        R.drawable.green_battery_44,
        R.drawable.green_battery_45,
        R.drawable.green_battery_46,
        R.drawable.green_battery_47,
        R.drawable.green_battery_48,
        R.drawable.green_battery_49,
        R.drawable.green_battery_50,
        R.drawable.green_battery_51,
        R.drawable.green_battery_52,
        R.drawable.green_battery_53,
        R.drawable.green_battery_54,
        R.drawable.green_battery_55,
        R.drawable.green_battery_56,
        R.drawable.green_battery_57,
        R.drawable.green_battery_58,
        R.drawable.green_battery_59,
        R.drawable.green_battery_60,
        R.drawable.green_battery_61,
        R.drawable.green_battery_62,
        R.drawable.green_battery_63,
        R.drawable.green_battery_64,
        R.drawable.green_battery_65,
        R.drawable.green_battery_66,
        R.drawable.green_battery_67,
        R.drawable.green_battery_68,
        R.drawable.green_battery_69,
        R.drawable.green_battery_70,
        R.drawable.green_battery_71,
        R.drawable.green_battery_72,
        R.drawable.green_battery_73,
        R.drawable.green_battery_74,
        R.drawable.green_battery_75,
        R.drawable.green_battery_76,
        R.drawable.green_battery_77,
        R.drawable.green_battery_78,
        R.drawable.green_battery_79,
        R.drawable.green_battery_80,
        R.drawable.green_battery_81,
        R.drawable.green_battery_82,
        R.drawable.green_battery_83,
        R.drawable.green_battery_84,
        R.drawable.green_battery_85,
        R.drawable.green_battery_86,
        R.drawable.green_battery_87,
        R.drawable.green_battery_88,
        R.drawable.green_battery_89,
        R.drawable.green_battery_90,
        R.drawable.green_battery_91,
        R.drawable.green_battery_92,
        R.drawable.green_battery_93,
        R.drawable.green_battery_94,
        R.drawable.green_battery_95,
        R.drawable.green_battery_96,
        R.drawable.green_battery_97,
        R.drawable.green_battery_98,
        R.drawable.green_battery_99,
        R.drawable.green_battery_100
        };
}
