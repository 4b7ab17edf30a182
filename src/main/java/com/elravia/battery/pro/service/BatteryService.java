/*
 * Runs as a long-lived Android service that keeps a small draggable battery badge floating over
 * other apps, an expandable panel dialog with battery, CPU, memory and quick-setting rows, and an
 * ongoing notification whose icon follows the battery level. onCreate copies preferences into
 * BatteryConstants statics, picks the active mode and fills modeManager with tweak steps, builds
 * the notification and the floating views, and registers a broadcast receiver. Mode id 6 chooses
 * between two saved modes, either by a daily time window enforced with two alarms or by screen
 * state. Queued StatusItem steps are taken one per onStateChanged or onDone call, and the last
 * step dismisses the loading dialog and broadcasts the mode change. Periodic work is posted as
 * Runnables on the single handler, and notification refreshes go through a one-thread executor.
 */
package com.elravia.battery.pro.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.common.analytics.Analytics;
import com.common.report.ActivityReporter;
import com.common.report.UpdateListener;
import com.common.util.BatteryPhoneShareHelper;
import com.common.util.CpuLoadCalculator;
import com.common.util.DateUtils;
import com.common.util.DeviceUtils;
import com.common.util.RootChecker;
import com.common.util.StringUtils;
import com.elravia.base.ui.CircleFlowIndicator;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.HorizontalPager;
import com.elravia.base.ui.HorizontalPager.OnScreenSwitchListener;
import com.elravia.battery.adapter.ItemGroup;
import com.elravia.battery.control.CallbackHolder;
import com.elravia.battery.control.ControlHolder;
import com.elravia.battery.control.ControlManager;
import com.elravia.battery.control.CpuFreqManager;
import com.elravia.battery.control.ItemQueue;
import com.elravia.battery.control.LifoBlockingDeque;
import com.elravia.battery.control.MemoryController;
import com.elravia.battery.control.NamedThreadFactory;
import com.elravia.battery.control.StateListener;
import com.elravia.battery.control.StatusItem;
import com.elravia.battery.control.TweakManager;
import com.elravia.battery.control.Updatable;
import com.elravia.battery.database.BatteryDatabaseManager;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.format.TrafficStatsReader;
import com.elravia.battery.format.WirelessNotifier;
import com.elravia.battery.item.BatteryMode;
import com.elravia.battery.item.ModePrefs;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.item.ModeItemComparator;
import com.elravia.battery.item.ModeItemFactory;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.modes.AirplaneMode;
import com.elravia.battery.modes.BluetoothMode;
import com.elravia.battery.modes.BrightnessMode;
import com.elravia.battery.modes.MobileDataMode;
import com.elravia.battery.modes.WifiMode;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.BatteryOptimizeActivity;
import com.elravia.battery.pro.gui.QuickCustomizeActivity;
import com.elravia.battery.pro.gui.SystemSettingsActivity;
import com.elravia.battery.pro.gui.dialog.DialogListener;
import com.elravia.battery.pro.gui.dialog.EngineLoadingDialog;
import com.elravia.battery.pro.gui.dialog.KeyListener;
import com.elravia.battery.pro.gui.dialog.ReminderDialog;
import com.elravia.battery.pro.gui.dialog.SafeCleanLoadingDialog;
import com.elravia.battery.pro.gui.dialog.SuperAppDialog;
import com.elravia.battery.pro.gui.dialog.TouchDismissDialog;
import com.elravia.battery.slider.RowHolder;
import com.elravia.battery.slider.SettingRow;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements the listener interfaces itself so that it can pass itself as the click, touch,
 * page-switch, update-result, state, dialog and key listener; run() applies the pending screen
 * brightness.
 */
public class BatteryService extends Service implements OnClickListener,
		OnTouchListener, UpdateListener, OnScreenSwitchListener, Updatable,
		StateListener, DialogListener, KeyListener, Runnable {
	/**
	 * Static layout parameters for the badge window, shared by every place that adds or moves it.
	 * Gravity RIGHT|TOP makes x an offset from the right edge of the screen and y an offset from
	 * the top.
	 */
	public static WindowManager.LayoutParams floatationLayoutParams = new WindowManager.LayoutParams();
	/**
	 * Divisor for raw battery readings: level = raw * 100 / batteryCapacity, so with 100 a raw
	 * reading of 57 gives 57.
	 */
	static int batteryCapacity = 100;
	/**
	 * Parameter types used to find Service.startForeground(int, Notification) and
	 * stopForeground(boolean) by reflection in onCreate.
	 */
	private static final Class[] startForegroundParamTypes = new Class[] {
			Integer.TYPE, Notification.class };
	private static final Class[] stopForegroundParamTypes = new Class[] { Boolean.TYPE };

	/**
	 * Queue of StatusItem steps filled by TweakManager.applyTweaks and cleanMemory; onStateChanged
	 * and onDone each take one item, and an empty queue ends the run.
	 */
	private ItemQueue modeManager = new ItemQueue();
	TextView timeText;
	RowHolder rowManager;
	Notification notification;
	private NotificationManager notificationManager;
	PendingIntent contentIntent;
	/**
	 * Badge height and width start in dp and are multiplied by the display density in onCreate; at
	 * density 2.0 they become 80 and 110 pixels.
	 */
	private int floatationHeight = 40;
	private int floatationWidth = 55;
	LinearLayout modeLayout;
	WindowManager windowManager;
	private int screenWidth = 0;
	private int screenHeight = 0;
	TelephonyManager telephonyManager;
	private TextView statusText;
	private TextView healthText;
	TextView temperatureText;
	Dialog dialog;
	private SafeCleanLoadingDialog progressDialog;
	ActivityManager activityManager;
	private LinearLayout cpuLabelLayout;
	ImageView rocketImage;
	/**
	 * Available memory in bytes from the last reading; -1 means there has been none yet, so
	 * updateMemoryInfo does not report a release on its first run.
	 */
	private long lastMemoryUsed = -1;
	/**
	 * Set when a user-started clean goes through the queued path, so that onDone later calls
	 * updateMemoryInfo(true) and reports the freed memory.
	 */
	private boolean pendingMemoryCheck = false;
	TouchDismissDialog floatationDialog;
	private CircleFlowIndicator flowIndicator;
	int modeId;
	LayoutInflater layoutInflater;

	BatteryMode currentModeSettings;

	private BatteryMode switchModeSettings;
	private TextView ramText;
	private TextView voltageText;
	TextView levelText;
	private ImageView closeImage;

	/**
	 * Parallel to modeValues: the layout at index i is tagged with modeValues[i], so the first
	 * layout carries mode 1 and the last carries mode 6.
	 */
	int[] modeLayoutIds = new int[] { R.id.aimodeLinearLayout,
			R.id.powersaveModeLinearLayout, R.id.gamemodeLinearLayout,
			R.id.dailymodeLinearLayout, R.id.standbyModeLinearLayout,
			R.id.customModeLinearLayout };

	private int[] modeValues = new int[] { 1, 2, 3, 4, 5, 6 };

	List runningTasks;
	ActivityManager.RunningTaskInfo runningTaskInfo;
	String currentPackage;

	/**
	 * Counters from the previous /proc/stat read; showCpuUsage subtracts them from the new read,
	 * so the first call measures from zero.
	 */
	long lastCpuUser;
	long lastCpuSystem;
	long lastCpuIowait;
	long lastCpuIrq;
	long lastCpuSoftIrq;
	long lastCpuIdle;

	/**
	 * Per-field differences between the last two /proc/stat reads, kept by showCpuUsage.
	 */
	int cpuUserDelta;
	int cpuSystemDelta;
	int cpuIowaitDelta;
	int cpuIrqDelta;
	int cpuSoftIrqDelta;
	int cpuIdleDelta;
	float cpuUsagePercent;
	View floatationContentView;
	private TextView phoneTypeText;

	/**
	 * Package names of all activities that answer the HOME intent, stored as both key and value.
	 */
	Map homePackages = new HashMap();

	private float density = 0f;
	private float scaledDensity = 0f;
	/**
	 * Badge position in dp as saved in preferences; onCreate converts it to pixels and onDestroy
	 * and saveWindowPosition convert back. Defaults are 0 and 92.
	 */
	private int savedX = 0;
	private int savedY = 92;
	private ActivityReporter eventUpdateTask;
	private IntentFilter intentFilter;

	/**
	 * Battery level last shown; -1 means nothing has been shown yet, which makes the next
	 * updateBatteryStatus refresh the notification.
	 */
	int lastBatteryLevel = -1;

	private MemoryController memoryInfo;

	/**
	 * Total memory in bytes; readMemTotal is multiplied by 1024, so it reports kilobytes.
	 */
	private long totalMemory;

	private TextView cpuText;

	private Button cleanButton;

	private Intent homeIntent;

	RemoteViews remoteViews;

	private GestureDetector gestureDetector;

	private ActivityReporter updateTask;

	private LinearLayout floatationLayout;

	private CharSequence notificationTitle;

	private List resolveInfos;

	private Drawable leftBackground;

	private Drawable rightBackground;

	private int currentModeType;

	private long updateAliveTime;

	private long updateEventTime;

	/**
	 * Mode ids used by custom mode 6: the default one and the one it switches to, read from
	 * DefaultCustomMode and SwitchCustomMode.
	 */
	private int defaultCustomMode = 1;

	private int switchCustomMode = 1;

	long lastUpdateTime = 0;
	/**
	 * Period in milliseconds of modeSwitchRunnable, set by updateCheckInterval; a value of -1
	 * means scheduleModeTimer posts nothing.
	 */
	long checkInterval = 3600 * 1000;

	/**
	 * Maps a setting index to a period: 0 gives -1 (off), 1 to 3 give 15, 30 and 45 minutes, 4 to
	 * 15 give 1 to 12 hours, and any other value gives 1 hour. For example 5 gives 2 * 60 * 60 *
	 * 1000 = 7,200,000 ms.
	 */
	private void updateCheckInterval(int paramInt) {
		switch (paramInt) {
		case 0:
			checkInterval = -1;
			break;
		case 1:
			checkInterval = 15 * 60 * 1000;
			break;
		case 2:
			checkInterval = 30 * 60 * 1000;
			break;
		case 3:
			checkInterval = 45 * 60 * 1000;
			break;
		case 4:
			checkInterval = 60 * 60 * 1000;
			break;
		case 5:
			checkInterval = 2 * 60 * 60 * 1000;
			break;
		case 6:
			checkInterval = 3 * 60 * 60 * 1000;
			break;
		case 7:
			checkInterval = 4 * 60 * 60 * 1000;
			break;
		case 8:
			checkInterval = 5 * 60 * 60 * 1000;
			break;
		case 9:
			checkInterval = 6 * 60 * 60 * 1000;
			break;
		case 10:
			checkInterval = 7 * 60 * 60 * 1000;
			break;
		case 11:
			checkInterval = 8 * 60 * 60 * 1000;
			break;
		case 12:
			checkInterval = 9 * 60 * 60 * 1000;
			break;
		case 13:
			checkInterval = 10 * 60 * 60 * 1000;
			break;
		case 14:
			checkInterval = 11 * 60 * 60 * 1000;
			break;
		case 15:
			checkInterval = 12 * 60 * 60 * 1000;
			break;
		default:
			checkInterval = 60 * 60 * 1000;
			break;
		}
	}

	/**
	 * One worker thread with a LIFO deque, so when several notification updates wait, the newest
	 * submitted one runs first.
	 */
	ExecutorService executor;

	SharedPreferences preferences;

	/**
	 * Argument arrays reused on each reflective startForeground and stopForeground call.
	 */
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];

	boolean floatationHidden = false;

	/**
	 * Static helper so that code holding only the service reference can drop the tracked dialog.
	 */
	static void clearDialog(BatteryService service) {
		service.dialog = null;
	}

	/**
	 * Stores when the last daily report was sent; checkForUpdate reads it back. commit writes
	 * synchronously.
	 */
	private void saveAliveTime(long time) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong("updatealivetime", time);
		editor.commit();
	}

	/**
	 * Stores when the last event report succeeded; checkForUpdate uses it to decide whether seven
	 * days have passed.
	 */
	private void saveUpdateTime(long time) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong("updateeventtime", time);
		editor.commit();
	}

	/**
	 * Posted once in onCreate and removed in onDestroy; removing before posting keeps a single
	 * copy queued.
	 */
	private Runnable refreshRunnable = new HalfDayRefreshTask(this);

	int displayId = 0;
	int trafficTick = 0;
	int infoTick = 0;
	Runnable updateRunnable = new ForegroundAppMonitorTask(this);

	/**
	 * Handed to any client that binds, through onBind.
	 */
	private final IBinder serviceBinder = new ServiceBinder(this);

	private Method startForegroundMethod;
	private Method stopForegroundMethod;

	@Override
	public void onCreate() {
		// Order of the steps below matters: views, preferences and handler tasks set up here are
		// used by the receiver, the touch handling and the posted Runnables.
		super.onCreate();

		OutputStreamWriter osw = new OutputStreamWriter(System.out);
		try {
			osw.flush();
		} catch (IOException e) {
		}

		// Records the service start only once per process; onDestroy subtracts it to report use
		// time and then resets it.
		if (BatteryApplication.startTime == 0) {
			BatteryApplication.startTime = System.currentTimeMillis();
		}
		// Creates the shared ControlManager only if the application does not already hold one, so
		// restarts of the service reuse it.
		if (BatteryApplication.app.getControlManager() == null) {
			BatteryApplication.app.setControlManager(new ControlManager());
		}
		gestureDetector = new GestureDetector(this.getBaseContext(),
				new GestureListener(this));
		// One core and one maximum thread with a LIFO deque: tasks run one at a time, newest
		// first.
		executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
				new LifoBlockingDeque(), new NamedThreadFactory(
						"batteryserver-pool-d-"));
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		TrafficStatsReader.init();
		progressDialog = new SafeCleanLoadingDialog(this);
		progressDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Density converts dp to pixels for the badge size and saved position; scaledDensity is
		// kept alongside it.
		density = getResources().getDisplayMetrics().density;
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		floatationHeight = (int) (floatationHeight * density);
		floatationWidth = (int) (floatationWidth * density);
		// Every thread in the process without its own handler now reports uncaught exceptions to
		// CrashLogger.
		Thread.setDefaultUncaughtExceptionHandler(CrashLogger.getInstance());
		orientation = getResources().getConfiguration().orientation;
		ViewConfiguration localViewConfiguration = ViewConfiguration
				.get(getBaseContext());
		layoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// floatationView is the small badge added straight to the WindowManager; the larger panel,
		// floatationContentView, is inflated later and shown inside floatationDialog.
		floatationView = layoutInflater.inflate(R.layout.floatationlayout, null);

		floatationLayout = (LinearLayout) floatationView
				.findViewById(R.id.floatationLinearLayout);
		this.screenWidth = getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = getResources().getDisplayMetrics().heightPixels;
		this.touchSlop = localViewConfiguration.getScaledTouchSlop();
		// TYPE_SYSTEM_ALERT draws above other apps; NOT_FOCUSABLE with NOT_TOUCH_MODAL lets keys
		// and touches outside the badge reach the app underneath.
		floatationLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;// 警告窗口
		floatationLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		floatationLayoutParams.format = 1;

		// screenSize takes the display dimension along the current width; onConfigurationChanged
		// updates it when the orientation changes.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.screenSize = this.screenHeight;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.screenSize = this.screenWidth;
		}

		leftBackground = getResources().getDrawable(
				R.drawable.floatation_bg_left);
		rightBackground = getResources().getDrawable(
				R.drawable.floatation_bg_right);

		// Saved coordinates are in dp; at density 1.5 the default y of 92 becomes 138 pixels.
		this.savedX = this.preferences.getInt(
				BatteryConstants.floatationXKey, 0);
		this.savedY = this.preferences.getInt(
				BatteryConstants.floatationYKey, 92);

		floatationX = (int) (savedX * density);
		floatationY = (int) (savedY * density);
		// Chooses the left or right background before the badge is first shown, since it depends
		// on floatationX.
		updateFloatationBackground();
		floatationLayoutParams.y = floatationY;
		floatationLayoutParams.x = floatationX;
		floatationLayoutParams.width = this.floatationWidth;
		floatationLayoutParams.height = this.floatationHeight;

		floatationLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

		rowManager = new RowHolder();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Actions handled by intentReceiver, which is registered further down once the
		// notification is built.
		this.intentFilter = new IntentFilter();
		this.intentFilter
				.addAction("android.intent.action.SWHO_FLOATATION_WINDOW");
		this.intentFilter
				.addAction("android.intent.action.BATTERY_CHANGED");
		this.intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		this.intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		this.intentFilter.addAction("android.intent.action.START_SERVICE_DIALOG");
		this.intentFilter.addAction("android.intent.action.END_SERVICE_DIALOG");
		this.intentFilter.addAction("android.intent.action.UPDATE_NOTIFICATION");
		this.intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		this.intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		this.intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.intentFilter.addAction("android.intent.action.UPDATE_SYNC");
		this.intentFilter.addAction("android.intent.action.UPDATE_GPS");
		this.intentFilter.addAction("android.intent.action.PHONE_STATE");
		this.intentFilter.addAction("android.intent.action.UPDATE_NOTIFICATION_STYLE");
		this.intentFilter.addAction("android.intent.action.UPDATE_FLOATATION_BG_DIALOG");
		this.intentFilter.addAction("action.battery.pro.show.floatation.window.notification");
		this.windowManager = ((WindowManager) getSystemService("window"));
		this.modeItems = new ArrayList();
		// Copies preference values into BatteryConstants statics that the rest of the service
		// reads instead of preferences. The static field names do not match the preference keys,
		// so a change has to follow the key strings shown here.
		BatteryConstants.iconSize = preferences.getInt("WiFiInterval", 600);
		BatteryConstants.iconVisible = preferences.getBoolean(
				"RunWiFiInterval", true);
		BatteryConstants.wakeLockHeld = preferences.getBoolean(
				BatteryConstants.chargeStatusTipKey, false);
		BatteryConstants.notifyEnabled = preferences.getBoolean(
				BatteryConstants.importantInfoKey, true);
		BatteryConstants.vibrateEnabled = preferences.getBoolean(
				BatteryConstants.powerFullTipKey, true);
		BatteryConstants.minLevelB = preferences.getInt("WifiTipType", 2);
		BatteryConstants.useCustomIcons = preferences.getBoolean(
				"CleanLockScreen", false);
		BatteryConstants.tipCountA = preferences.getInt(
				BatteryConstants.animationTypeKey, 0);
		BatteryConstants.wakeLockHeld = preferences.getBoolean(
				BatteryConstants.chargeStatusTipKey, false);
		BatteryConstants.notifyEnabled = preferences.getBoolean(
				BatteryConstants.importantInfoKey, true);
		BatteryConstants.vibrateEnabled = preferences.getBoolean(
				BatteryConstants.powerFullTipKey, true);
		BatteryConstants.lowAlertSent = preferences.getBoolean(
				BatteryConstants.onePercentKey, false);
		BatteryConstants.displayMode = preferences.getInt(
				"ThemeNewBackground", 0);
		BatteryConstants.lastLevel = preferences.getInt(
				BatteryConstants.notificationTypeKey, 0);
		BatteryConstants.tempAlertSent = preferences.getBoolean(
				BatteryConstants.fahrenheitTempKey, false);
		BatteryConstants.noValue = preferences.getInt(
				"PoweroffBatteryLevel", -1);
		BatteryConstants.helpShown = preferences.getBoolean(
				BatteryConstants.powerOffKey, false);
		BatteryConstants.debugEnabled = preferences.getBoolean(
				"TurnOnSignal", false);
		BatteryConstants.alertLevel = preferences.getInt(
				"CustomModeLockInterval", 2);
		BatteryConstants.warnLevel = preferences.getInt(
				"WirelessInterval", 5);
		// Clears steps left from an earlier run before new tweaks are queued.
		this.modeManager.clear();
		this.loadingDialog = new EngineLoadingDialog(this);
		this.batteryRecordStore = new BatteryDatabaseManager(this.getBaseContext());
		this.loadingText = (TextView) loadingDialog.findViewById(R.id.loadingText);
		this.loadingText.setText(R.string.init);
		this.loadingDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		CpuFreqManager.init();
		// ControlManager reports progress through onStateChanged, which takes the next queued
		// step.
		BatteryApplication.app.getControlManager().setStateListener(this);

		// Modes 1 to 5 are fixed modes; 6 is the custom mode whose settings come from one of two
		// other modes.
		this.modeId = this.preferences.getInt("ModeId", 1);
		this.customModeActive = false;

		// Cancels both custom-mode alarms first, so alarms from an earlier schedule cannot fire
		// after the mode has changed.
		cancelModeAlarms();
		modeManager.clear();
		if (this.modeId != 6) {
			// The final true marks the startup call; switchMode passes false for the same work.
			currentModeSettings = ModePrefs.loadMode(preferences,
					modeId);
			currentModeType = currentModeSettings.getKillTime();
			updateCheckInterval(currentModeType);
			TweakManager.getInstance().applyTweaks(modeManager,
					currentModeSettings,
					BatteryConstants.debugEnabled,
					BatteryConstants.iconVisible,
					BatteryConstants.iconSize, true);
		} else {
			// isCustomMode says whether the custom mode has been set up; without it the settings
			// stored for id 6 are loaded directly.
			boolean isCustomMode = preferences.getBoolean("isCustomMode",
					false);
			if (isCustomMode) {
				defaultCustomMode = preferences.getInt("DefaultCustomMode",
						1);
				switchCustomMode = preferences.getInt("SwitchCustomMode", 1);
				currentModeSettings = ModePrefs.loadMode(
						preferences, defaultCustomMode);
				switchModeSettings = ModePrefs.loadMode(preferences,
						switchCustomMode);
				// CustomModeType 1 switches by a daily time window; 2 switches by screen state
				// through useDefaultMode and customModeActive.
				int customType = preferences
						.getInt("CustomModeType", 1);
				if (customType == 1) {
					// With both sub-modes equal there is nothing to switch, so the else branch
					// applies the default settings with no alarms.
					if (defaultCustomMode != switchCustomMode) {
						int hour = preferences
								.getInt("StartCustomTimeHour", 0);
						int min = preferences.getInt("StartCustomTimeMin",
								0);
						int hourEnd = preferences.getInt(
								"EndCustomTimeHour", 0);
						int minEnd = preferences.getInt(
								"EndCustomTimeMin", 0);
						Calendar currentTime = Calendar.getInstance();
						Calendar calendarH = (Calendar) currentTime
								.clone();
						Calendar calendarM = (Calendar) currentTime
								.clone();
						calendarH.set(Calendar.HOUR_OF_DAY, hour);
						calendarH.set(Calendar.MINUTE, min);
						calendarM.set(Calendar.HOUR_OF_DAY, hourEnd);
						calendarM.set(Calendar.MINUTE, minEnd);
						// If the end is not after the start, the window crosses midnight. For
						// start 22:00 and end 07:00, the end moves to 07:00 tomorrow.
						if (calendarM.compareTo(calendarH) <= 0) {
							calendarM.add(Calendar.DATE, 1);// 增加一天
						}
						// Outside the window the default settings apply, inside it the switch
						// settings. With 22:00 to 07:00, at 23:00 the switch mode is active and at
						// 08:00 the default mode.
						if (currentTime.compareTo(calendarH) < 0
								|| currentTime.compareTo(calendarM) >= 0) {
							currentModeType = currentModeSettings
									.getKillTime();
							updateCheckInterval(currentModeType);
							TweakManager
									.getInstance()
									.applyTweaks(
											modeManager,
											currentModeSettings,
											BatteryConstants.debugEnabled,
											BatteryConstants.iconVisible,
											BatteryConstants.iconSize, true);
							if (currentModeSettings != null) {
								int modeType = currentModeSettings.getId();
								// The toast naming the applied mode is delayed so that it appears
								// after startup work has been posted.
								handler.postDelayed(
										new SwitchModeToastTask(this, modeType),
										1 * 1000);
							}
						} else {
							currentModeType = switchModeSettings
									.getKillTime();
							updateCheckInterval(currentModeType);
							TweakManager
									.getInstance()
									.applyTweaks(
											modeManager,
											switchModeSettings,
											BatteryConstants.debugEnabled,
											BatteryConstants.iconVisible,
											BatteryConstants.iconSize, true);
							if (switchModeSettings != null) {
								int modeType = switchModeSettings.getId();
								handler.postDelayed(
										new SwitchModeToastTask(this, modeType),
										4 * 1000);
							}
						}

						// Moves each boundary to its next occurrence. At 23:00 with a 22:00 start,
						// the start alarm becomes 22:00 tomorrow, while the end already points at
						// 07:00 tomorrow.
						if (calendarM.compareTo(currentTime) <= 0) {
							calendarM.add(Calendar.DATE, 1);// 增加一天
						}
						if (calendarH.compareTo(currentTime) <= 0) {
							calendarH.add(Calendar.DATE, 1);// 增加一天
						}

						// Both alarms deliver the same extras, which handleIntent turns into
						// switchMode(6); switchMode then rechecks the window and sets fresh
						// alarms.
						Intent startService = new Intent(getBaseContext(),
								BatteryService.class);
						startService.putExtra("android.intent.extra.MODE_TYPE",
								6);
						startService.putExtra("android.intent.extra.CHANGE_MODE",
								true);

						// Intents that differ only in extras match as PendingIntents, so the two
						// distinct request codes are what keep the start and end alarms apart.
						// cancelModeAlarms rebuilds them with the same codes.
						PendingIntent pendingIntentStart = PendingIntent
								.getService(getBaseContext(),
										MODE_ALARM_START,
										startService,
										PendingIntent.FLAG_UPDATE_CURRENT);

						PendingIntent pendingIntentEnd = PendingIntent
								.getService(getBaseContext(),
										MODE_ALARM_END,
										startService,
										PendingIntent.FLAG_UPDATE_CURRENT);

						AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
						// One second past each boundary, so the compareTo checks in switchMode see
						// the new side of the window.
						alarm.set(AlarmManager.RTC_WAKEUP,
								calendarH.getTimeInMillis() + 1000,
								pendingIntentStart);
						alarm.set(AlarmManager.RTC_WAKEUP,
								calendarM.getTimeInMillis() + 1000,
								pendingIntentEnd);
					} else {

						currentModeType = currentModeSettings
								.getKillTime();
						updateCheckInterval(currentModeType);
						TweakManager
								.getInstance()
								.applyTweaks(
										modeManager,
										currentModeSettings,
										BatteryConstants.debugEnabled,
										BatteryConstants.iconVisible,
										BatteryConstants.iconSize, true);
					}
				} else if (customType == 2) {
					if (defaultCustomMode != switchCustomMode) {
						// useDefaultMode chooses the sub-mode; customModeActive records that the
						// switch settings are in force, which handleScreenOff and handleScreenOn
						// read.
						if (useDefaultMode) {
							currentModeType = currentModeSettings
									.getKillTime();
							updateCheckInterval(currentModeType);
							TweakManager
									.getInstance()
									.applyTweaks(
											modeManager,
											currentModeSettings,
											BatteryConstants.debugEnabled,
											BatteryConstants.iconVisible,
											BatteryConstants.iconSize, true);
							customModeActive = false;
							if (currentModeSettings != null) {
								int modeType = currentModeSettings.getId();
								handler.postDelayed(
										new SwitchModeToastTask(this, modeType),
										1 * 1000);
							}
						} else {
							currentModeType = switchModeSettings
									.getKillTime();
							updateCheckInterval(currentModeType);
							TweakManager
									.getInstance()
									.applyTweaks(
											modeManager,
											switchModeSettings,
											BatteryConstants.debugEnabled,
											BatteryConstants.iconVisible,
											BatteryConstants.iconSize, true);
							customModeActive = true;
						}
					} else {
						currentModeType = currentModeSettings
								.getKillTime();
						updateCheckInterval(currentModeType);
						TweakManager
								.getInstance()
								.applyTweaks(
										modeManager,
										currentModeSettings,
										BatteryConstants.debugEnabled,
										BatteryConstants.iconVisible,
										BatteryConstants.iconSize, true);
						customModeActive = false;
					}
				}
			} else {
				// Custom mode selected but never set up: the settings saved under id 6 apply, and
				// nothing is queued if none were saved.
				currentModeSettings = ModePrefs.loadMode(preferences,
						modeId);
				if (currentModeSettings != null) {
					currentModeType = currentModeSettings.getKillTime();
					updateCheckInterval(currentModeType);
					TweakManager.getInstance().applyTweaks(modeManager,
							currentModeSettings,
							BatteryConstants.debugEnabled,
							BatteryConstants.iconVisible,
							BatteryConstants.iconSize, true);
				}
			}
		}

		// Collects the packages that handle the HOME intent; a failure or OutOfMemoryError leaves
		// the map partly filled or empty.
		this.homeIntent = new Intent("android.intent.action.MAIN");
		this.homeIntent.addCategory("android.intent.category.HOME");
		this.homePackages.clear();

		try {
			this.resolveInfos = getPackageManager().queryIntentActivities(
					this.homeIntent,
					PackageManager.GET_ACTIVITIES);
			if (this.resolveInfos != null) {
				for (Object item : this.resolveInfos) {
					ResolveInfo resolveinfo = (ResolveInfo) item;
					if (resolveinfo != null
							&& resolveinfo.activityInfo != null
							&& !StringUtils
									.isEmpty(resolveinfo.activityInfo.packageName)) {
						this.homePackages.put(
								resolveinfo.activityInfo.packageName,
								resolveinfo.activityInfo.packageName);
					}
				}
			}
		} catch (Exception e) {

		} catch (OutOfMemoryError e) {
		}
		this.memoryInfo = new MemoryController(this);
		// Receives screen events and is unregistered in onDestroy.
		this.serviceNotifier = new ScreenStateReceiver(this, (byte) 0);
		this.serviceNotifier.setRegistered(true, this);
		try {
			this.notificationManager = ((NotificationManager) getSystemService("notification"));
			try {
				// Looks up the foreground methods by reflection; if either is missing, both stay
				// null and the compat methods only post or cancel the notification.
				this.startForegroundMethod = getClass().getMethod(
						"startForeground", startForegroundParamTypes);
				this.stopForegroundMethod = getClass().getMethod(
						"stopForeground", stopForegroundParamTypes);
			} catch (NoSuchMethodException e) {
				this.startForegroundMethod = (this.stopForegroundMethod = null);
			}
			this.notificationTitle = getText(R.string.real_time_protection_is_turned_on);
			this.notification = new Notification.Builder(getBaseContext())
					.setSmallIcon(R.drawable.icon_status)
					.setTicker(this.notificationTitle)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(this.notificationTitle)
					.setContentText(this.notificationTitle).build();
			// Below API 21 the richer layout needs the platform textColorPrimary attribute; from
			// API 21 it needs both Material notification text styles. Otherwise the plain layout
			// is used.
			if (Build.VERSION.SDK_INT < 21) {
				if (getResources().getIdentifier("textColorPrimary", "attr",
						"android") > 0) {
					remoteViews = new RemoteViews(getPackageName(),
							R.layout.notificationlayout);
				} else {
					remoteViews = new RemoteViews(getPackageName(),
							R.layout.notificationnormallayout);
				}
			} else {
				int texItem = getResources().getIdentifier(
						"TextAppearance.Material.Notification", "style",
						"android");
				int textTitleItem = getResources().getIdentifier(
						"TextAppearance.Material.Notification.Title", "style",
						"android");
				if (texItem > 0 && textTitleItem > 0) {
					remoteViews = new RemoteViews(getPackageName(),
							R.layout.notificationlayout);
				} else {
					remoteViews = new RemoteViews(getPackageName(),
							R.layout.notificationnormallayout);
				}
			}
			this.notification.iconLevel = R.drawable.icon_status;
			// The app's target SDK, or -1 when it cannot be read; it picks the background resource
			// below.
			int target;
			try {
				target = getPackageManager().getApplicationInfo(
						getPackageName(), 0).targetSdkVersion;
			} catch (Exception e) {
				target = -1;
			}
			Context context = null;
			// A System UI package context lets the code below load System UI classes and
			// resources; it stays null if that package cannot be opened.
			try {
				context = this.createPackageContext("com.android.systemui",
						Context.CONTEXT_INCLUDE_CODE
								| Context.CONTEXT_IGNORE_SECURITY);
			} catch (Exception localNameNotFoundException) {
			}

			// System UI flags that mark a transparent notification background
			boolean isTranNoti = false;

			if (context != null) {
				Class cls = null;

				try {
					cls = Class.forName(
							"com.android.systemui.statusbar.StatusBarFlag",
							false, context.getClassLoader());
				} catch (Exception classNotFoundException) {
				}

				// Two optional static boolean fields are read; when both can be read, the second
				// one decides. If reading the first fails, the result is false and the second is
				// skipped.
				if (cls != null) {
					Field field = null;
					Field inTranHTCField = null;

					try {
						field = cls.getField("SOUL_TRANSPARENT_NOTIFICATION");
					} catch (Exception exception) {

					}

					try {
						inTranHTCField = cls
								.getField("HTC_STATUS_BAR_TRANSPARENT");
					} catch (Exception exception) {

					}
					if (field != null) {
						try {
							field.setAccessible(true);
							isTranNoti = (Boolean) field.get(cls);
						} catch (Exception illegalAccessException) {
							isTranNoti = false;
							inTranHTCField = null;
						}
					}
					if (inTranHTCField != null) {
						try {
							inTranHTCField.setAccessible(true);
							isTranNoti = (Boolean) inTranHTCField.get(cls);
						} catch (Exception localIllegalAccessException) {
						}
					}
				}
			}

			// A third optional class can override the result: if its field can be read, its value
			// replaces whatever the System UI fields gave.
			boolean isTranOppo = isTranNoti;
			if (context != null) {
				Class oppoCls = null;
				try {
					oppoCls = Class
							.forName("com.oppo.common.featureoption.FeatureOption",
									false, context.getClassLoader());
				} catch (Exception localClassNotFoundException) {
				}
				if (oppoCls != null) {
					Field field = null;
					try {
						field = oppoCls.getField("MTK_GEMINI_SUPPORT");
					} catch (Exception localNoSuchFieldException) {
					}
					if (field != null) {
						try {
							field.setAccessible(true);
							isTranOppo = (Boolean) field.get(oppoCls);
						} catch (Exception localIllegalAccessException) {
						}
					}
				}
			}
			// Picks a background when the notification is not transparent. Target 1 to 8 uses the
			// legacy row drawable; a newer target uses notification_bg on API 16 to 20 and the row
			// drawable below 16; from API 21 it compares two System UI colors and gets 0 when they
			// are equal or missing, else the material color. An unknown target goes by the SDK
			// level alone.
			if (!isTranOppo) {
				int background;
				if (target >= 0) {
					if (target > 0 && target < 9) {
						background = getResources().getIdentifier(
								"notification_row_legacy_bg", "drawable",
								"android");
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

								// Without the System UI context both colors count as 0.
								int materialBgColorId = context == null ? 0 : context
										.getResources()
										.getIdentifier(
												"notification_material_background_color",
												"color",
												"com.android.systemui");

								int legacyBgColorId = context == null ? 0 : context
										.getResources()
										.getIdentifier(
												"notification_legacy_background_color",
												"color",
												"com.android.systemui");

								int materialBgColor = materialBgColorId > 0 ? context
										.getResources().getColor(
												materialBgColorId)
										: 0;
								int legacyBgColor = legacyBgColorId > 0 ? context
										.getResources().getColor(
												legacyBgColorId)
										: 0;
								if (legacyBgColor == materialBgColor) {
									background = 0;
								} else {
									background = materialBgColor;
								}

							} else {
								background = getResources().getIdentifier(
										"notification_bg", "drawable",
										"android");
							}
						} else {
							background = getResources().getIdentifier(
									"notification_row_bg", "drawable",
									"android");
						}
					}

				} else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						background = getResources().getIdentifier(
								"notification_row_legacy_bg", "drawable",
								"android");
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							background = getResources().getIdentifier(
									"notification_bg", "drawable",
									"android");
						} else {
							background = getResources().getIdentifier(
									"notification_row_bg", "drawable",
									"android");
						}
					}
				}
				// From API 21 the value is used as a color for setBackgroundColor, with one color
				// value mapped to the app's own material drawable; below 21 it is a drawable id,
				// applied only when the lookup found one.
				if (Build.VERSION.SDK_INT >= 21) {
					if (background != 0xfffafafa) {
						remoteViews.setInt(R.id.notificationBgLayout,
								"setBackgroundColor", background);
					} else {
						remoteViews.setInt(R.id.notificationBgLayout,
								"setBackgroundResource",
								R.drawable.notification_material_bg);
					}
				} else {
					if (background > 0) {
						remoteViews.setInt(R.id.notificationBgLayout,
								"setBackgroundResource", background);
					}
				}
			} else {
				// Transparent System UI: the layout background is cleared to color 0.
				remoteViews.setInt(R.id.notificationBgLayout,
						"setBackgroundColor", 0);
			}
			this.notification.flags = 66;
			// Priority 2 is Notification.PRIORITY_MAX, a field that exists from API 16.
			if (Build.VERSION.SDK_INT >= 16) {
				this.notification.priority = 2;
			}
			remoteViews.setTextViewText(R.id.modeText,
					BatteryUtils.getModeName(this.getBaseContext(),
							this.modeId));
			// Tapping the notification opens BatteryManagerActivity with RunSwitchActivity set.
			Intent localIntent = new Intent(this.getBaseContext(),
					BatteryManagerActivity.class);
			localIntent.putExtra("RunSwitchActivity", true);
			this.contentIntent = PendingIntent.getActivity(this.getBaseContext(),
					0, localIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			this.notification.contentView = remoteViews;
			this.notification.contentIntent = this.contentIntent;
			// BatteryConstants.soundEnabled decides whether the ongoing notification is shown:
			// false drops foreground state and cancels it, true posts it as a foreground
			// notification.
			if (!BatteryConstants.soundEnabled) {
				stopForegroundCompat();
			} else {
				if (remoteViews != null && contentIntent != null) {
					this.notification.contentView = remoteViews;
					this.notification.contentIntent = this.contentIntent;
					startForegroundCompat(notification);
				}
			}
		} catch (Throwable localThrowable2) {
		}
		try
		{
			// A failed registration is only logged, and the service then runs without any of the
			// broadcasts listed above.
			this.registerReceiver(this.intentReceiver, this.intentFilter);
		} catch (Exception exception) {
			Log.e("BatteryService", "Exception", exception);
		}

		this.totalMemory = MemoryController.readMemTotal() * 1024L;
		this.floatationDialog = new TouchDismissDialog(this);
		this.floatationDialog.setKeyListener(this);
		this.floatationDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// levelText sits on the badge and is reused for the battery level, CPU load or memory
		// figure, depending on the display settings.
		levelText = (TextView) floatationView.findViewById(R.id.floatationStatus);
		floatationContentView = layoutInflater.inflate(R.layout.floatationdailog, null);
		// The rest of the panel views are found inside floatationContentView, which becomes the
		// content of floatationDialog below.
		floatationContentView.findViewById(R.id.homeButton).setOnClickListener(this);
		modeLayout = (LinearLayout) floatationContentView.findViewById(R.id.modeLinearLayout);
		cpuLabelLayout = (LinearLayout) floatationContentView.findViewById(R.id.cpuLabelLinearLayout);
		timeText = (TextView) floatationContentView.findViewById(R.id.timeText);
		floatationLayout.setOnTouchListener(this);
		this.flowIndicator = (CircleFlowIndicator) floatationContentView.findViewById(R.id.viewflowindic);
		((HorizontalPager) floatationContentView.findViewById(R.id.serverHorizontalPager)).setOnScreenSwitchListener(this);
		this.closeImage = (ImageView) floatationContentView.findViewById(R.id.floatationCloseImage);
		phoneTypeText = (TextView) floatationContentView.findViewById(R.id.phonetype);
		phoneTypeText.setText(SystemProperties.get("ro.product.model"));
		this.ramText = (TextView) floatationContentView.findViewById(R.id.ram);
		this.cpuText = (TextView) floatationContentView.findViewById(R.id.cpu);
		this.statusText = (TextView) floatationContentView.findViewById(R.id.status);
		this.healthText = (TextView) floatationContentView.findViewById(R.id.health);
		this.voltageText = (TextView) floatationContentView.findViewById(R.id.voltage);
		this.temperatureText = (TextView) floatationContentView.findViewById(
				R.id.temperature);
		this.cleanButton = (Button) floatationContentView.findViewById(
				R.id.cleanButton);
		this.cleanButton.setOnClickListener(this);
		this.rocketImage = (ImageView) floatationContentView.findViewById(
				R.id.rocketImage);
		this.closeImage.setOnClickListener(this);
		// One indicator dot for each page of the horizontal pager.
		flowIndicator.setCount(((HorizontalPager) floatationContentView
				.findViewById(R.id.serverHorizontalPager)).getChildCount());
		flowIndicator.setFlowWidth(this.screenWidth);
		floatationDialog.setContentView(floatationContentView);
		// Restores the panel page saved by onDestroy, with no animation.
		displayId = preferences.getInt("ServiceDisplayId", 0);
		((HorizontalPager) floatationContentView.findViewById(R.id.serverHorizontalPager))
				.setCurrentScreen(displayId, false);
		flowIndicator.onSwitched(displayId);
		// Adds the badge to the window; refreshModeButtons then marks the active mode in the
		// panel.
		showFloatation();
		this.refreshModeButtons();
		this.handler.post(updateRunnable);
		// Removing before posting keeps a single copy of each periodic task on the handler queue.
		this.handler.removeCallbacks(memoryRunnable);
		this.handler.post(memoryRunnable);
		this.handler.removeCallbacks(refreshRunnable);
		this.handler.post(refreshRunnable);
		this.scheduleModeTimer();

		// Rooted and optimized: takes the first queued step at once. Rooted, not optimized but
		// pending: waits for ControlHolder to call back. Otherwise tells the registered callback
		// that the service has started.
		if (RootChecker.isRooted() && BatteryApplication.app.getControlManager().isOptimized()) {
			onStateChanged(true, false);
		} else if (RootChecker.isRooted() && !BatteryApplication.app.getControlManager().isOptimized() && BatteryApplication.app.getControlManager().isPending()) {
			BatteryApplication.app.getControlManager().setPending(true);
			ControlHolder.getInstance().setListener(this);
		} else {
			if (CallbackHolder.getInstance().getCallback() != null) {
				CallbackHolder.getInstance().getCallback().onServiceStarted();
			}
		}
	}

	final void checkViewState() {
		if (this.floatationView != null) {
			this.floatationView.isShown();
		}

		if (this.floatationDialog != null) {
			this.floatationDialog.isShowing();
		}
	}

	/**
	 * Calls startForeground by reflection with R.string.app_name as the id, then posts the same
	 * notification under that id, so the notification updates even when the method was not found.
	 * stopForegroundCompat cancels by the same id.
	 */
	private void startForegroundCompat(Notification notification) {
		if(null == notificationManager){
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService("notification");
		}
		if (this.startForegroundMethod != null) {
			this.startForegroundArgs[0] = Integer
					.valueOf(R.string.app_name);
			this.startForegroundArgs[1] = notification;
			try {
				this.startForegroundMethod.invoke(this,
						this.startForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.w("MyApp", "Unable to invoke startForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("MyApp", "Unable to invoke startForeground", e);
			}
		}

		this.notificationManager.notify(R.string.app_name,
				notification);
	}

	/**
	 * Calls stopForeground(true) by reflection when available, then cancels the notification id
	 * used by startForegroundCompat.
	 */
	final void stopForegroundCompat() {
		if (this.notificationManager == null) {
			this.notificationManager = ((NotificationManager) getSystemService("notification"));
		}
		if (this.stopForegroundMethod != null) {
			this.stopForegroundArgs[0] = Boolean.valueOf(true);
			try {
				this.stopForegroundMethod.invoke(this,
						this.stopForegroundArgs);
			} catch (InvocationTargetException e) {
				Log.w("MyApp", "Unable to invoke stopForeground", e);
			} catch (IllegalAccessException e) {
				Log.w("MyApp", "Unable to invoke stopForeground", e);
			}
		}
		this.notificationManager.cancel(R.string.app_name);
	}

	/**
	 * Only with a network. Until the first report returns "info=ok", each call starts a first-time
	 * report. After that, when DateUtils.daysBetween reports at least a day since the last daily
	 * report, it saves the new time before starting the thread, so a second call the same day
	 * sends nothing; the third argument is true when seven or more days have passed since the last
	 * recorded event report.
	 */
	final void checkForUpdate() {
		if (BatteryUtils.isNetworkAvailable(getBaseContext())) {
			boolean hasSaved = this.preferences.getBoolean(
					"updateinfodata", false);
			if (!hasSaved) {
				this.updateTask = new ActivityReporter(getApplicationContext(),
						false, false);
				this.updateTask.setListener(this);
				new Thread(this.updateTask).start();
			} else {
				this.updateAliveTime = this.preferences.getLong(
						"updatealivetime", 0L);
				this.updateEventTime = this.preferences.getLong(
						"updateeventtime", 0L);

				// A missing time is set to now and saved, so the first checks after install count
				// from this call.
				if (this.updateAliveTime == 0L) {
					this.updateAliveTime = System.currentTimeMillis();
					saveAliveTime(this.updateAliveTime);
				}
				if (this.updateEventTime == 0L) {
					this.updateEventTime = System.currentTimeMillis();
					saveUpdateTime(this.updateEventTime);
				}

				long aliveDays = DateUtils.daysBetween(
						new Date(System.currentTimeMillis()), new Date(
								this.updateAliveTime));
				if (aliveDays >= 1) {
					saveAliveTime(System.currentTimeMillis());
					long eventDays = DateUtils.daysBetween(new Date(
							System.currentTimeMillis()), new Date(
							this.updateEventTime));
					this.eventUpdateTask = new ActivityReporter(
							getApplicationContext(), true, eventDays >= 7);

					this.eventUpdateTask.setListener(this);
					new Thread(this.eventUpdateTask).start();
				}
			}
		}
	}

	/**
	 * Orientation last seen; onConfigurationChanged acts only when it differs from the current
	 * one.
	 */
	private int orientation;

	/**
	 * On a real orientation change it rescales x by the screen aspect ratio, picks the badge
	 * background, and resizes the panel; the page is always reset to 0. With 1080x1920 stored
	 * sizes, going to landscape uses s = 1920/1080, so x = 300 becomes 533; going back uses
	 * 1080/1920, giving 299 after truncation.
	 */
	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		if (orientation != getResources().getConfiguration().orientation) {
			orientation = getResources().getConfiguration().orientation;
			float s = 1.0f;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (this.screenWidth > this.screenHeight) {
					s = (float) this.screenWidth
							/ (float) this.screenHeight;
				} else {
					s = (float) this.screenHeight
							/ (float) this.screenWidth;
				}
			} else {
				if (this.screenWidth < this.screenHeight) {
					s = (float) this.screenWidth
							/ (float) this.screenHeight;
				} else {
					s = (float) this.screenHeight
							/ (float) this.screenWidth;
				}
			}
			floatationX = (int) (s * floatationX);
			int screenSize = 0;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (this.screenWidth > this.screenHeight) {
					screenSize = this.screenWidth;
				} else {
					screenSize = this.screenHeight;
				}
				// x counts from the right edge, so a value in the upper half of the screen size
				// means the badge is on the left side and takes the left background.
				if (floatationX >= screenSize / 2
						&& floatationX <= screenSize) {
					floatationLayout
							.setBackgroundDrawable(leftBackground);
				} else {
					floatationLayout
							.setBackgroundDrawable(rightBackground);
				}
			} else {
				if (this.screenWidth < this.screenHeight) {
					screenSize = this.screenWidth;
				} else {
					screenSize = this.screenHeight;
				}
				if (floatationX >= screenSize / 2
						&& floatationX <= screenSize) {
					floatationLayout
							.setBackgroundDrawable(leftBackground);
				} else {
					floatationLayout
							.setBackgroundDrawable(rightBackground);
				}
			}
			// Style 3 removes the badge background and aligns its text toward the screen edge; any
			// other style centers the text.
			if (BatteryConstants.tipCountB != 3) {
				if (this.levelText != null) {
					this.levelText.setGravity(Gravity.CENTER);
				}
			} else {
				floatationLayout.setBackgroundDrawable(null);
				if (floatationX >= screenSize / 2
						&& floatationX <= screenSize) {
					if (levelText != null) {
						this.levelText.setGravity(Gravity.LEFT);
					}
				} else {
					if (levelText != null) {
						this.levelText.setGravity(Gravity.RIGHT);
					}
				}
			}

			// The badge window is moved only while shown; updateViewLayout errors are ignored.
			floatationLayoutParams.x = floatationX;
			floatationLayoutParams.y = floatationY;
			if (floatationView != null && floatationView.isShown()) {
				try {
					windowManager.updateViewLayout(floatationView,
							floatationLayoutParams);
				} catch (Exception localException) {
				}
			}
		}
		// Landscape fixes the panel width at 400 dp and the pager height at 240 dp; portrait wraps
		// the panel and uses 380 dp for the pager.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (floatationDialog != null) {
				this.floatationDialog.getWindow().setLayout(
						(int) (400.0F * density),
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			this.screenSize = this.screenHeight;
			((HorizontalPager) floatationContentView.findViewById(R.id.serverHorizontalPager)).setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (240.0F * density)));
			this.displayId = 0;
			((HorizontalPager) floatationContentView.findViewById(R.id.serverHorizontalPager)).setCurrentScreen(displayId, false);
			if (flowIndicator != null) {
				this.flowIndicator.onSwitched(displayId);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.screenSize = this.screenWidth;
			this.displayId = 0;
			if (floatationDialog != null) {
				this.floatationDialog.getWindow().setLayout(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			((HorizontalPager) floatationContentView.findViewById(R.id.serverHorizontalPager)).setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (380.0F * density)));
			((HorizontalPager) floatationContentView.findViewById(R.id.serverHorizontalPager)).setCurrentScreen(displayId, false);
			if (flowIndicator != null) {
				this.flowIndicator.onSwitched(displayId);
			}
		}
		refreshModeButtons();
	}

	/**
	 * Rebuilds the mode buttons for the orientation (a vertical layout on tablets in landscape and
	 * in portrait), then tags each button with its mode id and selects the one equal to modeId.
	 * Every id in modeLayoutIds must exist in the inflated layout.
	 */
	final void refreshModeButtons() {
		this.modeLayout.removeAllViews();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (DeviceUtils.isTablet(this.getBaseContext())) {
				View v = layoutInflater.inflate(R.layout.floatationvertical,
						null);
				modeLayout.addView(v);
			} else {
				View h = layoutInflater.inflate(
						R.layout.floatationhorizontal, null);
				modeLayout.addView(h);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			View v = layoutInflater.inflate(R.layout.floatationvertical, null);
			modeLayout.addView(v);
		}
		int count = modeLayoutIds.length;
		for (int i = 0; i < count; i++) {
			int id = modeLayoutIds[i];
			LinearLayout layout = (LinearLayout) floatationContentView
					.findViewById(id);
			layout.setOnClickListener(this);
			layout.setTag(Integer.valueOf(modeValues[i]));
			if (((Integer) layout.getTag()).intValue() == this.modeId) {
				layout.setSelected(true);
			} else {
				layout.setSelected(false);
			}
		}
	}

	/**
	 * Rereads the saved mode id and its settings, then redraws the mode buttons.
	 */
	static void reloadMode(BatteryService service) {
		service.modeId = service.preferences.getInt("ModeId", 1);
		service.currentModeSettings = ModePrefs.loadMode(service.preferences,
				service.modeId);
		service.refreshModeButtons();
	}

	/**
	 * Fills the notification texts and picks its small icon. Themes 0 to 8 other than 7 index
	 * per-level arrays, so level must be a valid index of those arrays; theme 7 and 9 or above use
	 * fixed drawables, with icon_status as fallback. Nothing is posted when soundEnabled is false.
	 */
	static void updateNotification(BatteryService service, int level) {
		service.notification.flags = 66;
		if (Build.VERSION.SDK_INT >= 16) {
			service.notification.priority = 2;
		}
		service.remoteViews.setTextViewText(R.id.modeText,
				BatteryUtils.getModeName(service.getBaseContext(),
						service.modeId));
		// With no health text yet, the notification shows the good-health string.
		if (StringUtils.isEmpty(service.batteryHealthText)) {
			service.batteryHealthText = service
					.getString(R.string.battery_health_good);
		}
		String healthInfo = String.format("%s %s", service.batteryHealthText,
				service.batteryTempText);
		service.remoteViews.setTextViewText(R.id.level, "" + level);
		service.remoteViews.setTextViewText(R.id.healthText, healthInfo);
		if (BatteryConstants.soundEnabled) {
			if (BatteryConstants.lastLevel != 7
					&& BatteryConstants.lastLevel < 9) {
				if (BatteryConstants.lastLevel == 0) {
					service.notification.icon = BatteryConstants.battery_digit_icons[level];
				} else if (BatteryConstants.lastLevel == 2) {
					service.notification.icon = BatteryConstants.green_stat_battery_icons[level];
				} else if (BatteryConstants.lastLevel == 3) {
					service.notification.icon = BatteryConstants.orange_battery_icons[level];
				} else if (BatteryConstants.lastLevel == 1) {
					service.notification.icon = BatteryConstants.white_battery_icons[level];
				} else if (BatteryConstants.lastLevel == 4) {
					service.notification.icon = BatteryConstants.blue_battery_status_icons[level];
				} else if (BatteryConstants.lastLevel == 5) {
					service.notification.icon = BatteryConstants.hello_kitty_digit_icons[level];
				} else if (BatteryConstants.lastLevel == 6) {
					service.notification.icon = BatteryConstants.green_battery_icons[level];
				} else if (BatteryConstants.lastLevel == 8) {
					service.notification.icon = BatteryConstants.stat_battery_icons[level];
				} else {
					service.notification.icon = BatteryConstants.battery_digit_icons[level];
				}
				try {
					service.notification.contentView = service.remoteViews;
					service.notification.contentIntent = service.contentIntent;
					service.startForegroundCompat(service.notification);
				} catch (Throwable e) {
				}
			} else {
				try {
					if (BatteryConstants.lastLevel == 9) {
						service.notification.icon = R.drawable.icon_leaf_yellow;
					} else if (BatteryConstants.lastLevel == 10) {
						service.notification.icon = R.drawable.icon_leaf_green;
					} else if (BatteryConstants.lastLevel == 11) {
						service.notification.icon = R.drawable.icon_leaf_white;
					} else if (BatteryConstants.lastLevel == 12) {
						service.notification.icon = R.drawable.icon_one_leaf;
					} else if (BatteryConstants.lastLevel == 13) {
						service.notification.icon = R.drawable.icon_four_leaf;
					} else if (BatteryConstants.lastLevel == 14) {
						service.notification.icon = R.drawable.icon_six_leaf;
					} else if (BatteryConstants.lastLevel == 15) {
						service.notification.icon = R.drawable.icon_one_leaf_white;
					} else if (BatteryConstants.lastLevel == 16) {
						service.notification.icon = R.drawable.icon_four_leaf_white;
					} else if (BatteryConstants.lastLevel == 17) {
						service.notification.icon = R.drawable.icon_six_leaf_white;
					} else if (BatteryConstants.lastLevel == 18) {
						service.notification.icon = R.drawable.icon_sixleaf;
					} else {
						service.notification.icon = R.drawable.icon_status;
					}
					service.notification.contentView = service.remoteViews;
					service.notification.contentIntent = service.contentIntent;
					service.startForegroundCompat(service.notification);
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Formats with at most one fraction digit and appends ".0" when none is shown: 3.14 gives
	 * "3.1", 5 gives "5.0" and 0 gives "0.0". An exception returns an empty string.
	 */
	public static String formatOneDecimal(float paramFloat) {
		String localObject = "";
		try {
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			numberFormat.setMaximumFractionDigits(1);
			localObject = numberFormat.format(paramFloat);
			if ("0".equals(localObject)) {
				localObject = "0.0";
			} else {
				if (localObject != null && !localObject.contains(".")) {
					localObject += ".0";
				}
			}
		} catch (Exception localException) {
			localObject = "";
		}
		return localObject;
	}

	/**
	 * Shows the first of the three load averages read from /proc/loadavg on the badge.
	 */
	static void showLoadAverage(BatteryService service) {
		float[] loads = new float[3];
		if (BatteryExec.readProcFile("/proc/loadavg",
				CpuFreqManager.LOAD_AVG_FORMAT, null, null, loads)) {
			service.levelText.setText(String.valueOf(loads[0]));
		}
	}

	/**
	 * CPU usage is the busy-time delta over the total-time delta since the last read. Previous
	 * user 100, system 50, idle 800, now user 130, system 60, idle 860: busy rises from 150 to 190
	 * and total from 950 to 1050, giving 40 / 100 = 40%. The first two stats fields are added into
	 * user time.
	 */
	static void showCpuUsage(BatteryService service) {
		long[] stats = new long[7];
		if (BatteryExec.readProcFile("/proc/stat", CpuFreqManager.STAT_FORMAT,
				null, stats, null)) {
			long userTime = stats[0] + stats[1];
			long systemTime = stats[2];
			long idleTime = stats[3];
			long iowaitTime = stats[4];
			long irqTime = stats[5];
			long softIrqTime = stats[6];
			service.cpuUserDelta = (int) (userTime - service.lastCpuUser);
			service.cpuSystemDelta = (int) (systemTime - service.lastCpuSystem);
			service.cpuIowaitDelta = (int) (iowaitTime - service.lastCpuIowait);
			service.cpuIrqDelta = (int) (irqTime - service.lastCpuIrq);
			service.cpuSoftIrqDelta = (int) (softIrqTime - service.lastCpuSoftIrq);
			service.cpuIdleDelta = (int) (idleTime - service.lastCpuIdle);
			long lastTotal = service.lastCpuUser + service.lastCpuSystem
					+ service.lastCpuIowait + service.lastCpuIrq
					+ service.lastCpuSoftIrq + service.lastCpuIdle;
			service.cpuUsagePercent = (float) (userTime + systemTime + iowaitTime + irqTime
					+ softIrqTime - (lastTotal - service.lastCpuIdle))
					/ (userTime + systemTime + idleTime + iowaitTime + irqTime
							+ softIrqTime - lastTotal) * 100.0F;
			service.levelText.setText(CpuLoadCalculator
					.format(service.cpuUsagePercent) + "%");
			// The new counters become the baseline for the next call.
			service.lastCpuUser = userTime;
			service.lastCpuSystem = systemTime;
			service.lastCpuIowait = iowaitTime;
			service.lastCpuIrq = irqTime;
			service.lastCpuSoftIrq = softIrqTime;
			service.lastCpuIdle = idleTime;
		}
	}

	/**
	 * Announces the shutdown with the current mode, unregisters receivers, records use time and
	 * removes every posted task. It saves the current pager page and the badge position in dp for
	 * onCreate to restore, then removes the badge window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Intent intent = new Intent(
					"com.elravia.battery.intent.action.ACTION_TURN_OFF_SERVICE");
			intent.putExtra(
					"android.intent.extra.EXTRA_TURN_OFF_SERVICE_MODE_TYPE",
					modeId);
			sendBroadcast(intent);
			this.serviceNotifier.setRegistered(false, this);
			if (this.notificationManager != null) {
				this.notificationManager.cancelAll();
			}
		} catch (Exception localException) {
		}
		// Use time is reported only when positive, and startTime is reset so the next report
		// starts from here.
		long startTime = System.currentTimeMillis()
				- BatteryApplication.startTime;
		if (startTime > 0) {
			Analytics.getInstance().recordEvent("EventBatteryUseTime",
					startTime);
			BatteryApplication.startTime = System.currentTimeMillis();
		}
		if (RootChecker.isRooted()) {
			if (BatteryApplication.app != null
					&& BatteryApplication.app.getControlManager() != null) {
				if (BatteryApplication.app.getControlManager().isOptimized()) {
					CustomizeToast
							.makeText(
									getBaseContext(),
									R.string.invalid_optimization_after_restart,
									Toast.LENGTH_LONG,
									R.drawable.dialog_alert_icon).show();
				}
			}
		}
		try {
			this.unregisterReceiver(this.intentReceiver);
		} catch (Exception e) {
			Log.e("BatteryService", "Exception", e);
		}
		this.handler.removeCallbacks(refreshRunnable);
		this.handler.removeCallbacks(memoryRunnable);
		this.handler.removeCallbacks(updateRunnable);
		this.handler.removeCallbacks(this.modeTimerRunnable);
		this.handler.removeCallbacks(this.wifiTipRunnable);
		this.handler.removeCallbacks(this.modeSwitchRunnable);
		this.handler.removeCallbacksAndMessages(null);
		// shutdown accepts no new tasks; tasks already submitted can still run.
		this.executor.shutdown();
		this.stopForegroundCompat();
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt("ServiceDisplayId", ((HorizontalPager) floatationContentView.findViewById(R.id.serverHorizontalPager)).getCurrentScreen());
		// Pixels are divided by density so that the saved position is in dp, the reverse of
		// onCreate.
		int x = (int) (this.floatationX / density);// 横坐标
		int y = (int) (this.floatationY / density);// 纵坐标
		editor.putInt(BatteryConstants.floatationXKey, x);
		editor.putInt(BatteryConstants.floatationYKey, y);
		editor.commit();
		this.checkViewState();
		if (floatationView != null && floatationView.isShown()) {
			windowManager.removeView(floatationView);
		}
		floatationView = null;
		this.stopSelf();
	}

	/**
	 * Called on each drag step and at the end of a drag; commit writes synchronously.
	 */
	final void saveWindowPosition() {
		SharedPreferences.Editor editor = this.preferences.edit();
		int x = (int) (this.floatationX / density);// 横坐标
		int y = (int) (this.floatationY / density);// 纵坐标
		editor.putInt(BatteryConstants.floatationXKey, x);
		editor.putInt(BatteryConstants.floatationYKey, y);
		editor.commit();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
		super.onStart(intent, startId);
	}

	/**
	 * CHANGE_MODE switches to MODE_TYPE, which defaults to 1; the extra is removed from this
	 * Intent object. Otherwise CHANGE_WIFI_TIP only reloads the Wi-Fi tip setting. Errors are
	 * logged and ignored.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null)
		{
			return;
		}
		try {
			boolean changeMode = intent.getBooleanExtra(
					"android.intent.extra.CHANGE_MODE", false);
			boolean changeWifiType = intent.getBooleanExtra(
					"android.intent.extra.CHANGE_WIFI_TIP", false);
			if (changeMode) {
				int type = intent.getIntExtra("android.intent.extra.MODE_TYPE",
						1);
				intent.removeExtra("android.intent.extra.CHANGE_MODE");
				switchMode(type);
			} else
			{
				if (changeWifiType) {
					if (preferences != null) {
						BatteryConstants.minLevelB = preferences.getInt(
								"WifiTipType", 2);
					}
				}
			}
		} catch (Exception e) {
			Log.e("handlerStart", "Exception", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sets modeId at once. When ControlManager is optimized it reloads the tweak settings, cancels
	 * the mode alarms, queues tweaks for the new mode and takes the first step through
	 * onStateChanged. Otherwise it only restarts the mode timer, closes the loading dialog and
	 * broadcasts the change. Both paths then refresh the notification when soundEnabled is set.
	 */
	final void switchMode(int type) {
		this.modeId = type;
		if (BatteryApplication.app.getControlManager().isOptimized()) {
			BatteryConstants.debugEnabled = preferences.getBoolean(
					"TurnOnSignal", false);
			BatteryConstants.iconSize = preferences.getInt(
					"WiFiInterval", 600);
			BatteryConstants.iconVisible = preferences.getBoolean(
					"RunWiFiInterval", true);
			BatteryConstants.alertLevel = preferences
					.getInt("CustomModeLockInterval", 2);
			// Old alarms are cancelled before the time-window branch sets new ones, so the start
			// and end alarms are only ever the latest pair.
			cancelModeAlarms();
			if (modeId != 6) {
				currentModeSettings = ModePrefs.loadMode(
						preferences, modeId);
				currentModeType = currentModeSettings.getKillTime();
				updateCheckInterval(currentModeType);
				TweakManager
						.getInstance()
						.applyTweaks(modeManager, currentModeSettings,
								BatteryConstants.debugEnabled,
								BatteryConstants.iconVisible,
								BatteryConstants.iconSize, false);
			} else {
				boolean isCustomMode = preferences.getBoolean("isCustomMode",
						false);
				if (isCustomMode) {
					int customType = preferences.getInt("CustomModeType", 1);
					if (customType == 1) {
						if (modeId != 6) {
							currentModeSettings = ModePrefs.loadMode(preferences,
									type);
							currentModeType = currentModeSettings.getKillTime();
							updateCheckInterval(currentModeType);
							scheduleModeTimer();
							TweakManager.getInstance()
									.applyTweaks(modeManager,
											currentModeSettings,
											BatteryConstants.debugEnabled,
											BatteryConstants.iconVisible,
											BatteryConstants.iconSize, false);
						} else {
							defaultCustomMode = preferences.getInt(
									"DefaultCustomMode", 1);
							switchCustomMode = preferences.getInt(
									"SwitchCustomMode", 1);
							currentModeSettings = ModePrefs.loadMode(
									preferences, defaultCustomMode);
							switchModeSettings = ModePrefs.loadMode(preferences,
									switchCustomMode);
							// Same time-window rule as onCreate: the switch settings apply from
							// start to end and the default settings outside, both toasts are
							// delayed 4 seconds, and both alarms are rearmed for the next
							// boundary.
							if (defaultCustomMode != switchCustomMode) {
								int hour = preferences.getInt(
										"StartCustomTimeHour", 0);
								int min = preferences
										.getInt("StartCustomTimeMin", 0);
								int hourEnd = preferences.getInt(
										"EndCustomTimeHour", 0);
								int minEnd = preferences.getInt(
										"EndCustomTimeMin", 0);
								Calendar currentTime = Calendar.getInstance();
								Calendar calendarH = (Calendar) currentTime
										.clone();
								Calendar calendarM = (Calendar) currentTime
										.clone();
								calendarH.set(Calendar.HOUR_OF_DAY, hour);
								calendarH.set(Calendar.MINUTE, min);
								calendarM.set(Calendar.HOUR_OF_DAY, hourEnd);
								calendarM.set(Calendar.MINUTE, minEnd);
								if (calendarM.compareTo(calendarH) <= 0) {
									calendarM.add(Calendar.DATE, 1);// 增加一天
								}
								if (currentTime.compareTo(calendarH) < 0
										|| currentTime.compareTo(calendarM) >= 0) {

									currentModeType = currentModeSettings
											.getKillTime();
									updateCheckInterval(currentModeType);
									TweakManager
											.getInstance()
											.applyTweaks(
													modeManager,
													currentModeSettings,
													BatteryConstants.debugEnabled,
													BatteryConstants.iconVisible,
													BatteryConstants.iconSize,
													false);
									if (currentModeSettings != null) {
										int modeType = currentModeSettings.getId();
										handler.postDelayed(
												new SwitchModeToastTask(this,
														modeType), 4 * 1000);
									}
								} else {
									currentModeType = switchModeSettings
											.getKillTime();
									updateCheckInterval(currentModeType);
									TweakManager
											.getInstance()
											.applyTweaks(
													modeManager,
													switchModeSettings,
													BatteryConstants.debugEnabled,
													BatteryConstants.iconVisible,
													BatteryConstants.iconSize,
													false);
									if (switchModeSettings != null) {
										int modeType = switchModeSettings.getId();
										handler.postDelayed(
												new SwitchModeToastTask(this,
														modeType), 4 * 1000);
									}
								}

								if (calendarM.compareTo(currentTime) <= 0) {
									calendarM.add(Calendar.DATE, 1);// 增加一天
								}
								if (calendarH.compareTo(currentTime) <= 0) {
									calendarH.add(Calendar.DATE, 1);// 增加一天
								}

								Intent startService = new Intent(
										getBaseContext(), BatteryService.class);
								startService.putExtra(
										"android.intent.extra.MODE_TYPE", 6);
								startService.putExtra(
										"android.intent.extra.CHANGE_MODE",
										true);

								PendingIntent pendingIntentStart = PendingIntent
										.getService(
												getBaseContext(),
												MODE_ALARM_START,
												startService,
												PendingIntent.FLAG_UPDATE_CURRENT);

								PendingIntent pendingIntentEnd = PendingIntent
										.getService(
												getBaseContext(),
												MODE_ALARM_END,
												startService,
												PendingIntent.FLAG_UPDATE_CURRENT);

								AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
								alarm.set(AlarmManager.RTC_WAKEUP, calendarH
										.getTimeInMillis() + 1000,
										pendingIntentStart);

								alarm.set(AlarmManager.RTC_WAKEUP, calendarM
										.getTimeInMillis() + 1000,
										pendingIntentEnd);
							} else {

								currentModeType = currentModeSettings
										.getKillTime();
								updateCheckInterval(currentModeType);
								TweakManager
										.getInstance()
										.applyTweaks(modeManager,
												currentModeSettings,
												BatteryConstants.debugEnabled,
												BatteryConstants.iconVisible,
												BatteryConstants.iconSize,
												false);
							}

						}
					} else if (customType == 2) {

						// Screen-state custom mode: loads both sub-modes again, and useDefaultMode
						// chooses which one is applied; customModeActive records the choice for
						// the screen handlers.
						defaultCustomMode = preferences.getInt(
								"DefaultCustomMode", 1);
						switchCustomMode = preferences.getInt(
								"SwitchCustomMode", 1);

						currentModeSettings = ModePrefs.loadMode(preferences,
								defaultCustomMode);
						switchModeSettings = ModePrefs.loadMode(preferences,
								switchCustomMode);

						if (defaultCustomMode != switchCustomMode) {
							if (useDefaultMode) {

								currentModeType = currentModeSettings
										.getKillTime();
								updateCheckInterval(currentModeType);
								TweakManager
										.getInstance()
										.applyTweaks(modeManager,
												currentModeSettings,
												BatteryConstants.debugEnabled,
												BatteryConstants.iconVisible,
												BatteryConstants.iconSize,
												false);
								customModeActive = false;
								if (currentModeSettings != null) {
									int modeType = currentModeSettings.getId();
									handler.postDelayed(new SwitchModeToastTask(
											this, modeType), 200);
								}
							} else {

								currentModeType = switchModeSettings
										.getKillTime();
								updateCheckInterval(currentModeType);
								TweakManager
										.getInstance().applyTweaks(
												modeManager,
												switchModeSettings,
												BatteryConstants.debugEnabled,
												BatteryConstants.iconVisible,
												BatteryConstants.iconSize,
												false);
								customModeActive = true;
								if (switchModeSettings != null) {
									int modeType = switchModeSettings.getId();
									handler.postDelayed(new SwitchModeToastTask(
											this, modeType), 4 * 1000);
								}
							}
						} else {

							currentModeType = currentModeSettings
									.getKillTime();
							updateCheckInterval(currentModeType);
							TweakManager
									.getInstance()
									.applyTweaks(
											modeManager,
											currentModeSettings,
											BatteryConstants.debugEnabled,
											BatteryConstants.iconVisible,
											BatteryConstants.iconSize, false);
							customModeActive = false;
							if (currentModeSettings != null) {
								int modeType = currentModeSettings.getId();
								handler.postDelayed(new SwitchModeToastTask(
										this, modeType), 100);
							}
						}
					}
				} else {
					currentModeSettings = ModePrefs.loadMode(preferences,
							modeId);
					if (currentModeSettings != null) {

						currentModeType = currentModeSettings.getKillTime();
						updateCheckInterval(currentModeType);
						TweakManager.getInstance()
								.applyTweaks(modeManager, currentModeSettings,
										BatteryConstants.debugEnabled,
										BatteryConstants.iconVisible,
										BatteryConstants.iconSize, false);
					}
				}
			}
			onStateChanged(true, false);
		} else {
			scheduleModeTimer();
			if (this.loadingDialog != null) {
				if (this.loadingDialog.isShowing()) {
					this.loadingDialog.dismiss();
				}
			}

			Intent modeIntent = new Intent(
					"com.elravia.battery.intent.action.ACTION_CHANGED_MODE");
			modeIntent.putExtra(
					"android.intent.extra.EXTRA_CHANGED_MODE_TYPE", modeId);
			sendBroadcast(modeIntent);

			if (CallbackHolder.getInstance().getCallback() != null) {
				CallbackHolder.getInstance().getCallback().onServiceStarted();
			}
		}
		// Without the ongoing notification there is nothing more to refresh.
		if (!BatteryConstants.soundEnabled) {
			return;
		}
		try {
			this.notification.flags = 66;
			if (Build.VERSION.SDK_INT >= 16) {
				this.notification.priority = 2;
			}
			remoteViews.setTextViewText(R.id.modeText,
					BatteryUtils.getModeName(this.getBaseContext(),
							this.modeId));
			this.notification.contentView = remoteViews;
			this.notification.contentIntent = contentIntent;
			if (BatteryConstants.soundEnabled) {
				try {
					startForegroundCompat(notification);
				} catch (Throwable e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Request codes of the two custom-mode alarms, shared by the alarms and cancelModeAlarms.
	private static final int MODE_ALARM_START = 1;
	private static final int MODE_ALARM_END = 2;

	/**
	 * Rebuilds PendingIntents equal to the ones the alarms hold, same component and request codes
	 * 1 and 2 (extras are not part of the match), so AlarmManager.cancel removes them.
	 */
	private void cancelModeAlarms() {
		Intent intent2 = new Intent(getBaseContext(), BatteryService.class);
		intent2.putExtra("Init", true);
		PendingIntent pendingIntent2 = PendingIntent.getService(
				getBaseContext(), (int) System.currentTimeMillis(), intent2,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Intent modeIntent = new Intent(getBaseContext(), BatteryService.class);
		modeIntent.putExtra("android.intent.extra.MODE_TYPE", 6);
		modeIntent.putExtra("android.intent.extra.CHANGE_MODE", true);
		PendingIntent startIntent = PendingIntent
				.getService(getBaseContext(),
						MODE_ALARM_START,
						modeIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent endIntent = PendingIntent.getService(getBaseContext(),
				MODE_ALARM_END, modeIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		alarm.cancel(startIntent);
		alarm.cancel(endIntent);
		alarm.cancel(pendingIntent2);
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		return serviceBinder;
	}

	/**
	 * Rebuilds the quick-settings rows. It makes one ModeItem per id in BatteryApplication.IDS,
	 * skipping id 6 when Bluetooth is unavailable, with its order read from the preference named
	 * by the id and defaulting to its index. After sorting, type 100 becomes a header with a
	 * customize button, 101 is skipped, and other types become SettingRow views; types 1, 13, 6, 9
	 * and 2 are also kept in rowManager slots.
	 */
	static void loadQuickSettings(BatteryService service) {
		service.modeItems.clear();
		int[] ids = BatteryApplication.IDS;
		int length = ids.length;
		BluetoothMode.getInstance();
		for (int i = 0; i < length; i++) {
			int id = ids[i];
			if (id != 6 || BluetoothMode.getInstance().isAvailable()) {
				ModeItem item = ModeItemFactory.createModeItem(id,
						service.preferences.getInt(String.valueOf(id), i),
						service.getBaseContext());
				if (item != null) {
					service.modeItems.add(item);
				}
			}
		}
		Collections.sort(service.modeItems, new ModeItemComparator());
		service.timeText.setText(DurationFormatter.formatDate(service.getBaseContext(),
				new Date(System.currentTimeMillis())));
		int size = service.modeItems.size();
		((LinearLayout) service.floatationContentView
				.findViewById(R.id.settingsLinearLayout)).removeAllViews();
		for (int i = 0; i < size; i++) {
			ModeItem item = (ModeItem) service.modeItems.get(i);
			// Order is rewritten to the sorted position, so gaps or duplicates in the saved values
			// are closed here.
			item.setOrder(i);
			if (item.getType() == 100) {
				View view = service.layoutInflater.inflate(
						R.layout.rowseparatorlayout, null);
				view.setBackgroundColor(BatteryConstants.chartColors[BatteryConstants.displayMode]);
				ImageView customizeImage = (ImageView) view
						.findViewById(R.id.customizeImage);
				customizeImage.setVisibility(View.VISIBLE);
				customizeImage.setOnClickListener(new ServiceClickListener(
						service));
				((TextView) view.findViewById(R.id.title))
						.setText(R.string.quick_settings);
				((LinearLayout) service.floatationContentView
						.findViewById(R.id.settingsLinearLayout)).addView(view);
				ImageView divider = new ImageView(service.getBaseContext());
				divider.setBackgroundResource(R.drawable.divider_horizontal);
				((LinearLayout) service.floatationContentView
						.findViewById(R.id.settingsLinearLayout))
						.addView(divider);
			} else if (item.getType() != 101 && item.getType() != 100) {
				SettingRow row = item.getHandler();
				if (item.getType() == 1) {
					service.rowManager.setSlot1(row);
				} else if (item.getType() == 13) {
					service.rowManager.setSlot4(row);
				} else if (item.getType() == 6) {
					service.rowManager.setSlot6(row);
				} else if (item.getType() == 9) {
					service.rowManager.setSlot9(row);
				} else if (item.getType() == 2) {
					service.rowManager.setSlot2(row);
				}
				row.setRowListener(service);
				View view = row.createView(service.floatationDialog.getWindow(),
						service.layoutInflater, item, service, true, -1);
				((LinearLayout) service.floatationContentView
						.findViewById(R.id.settingsLinearLayout)).addView(view);
				ImageView divider = new ImageView(service.getBaseContext());
				divider.setBackgroundResource(R.drawable.divider_horizontal);
				((LinearLayout) service.floatationContentView
						.findViewById(R.id.settingsLinearLayout))
						.addView(divider);
			}
		}
	}

	/**
	 * Closes the panel through END_SERVICE_DIALOG, then opens the custom-mode screen for the given
	 * mode; NEW_TASK is needed to start an activity from a service.
	 */
	private void launchCustomActivity(int paramInt) {
		this.sendBroadcast(new Intent(
				"android.intent.action.END_SERVICE_DIALOG"));
		Intent localIntent = new Intent(this, BatteryManagerActivity.class);
		localIntent.putExtra("android.intent.extra.MODE_TYPE", paramInt);
		localIntent.putExtra("RunCustomActivity", true);
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(localIntent);
	}

	/**
	 * Puts the quick-customize intent in SystemSettingsActivity.settingsList before starting it,
	 * so the settings screen can find it when it opens.
	 */
	static void openQuickCustomize(BatteryService service) {
		service.sendBroadcast(new Intent(
				"android.intent.action.END_SERVICE_DIALOG"));
		Intent settingsIntent = new Intent(service, SystemSettingsActivity.class);
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent customizeIntent = new Intent(service.getBaseContext(),
				QuickCustomizeActivity.class);
		customizeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List list = new ArrayList();
		list.add(customizeIntent);
		SystemSettingsActivity.settingsList = new ItemGroup(list,
				service.getClass().getName());
		service.startActivity(settingsIntent);
	}

	/**
	 * Shows used memory as a percentage on the badge: with 4 GiB total and 1 GiB available it
	 * shows 75%.
	 */
	final void updateMemoryPercent() {
		this.memoryInfo.refreshMemoryInfo();
		long value = this.memoryInfo.getAvailMem();
		double memory = (totalMemory - value) * 100.0 / totalMemory;
		levelText.setText(CpuLoadCalculator.format(memory) + "%");
		this.lastMemoryUsed = value;
	}

	/**
	 * Shows available memory on the badge as a formatted size.
	 */
	final void updateMemorySize() {
		this.memoryInfo.refreshMemoryInfo();
		long value = this.memoryInfo.getAvailMem();
		levelText.setText(Formatter.formatFileSize(this.getBaseContext(), value));
		this.lastMemoryUsed = value;
	}

	/**
	 * Shows used/total memory and percent in the panel. If available memory rose since the last
	 * reading, the rise is the freed amount: last 800 MB, now 1000 MB of 4000 MB gives 200 MB and
	 * 5%. When the clean was user-started, message 8 goes to the handler with that text; with no
	 * rise it shows the good-state toast instead.
	 */
	private void updateMemoryInfo(boolean paramBoolean) {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		this.memoryInfo.refreshMemoryInfo();
		long value = this.memoryInfo.getAvailMem();
		double memory = (totalMemory - value) * 100.0 / totalMemory;
		ramText.setText(Formatter.formatFileSize(this, totalMemory - value)
				+ "/" + Formatter.formatFileSize(this, totalMemory) + " -- "
				+ CpuLoadCalculator.format(memory) + "%");
		boolean releasedMemory = this.lastMemoryUsed != -1 && this.lastMemoryUsed < value;
		if (releasedMemory) {
			long memoryDiffValue = value - this.lastMemoryUsed;
			double memoryDiffPersent = memoryDiffValue * 100.0 / totalMemory;
			if (paramBoolean) {
				if (this.progressDialog != null) {
					if (this.progressDialog.isShowing()) {
						this.progressDialog.dismiss();
					}
				}
				rocketImage.setVisibility(View.VISIBLE);
				BatteryPhoneShareHelper.sendMessage(
						this.handler,
						8,
						getString(
								R.string.memory_has_been_released,
								Formatter.formatFileSize(
										this.getBaseContext(), memoryDiffValue),
								CpuLoadCalculator.format(memoryDiffPersent)
										+ "%"));
			}
		} else if (paramBoolean) {
			showMemoryGoodToast();
		}
		// Saves this reading as the baseline and clears the pending flag set by cleanMemory.
		this.lastMemoryUsed = value;
		this.pendingMemoryCheck = false;
	}

	/**
	 * Plays the panel entry animation chosen by tipCountA (0 to 4; any other value plays none),
	 * removes the badge, shows the panel dialog, and starts WaveAnimationTask on a new thread.
	 */
	static void showAnimatedFloatation(BatteryService service) {
		switch (BatteryConstants.tipCountA) {
		case 0:
			service.floatationContentView.startAnimation(AnimationUtils
					.loadAnimation(service, R.anim.fade_in));
			break;
		case 1:
			service.floatationContentView.startAnimation(AnimationUtils
					.loadAnimation(service, R.anim.push_right_in));
			break;
		case 2:
			service.floatationContentView.startAnimation(AnimationUtils
					.loadAnimation(service, R.anim.push_left_in));
			break;
		case 3:
			service.floatationContentView.startAnimation(AnimationUtils
					.loadAnimation(service, R.anim.slide_in_down));
			break;
		case 4:
			service.floatationContentView.startAnimation(AnimationUtils
					.loadAnimation(service, R.anim.scale_fade_in));
			break;
		default:
			break;
		}
		service.checkViewState();
		if (service.floatationView != null && service.floatationView.isShown()) {
			service.windowManager.removeView(service.floatationView);
		}
		if (service.floatationDialog != null
				&& !service.floatationDialog.isShowing()) {
			service.floatationDialog.show();
		}
		new Thread(new WaveAnimationTask(service)).start();
	}

	Runnable memoryRunnable = new PeriodicRefreshTask(this);

	/**
	 * Created while the service object is built, so it runs on the thread that constructs the
	 * service.
	 */
	Handler handler = new ServiceMessageHandler(this);

	/**
	 * Routes clicks from the badge panel and the reminder dialog by view id.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.floatationCloseImage) {
			view.startAnimation(AnimationUtils.loadAnimation(
					this.getBaseContext(), R.anim.close_anim_click));
			Animation animation = null;

			// The exit animation matches the entry animation of showAnimatedFloatation;
			// AnimationEndListener handles what follows, and type 5 or above returns to the badge
			// at once.
			switch (BatteryConstants.tipCountA) {
			case 0:
				animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
				floatationContentView.startAnimation(animation);
				break;
			case 1:
				animation = AnimationUtils.loadAnimation(this,
						R.anim.push_left_out);
				floatationContentView.startAnimation(animation);
				break;
			case 2:
				animation = AnimationUtils.loadAnimation(this,
						R.anim.push_right_out);
				floatationContentView.startAnimation(animation);
				break;
			case 3:
				animation = AnimationUtils.loadAnimation(this,
						R.anim.slide_out_up);
				floatationContentView.startAnimation(animation);
				break;
			case 4:
				animation = AnimationUtils.loadAnimation(this,
						R.anim.scale_fade_out);
				floatationContentView.startAnimation(animation);
				break;
			case 5:
			default:
				animation = null;
				break;
			}

			if (animation != null) {
				animation.setAnimationListener(new AnimationEndListener(this));
			} else {
				showFloatation();
			}
		} else if (view.getId() == R.id.cleanButton) {

			// After the clean, the badge shows used percent when tipCountC is 2 and available size
			// when it is 3.
			cleanMemory(true);
			if (BatteryConstants.tipCountC == 2) {
				updateMemoryPercent();
			} else if (BatteryConstants.tipCountC == 3) {
				updateMemorySize();
			}
		} else if (view.getId() == R.id.powersaveModeLinearLayout) {

			// On rooted devices with two or more root manager apps a dialog is shown instead.
			// Otherwise the mode is selected only if its saved id matches the mode; if not, the
			// setup screen for that mode opens. Non-rooted devices select the mode directly. The
			// same rule repeats for each mode button below.
			if (RootChecker.isRooted()) {
				if (hasRootManagers()) {
					showSuperAppDialog();
				} else {
					int savedModeId = ModePrefs.getSavedModeId(
							this.preferences, 2);
					if (savedModeId == 2) {
						selectMode(R.id.powersaveModeLinearLayout);
					} else {
						launchCustomActivity(2);
					}
				}
			} else {
				selectMode(R.id.powersaveModeLinearLayout);
			}
		} else if (view.getId() == R.id.aimodeLinearLayout) {

			if (RootChecker.isRooted()) {
				if (hasRootManagers()) {
					showSuperAppDialog();
				} else {
					int savedModeId = ModePrefs.getSavedModeId(
							this.preferences, 1);
					if (savedModeId == 1) {
						selectMode(R.id.aimodeLinearLayout);
					} else {
						launchCustomActivity(1);
					}
				}
			} else {
				selectMode(R.id.aimodeLinearLayout);
			}
		} else if (view.getId() == R.id.gamemodeLinearLayout) {
			if (RootChecker.isRooted()) {
				if (hasRootManagers()) {
					showSuperAppDialog();
				} else {
					int savedModeId = ModePrefs.getSavedModeId(
							this.preferences, 3);
					if (savedModeId == 3) {
						selectMode(R.id.gamemodeLinearLayout);
					} else {
						launchCustomActivity(3);
					}
				}
			} else {
				selectMode(R.id.gamemodeLinearLayout);
			}
		} else if (view.getId() == R.id.dailymodeLinearLayout) {

			if (RootChecker.isRooted()) {
				if (hasRootManagers()) {
					showSuperAppDialog();
				} else {
					int savedModeId = ModePrefs.getSavedModeId(
							this.preferences, 4);
					if (savedModeId == 4) {
						selectMode(R.id.dailymodeLinearLayout);
					} else {
						launchCustomActivity(4);
					}
				}
			} else {
				selectMode(R.id.dailymodeLinearLayout);
			}
		} else if (view.getId() == R.id.standbyModeLinearLayout) {

			if (RootChecker.isRooted()) {
				if (hasRootManagers()) {
					showSuperAppDialog();
				} else {
					int savedModeId = ModePrefs.getSavedModeId(
							this.preferences, 5);
					if (savedModeId == 5) {
						selectMode(R.id.standbyModeLinearLayout);
					} else {
						launchCustomActivity(5);
					}
				}
			} else {
				selectMode(R.id.standbyModeLinearLayout);
			}
		} else if (view.getId() == R.id.customModeLinearLayout) {

			if (RootChecker.isRooted()) {
				if (hasRootManagers()) {
					showSuperAppDialog();
				} else {
					// Custom mode needs its own setup flag instead of a saved id check.
					if (ModePrefs.isCustomMode(this.preferences)) {
						selectMode(R.id.customModeLinearLayout);
					} else {
						launchCustomActivity(6);
					}
				}
			} else {
				selectMode(R.id.customModeLinearLayout);
			}
		} else if (view.getId() == R.id.remindClose) {
			if (this.remindDialog != null
					&& this.remindDialog.isShowing()) {
				remindDialog.dismiss();
				remindDialog = null;
			}
		} else if (view.getId() == R.id.homeButton) {
			if (floatationDialog != null) {
				if (floatationDialog.isShowing()) {
					floatationDialog.dismiss();
				}
			}
			BatteryUtils.startAsync(getBaseContext(), handler);
			sendBroadcast(new Intent("android.intent.action.SWHO_FLOATATION_WINDOW"));
		}
	}

	static void cleanMemorySilently(BatteryService service) {
		service.cleanMemory(false);
	}

	boolean customModeActive = false;

	/**
	 * Without root and without optimization, memory is cleaned directly and shown at once.
	 * Otherwise process kills and one extra StatusItem are queued. Rooted and optimized then
	 * either finishes at once on an empty queue or marks a pending check and takes the first step;
	 * in the remaining case the display updates at once while the items stay queued. paramBoolean
	 * says the user started it and controls dialogs and toasts.
	 */
	private void cleanMemory(boolean paramBoolean) {
		if (BatteryApplication.app != null) {
			try {
				if (paramBoolean) {
					if (this.progressDialog != null
							&& !this.progressDialog.isShowing()) {
						this.progressDialog.show();
					}
				}

				if (!RootChecker.isRooted()
						&& !BatteryApplication.app.getControlManager()
								.isOptimized()) {
					this.memoryInfo.cleanAll();
				} else {
					this.memoryInfo.killProcesses(modeManager);
					modeManager.add(new StatusItem(11, MemoryController
							.decryptCommand()));
				}
				if (RootChecker.isRooted()
						&& BatteryApplication.app.getControlManager()
								.isOptimized()) {
					if (modeManager.isEmpty()) {
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
						if (paramBoolean) {
							showMemoryGoodToast();
						}
					} else {
						if (paramBoolean)
							pendingMemoryCheck = true;
						onStateChanged(true, false);
					}
				} else {
					updateMemoryInfo(paramBoolean);
				}
			} catch (Exception localException) {
				Log.e("xx", "xx", localException);
			}
		}
	}

	private void showMemoryGoodToast() {
		CustomizeToast.makeText(this.getBaseContext(),
				R.string.memory_is_currently_in_a_great_state,
				Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon,
				Gravity.BOTTOM).show();
	}

	private void showToast(int textResId, int iconResId) {
		CustomizeToast.makeText(getBaseContext(), textResId,
				Toast.LENGTH_SHORT, iconResId, Gravity.BOTTOM).show();
	}

	static void showSuccessToast(BatteryService service, String text) {
		CustomizeToast.makeText(service.getBaseContext(), text,
				Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon,
				Gravity.BOTTOM).show();
	}

	/**
	 * Broadcasts the widget as disabled, marks the tapped layout and reads its mode tag. The
	 * kernel version is saved on first use, and a toast warns when the current one differs. A
	 * different mode is saved and switched to behind the loading dialog; the same mode only
	 * re-enables the widget.
	 */
	private void selectMode(int id) {
		Intent widgetIntent = new Intent("android.intent.action.BATTERY_MODE_WIDGET_ACTION");
		widgetIntent.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", false);
		widgetIntent.putExtra("android.intent.extra.MODE_TYPE", 0);
		sendBroadcast(widgetIntent);
		BatteryUtils.sendModeEvent(id);
		int selectedModeId = 0;
		int count = modeLayoutIds.length;

		for (int i = 0; i < count; i++) {
			int layoutId = modeLayoutIds[i];
			LinearLayout layout = (LinearLayout) floatationContentView
					.findViewById(layoutId);
			if (layout.getId() == id) {
				layout.setSelected(true);
				selectedModeId = ((Integer) layout.getTag()).intValue();
			} else {
				layout.setSelected(false);
			}
		}

		String version = System.getProperty("os.version");
		if (version == null)

		{
			version = "";
		}
		String language = ModePrefs.getKernelVersion(preferences);
		if ("".equals(language))

		{
			SharedPreferences.Editor editor = preferences.edit();
			language = System.getProperty("os.version");
			if (language == null)

			{
				language = "";
			}
			editor.putString("KernelVersion", language);
			editor.commit();
		}
		if (!"".equals(language) && !language.equals(version)) {
			showToast(R.string.your_kernel_version_is_different, R.drawable.dialog_alert_icon);
		}

		if (selectedModeId != modeId) {
			this.loadingText.setText(R.string.changing_mode);
			if (this.loadingDialog != null) {
				if (!this.loadingDialog.isShowing()) {
					this.loadingDialog.show();
				}
			}

			this.modeId = selectedModeId;
			ModePrefs.saveModeId(this.preferences, this.modeId);
			switchMode(this.modeId);
		} else {
			widgetIntent.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", true);
			widgetIntent.putExtra("android.intent.extra.MODE_TYPE", modeId);
			sendBroadcast(widgetIntent);
		}
	}

	/**
	 * Removes the badge and closes the panel, resets the badge window parameters and adds the
	 * badge again unless tipCountB is 2; the page shown is recorded in displayId.
	 */
	final void showFloatation() {
		this.checkViewState();
		if (this.floatationView != null && floatationView.isShown()) {
			windowManager.removeView(floatationView);
		}
		if (this.floatationDialog != null) {
			if (floatationDialog.isShowing()) {
				this.floatationDialog.dismiss();
			}
		}
		floatationLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;// 警告窗口
		floatationLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		floatationLayoutParams.format = 1;
		floatationLayoutParams.width = floatationWidth;
		floatationLayoutParams.height = floatationHeight;
		floatationLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		this.checkViewState();
		if (this.floatationView != null && BatteryConstants.tipCountB != 2) {
			try {
				this.windowManager.addView(floatationView,
						floatationLayoutParams);
			} catch (Exception e) {
			}
		}
		this.displayId = ((HorizontalPager) floatationContentView.findViewById(R.id.serverHorizontalPager)).getCurrentScreen();
	}

	Runnable cleanRunnable = new InternalCheckTask(this);

	/**
	 * Each call takes one queued step and shows its title with the remaining count. With the queue
	 * empty it closes the loading dialog, reports memory using the pending flag from cleanMemory,
	 * and broadcasts the new mode to listeners and the widget.
	 */
	@Override
	public final void onDone() {
		if (!modeManager.isEmpty()) {
			StatusItem statusItem = modeManager.poll();
			if (CallbackHolder.getInstance().getCallback() != null) {
				CallbackHolder
						.getInstance()
						.getCallback()
						.setLoadingText(
								getString(statusItem.getTitleResId())
										+ "(" + modeManager.size() + ")");
			}
			this.loadingText.setText(getString(statusItem.getTitleResId())
					+ "(" + modeManager.size() + ")");
			BatteryApplication.app.getControlManager().showStatus(
					statusItem.getLabel() + " \r");
		} else if (modeManager.isEmpty()) {
			if (this.loadingDialog != null) {
				if (this.loadingDialog.isShowing()) {
					this.loadingDialog.dismiss();
				}
			}
			if (CallbackHolder.getInstance().getCallback() != null) {
				CallbackHolder.getInstance().getCallback().onServiceStarted();
			}

			this.updateMemoryInfo(this.pendingMemoryCheck);

			Intent modeIntent = new Intent(
					"com.elravia.battery.intent.action.ACTION_CHANGED_MODE");
			modeIntent.putExtra(
					"android.intent.extra.EXTRA_CHANGED_MODE_TYPE", modeId);
			sendBroadcast(modeIntent);

			Intent widgetIntent = new Intent(
					"android.intent.action.BATTERY_MODE_WIDGET_ACTION");
			widgetIntent.putExtra("android.intent.extra.EXTRA_MODE_ENABLE",
					true);
			widgetIntent.putExtra("android.intent.extra.MODE_TYPE", modeId);
			sendBroadcast(widgetIntent);
		}
	}

	/**
	 * With paramBoolean1 true it takes one queued step, shows its title and remaining count, and
	 * broadcasts WIPE_BATTERY; an empty queue does nothing. With false it closes both dialogs,
	 * tells the callback the service started, and shows a wait toast when paramBoolean2 is true.
	 */
	@Override
	public final void onStateChanged(boolean paramBoolean1,
			boolean paramBoolean2) {
		if (paramBoolean1) {
			if (!modeManager.isEmpty()) {
				StatusItem statusItem = modeManager.poll();
				if (CallbackHolder.getInstance().getCallback() != null) {
					CallbackHolder
							.getInstance()
							.getCallback()
							.setLoadingText(
									getString(statusItem.getTitleResId())
											+ "(" + modeManager.size() + ")");
				}
				this.loadingText.setText(getString(statusItem.getTitleResId())
						+ "(" + modeManager.size() + ")");
				BatteryApplication.app.getControlManager().showStatus(
						statusItem.getLabel() + " \r");
				this.sendBroadcast(new Intent("android.intent.action.WIPE_BATTERY"));
			}
		} else {
			if (this.progressDialog != null) {
				if (this.progressDialog.isShowing()) {
					this.progressDialog.dismiss();
				}
			}
			if (this.loadingDialog != null) {
				if (this.loadingDialog.isShowing()) {
					this.loadingDialog.dismiss();
				}
			}
			if (CallbackHolder.getInstance().getCallback() != null) {
				CallbackHolder.getInstance().getCallback().onServiceStarted();
			}
			if (paramBoolean2) {
				CustomizeToast.makeText_2(getBaseContext(), R.string.please_wait,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	Runnable wifiTipRunnable = new ModeSwitchTask(this);

	private ScreenStateReceiver serviceNotifier;

	/**
	 * Reads battery and CPU data through BatteryExec and passes them to updateBatteryStatus. When
	 * lowAlertSent is set, a non-negative value from BatteryUtils.readBatteryTemperature replaces
	 * the level, capped at 100.
	 */
	static void refreshBatteryStatus(BatteryService batteryService) {
		BatteryExec.getInstance().batteryUpdate();
		BatteryExec.getInstance().scalingCurFreq();
		int level = BatteryExec.getInstance().getLastBatteryLevel() * 100
				/ batteryCapacity;
		if (BatteryConstants.lowAlertSent) {
			int temp = BatteryUtils.readBatteryTemperature();
			if (temp >= 0)
				level = temp > 100 ? 100 : temp;
		}
		batteryService
				.updateBatteryStatus(
						BatteryExec.getInstance().getLastScalingCurFreq(),
						BatteryExec.getInstance().getLastPlugType(),
						level,
						BatteryExec.getInstance().getLastBatteryHealth(),
						BatteryExec.getInstance().getLastBatteryVoltage(),
						BatteryExec.getInstance().getLastBatteryTemperature(),
						BatteryExec.getInstance().getLastBatteryStatus());
	}

	Runnable modeSwitchRunnable = new PeriodicStateTask(this);

	/**
	 * Expects a value in tenths: 325 gives "32.5", -15 gives "-1.5".
	 */
	static String formatTenths(int val) {
		return BatteryUtils.formatTenths(val);
	}

	/**
	 * Last health and temperature texts; updateNotification puts both on the notification.
	 */
	String batteryHealthText, batteryTempText;
	int healthStatus;

	private BatteryDatabaseManager batteryRecordStore;

	/**
	 * Fills the panel and badge from one battery reading. frequency is in kHz: 1,500,000 shows
	 * "1500MHz", and is shown only when not above the scaling maximum. status follows
	 * BatteryManager: 2 charging (plug 1 is AC, other positive values USB), 3 discharging, 4 not
	 * charging, 5 full. health 2 to 6 are good, overheat, dead, over-voltage and unspecified
	 * failure.
	 */
	final void updateBatteryStatus(int frequency, int plugType,
			int batteryLevel, int health, int voltage, int temperature,
			int status) {

		// The badge shows the level only in display type 0 and only for a positive level.
		if (BatteryConstants.tipCountC == 0 && batteryLevel > 0) {
			levelText.setText((new StringBuilder())
					.append(batteryLevel)
					.toString());
		}
		if (frequency == 0) {
			cpuLabelLayout.setVisibility(View.GONE);
		} else {
			cpuLabelLayout.setVisibility(View.VISIBLE);
		}
		BatteryExec.getInstance().scalingMaxFrequencies();
		int maxFreq = BatteryExec.getInstance().getLastScalingMaxFreq();
		if (frequency <= maxFreq) {
			cpuText.setText((new StringBuilder())
					.append(frequency / 1000)
					.append("MHz")
					.toString());
		}
		voltageText.setText(
				(new StringBuilder())
						.append(voltage)
						.append(" ")
						.append(getString(R.string.battery_voltage_units))
						.toString());

		if (BatteryConstants.tempAlertSent) {
			batteryTempText = BatteryUtils.formatFahrenheit(getBaseContext(),
					temperature);
			temperatureText.setText(batteryTempText);
		} else {
			batteryTempText = String.format("%s%s", formatTenths(temperature),
					getString(R.string.battery_temperature_units));
			temperatureText.setText(batteryTempText);
		}
		String batteryStatusText = "";
		if (status == 2) {
			batteryStatusText = getString(R.string.battery_status_charging);
			if (plugType > 0) {
				batteryStatusText += " ";
				batteryStatusText += getString(plugType == 1 ? R.string.battery_status_charging_ac
						: R.string.battery_status_charging_usb);
			}
		} else if (status == 3) {
			batteryStatusText = getString(R.string.battery_status_discharging);
		} else if (status == 4) {
			batteryStatusText = getString(R.string.battery_status_not_charging);
		} else if (status == 5) {
			batteryStatusText = getString(R.string.battery_status_full);
		} else {
			batteryStatusText = getString(R.string.battery_status_unknown);
		}
		statusText.setText(batteryStatusText);

		healthStatus = health;

		if (health == 2) {
			batteryHealthText = getString(R.string.battery_health_good);
			healthText.setTextColor(-12345809);
		} else if (health == 3) {
			batteryHealthText = getString(R.string.battery_health_overheat);
			healthText.setTextColor(0xff888888);
		} else if (health == 4) {
			batteryHealthText = getString(R.string.battery_health_dead);
			healthText.setTextColor(0xff888888);
		} else if (health == 5) {
			batteryHealthText = getString(R.string.battery_health_over_voltage);
			healthText.setTextColor(0xff888888);
		} else if (health == 6) {
			batteryHealthText = getString(R.string.battery_health_unspecified_failure);
			healthText.setTextColor(0xff888888);
		} else {
			batteryHealthText = getString(R.string.battery_health_unknown);
			healthText.setTextColor(0xff888888);
		}
		healthText.setText(batteryHealthText);

		// A level that rises while not charging is logged and may raise a tip notification: last
		// 40, now 42 while discharging records 40 to 42. A last level of -1 or 0 and a new level
		// of 100 are skipped.
		if ((status != 2)
				&& (lastBatteryLevel < batteryLevel && batteryLevel != 100 && lastBatteryLevel != -1 && lastBatteryLevel != 0)) {
			try {
				this.batteryRecordStore.openWritable();
				this.batteryRecordStore.insertOptimization(
						lastBatteryLevel, batteryLevel, modeId,
						System.currentTimeMillis());
				this.batteryRecordStore.close();
				if (BatteryConstants.notifyEnabled) {
					CharSequence contentTitle = getText(R.string.important_tips);
					CharSequence contentText = getString(
							R.string.we_improve_the_power_for_you,
							CpuLoadCalculator
									.format(lastBatteryLevel) + "%",
							CpuLoadCalculator.format(batteryLevel))
							+ "%";
					Context context = getBaseContext();

					String text1 = contentTitle.toString();
					String text2 = contentText.toString();
					if (!StringUtils.isEmpty(text1)) {

						if (!StringUtils.isEmpty(text2)) {
							try {
								NotificationManager notificationManager = (NotificationManager) context
										.getSystemService(
												Context.NOTIFICATION_SERVICE);
								Intent intent = new Intent(context,
										BatteryOptimizeActivity.class);
								PendingIntent contentIntent = PendingIntent
										.getActivity(context, 0, intent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								Notification tipNotification = new Notification.Builder(
										context).setSmallIcon(R.drawable.icon_status)
										.setTicker(text2)
										.setWhen(System.currentTimeMillis())
										.setContentTitle(text1).setContentText(text2)
										.setContentIntent(contentIntent).build();
								// The tip notification is ongoing but also cancels itself when
								// tapped.
								tipNotification.flags = Notification.FLAG_AUTO_CANCEL
										| Notification.FLAG_ONGOING_EVENT;
								notificationManager.notify(
										R.string.important_tips, tipNotification);
							} catch (Exception e) {

							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("BatteryService", "Exception", e);
			}
		}
		// The notification refreshes on the executor when the level changed or none was shown. For
		// themes with per-level icons, the level shown is recovered from the current icon's index,
		// and a mismatch also triggers a refresh.
		if (BatteryConstants.soundEnabled) {
			if ((lastBatteryLevel != batteryLevel || lastBatteryLevel == -1)) {
				lastBatteryLevel = batteryLevel;
				executor.submit(new NotificationUpdateTask(this));
			} else {
				if ((BatteryConstants.lastLevel != 7 && BatteryConstants.lastLevel < 9)) {
					int paramInt = -1;
					if (BatteryConstants.lastLevel == 0) {
						paramInt = indexInBatteryDigitIcons(this.notification.icon);
					} else {
						if (BatteryConstants.lastLevel == 2) {
							paramInt = indexInGreenStatIcons(this.notification.icon);
						} else {
							if (BatteryConstants.lastLevel == 3) {
								paramInt = indexInOrangeIcons(this.notification.icon);
							} else {
								if (BatteryConstants.lastLevel == 1) {
									paramInt = indexInWhiteIcons(this.notification.icon);
								} else {
									if (BatteryConstants.lastLevel == 4) {
										paramInt = indexInBlueIcons(this.notification.icon);
									} else {
										if (BatteryConstants.lastLevel == 5) {
											paramInt = indexInHelloKittyIcons(this.notification.icon);
										} else {
											if (BatteryConstants.lastLevel == 6) {
												paramInt = indexInGreenIcons(this.notification.icon);
											} else {
												if (BatteryConstants.lastLevel == 8) {
													paramInt = indexInStatIcons(this.notification.icon);
												} else {
													paramInt = indexInBatteryDigitIcons(this.notification.icon);
												}
											}
										}
									}
								}
							}
						}
					}
					if (batteryLevel != paramInt) {
						lastBatteryLevel = batteryLevel;
						executor.submit(new NotificationUpdateTask(this));
					}
				}
			}
		}
		// Set after the checks above, so the next reading compares against this one.
		lastBatteryLevel = batteryLevel;
		this.memoryInfo.refreshMemoryInfo();
		long memAvail = this.memoryInfo.getAvailMem();
		double memPercent = (totalMemory - memAvail) * 100.0 / totalMemory;
		ramText.setText(
				Formatter.formatFileSize(getBaseContext(), totalMemory
						- memAvail)
						+ "/"
						+ Formatter.formatFileSize(getBaseContext(), totalMemory)
						+ " -- "
						+ CpuLoadCalculator.format(memPercent)
						+ "%");
		lastMemoryUsed = memAvail;
	}

	/**
	 * Maps mode ids 2 to 5 to their names; 1, 6 and any other id get the AI mode name.
	 */
	static int getModeNameResId(int mode) {
		int resId = R.string.ai_mode;
		switch (mode) {
		case 2:
			resId = R.string.powersave_mode;
			break;
		case 3:
			resId = R.string.game_video_mode;
			break;
		case 4:
			resId = R.string.daily_mode;
			break;
		case 5:
			resId = R.string.standby_mode;
			break;
		default:
			break;
		}
		return resId;
	}

	/**
	 * Tracks a drag of the badge. touchState becomes 1 once the pointer moves more than touchSlop
	 * on either axis from the last point. Each move while dragging repositions the badge from the
	 * raw screen coordinates and saves the position; a release after a drag does the same. A tap
	 * leaves the state at 0.
	 */
	static void handleTouch(BatteryService service, MotionEvent event) {
		service.rawY = event.getRawY();
		service.rawX = event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			service.touchState = 0;
			service.touchDownY = event.getY();
			service.touchDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (service.touchState == 1) {
				service.moveFloatation();
				service.saveWindowPosition();
			}
			service.touchState = 0;
			break;
		case MotionEvent.ACTION_MOVE: {
			float x = event.getX();
			if ((int) Math.abs(x - service.touchDownX) > service.touchSlop) {
				service.touchState = 1;
			}
			float y = event.getY();
			if ((int) Math.abs(y - service.touchDownY) > service.touchSlop) {
				service.touchState = 1;
			}
			if (service.touchState == 1) {
				// The last point is updated on each drag step, so the slop test is measured step
				// by step.
				service.touchDownX = x;
				service.touchDownY = y;
				service.moveFloatation();
				service.saveWindowPosition();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			service.touchState = 0;
			break;
		default:
			break;
		}
	}

	int checkDelay = 60 * 1000;
	Runnable lockScreenRunnable = new InternalUpdateTask(this);

	/**
	 * Linear searches for an icon id in one theme array; they return the index, or 0 when not
	 * found, which cannot be told apart from index 0.
	 */
	private static int indexInBatteryDigitIcons(int value) {
		int len = BatteryConstants.battery_digit_icons.length;
		for (int i = 0; i < len; i++) {
			if (value == BatteryConstants.battery_digit_icons[i]) {
				return i;
			}
		}
		return 0;
	}

	private static int indexInGreenStatIcons(int value) {
		int len = BatteryConstants.green_stat_battery_icons.length;
		for (int i = 0; i < len; i++) {
			if (value == BatteryConstants.green_stat_battery_icons[i]) {
				return i;
			}
		}
		return 0;
	}

	private static int indexInOrangeIcons(int value) {
		int len = BatteryConstants.orange_battery_icons.length;
		for (int i = 0; i < len; i++) {
			if (value == BatteryConstants.orange_battery_icons[i]) {
				return i;
			}
		}
		return 0;
	}

	private static int indexInWhiteIcons(int value) {
		int len = BatteryConstants.white_battery_icons.length;
		for (int i = 0; i < len; i++) {
			if (value == BatteryConstants.white_battery_icons[i]) {
				return i;
			}
		}
		return 0;
	}

	private static int indexInBlueIcons(int value) {
		int len = BatteryConstants.blue_battery_status_icons.length;
		for (int i = 0; i < len; i++) {
			if (value == BatteryConstants.blue_battery_status_icons[i]) {
				return i;
			}
		}
		return 0;
	}

	private static int indexInHelloKittyIcons(int value) {
		int len = BatteryConstants.hello_kitty_digit_icons.length;
		for (int i = 0; i < len; i++) {
			if (value == BatteryConstants.hello_kitty_digit_icons[i]) {
				return i;
			}
		}
		return 0;
	}

	private static int indexInGreenIcons(int value) {
		int len = BatteryConstants.green_battery_icons.length;
		for (int i = 0; i < len; i++) {
			if (value == BatteryConstants.green_battery_icons[i]) {
				return i;
			}
		}
		return 0;
	}

	private static int indexInStatIcons(int value) {
		int len = BatteryConstants.stat_battery_icons.length;
		for (int i = 0; i < len; i++) {
			if (value == BatteryConstants.stat_battery_icons[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Rebuilds the notification icon for the current level and posts it, or stops foreground state
	 * when soundEnabled is false. With lowAlertSent, a temperature above 100 leaves the level at
	 * 100 and a negative one uses the battery level. Theme 0 and unknown themes use the digit
	 * icons. Message 2 with the level goes to the handler.
	 */
	static void refreshNotificationIcon(BatteryService service) {
		int level = 100;
		if (!BatteryConstants.soundEnabled) {
			service.stopForegroundCompat();
		} else {
			int batteryLevel = BatteryExec.getInstance().getLastBatteryLevel()
					* 100 / batteryCapacity;
			if (BatteryConstants.lowAlertSent) {
				int temp = BatteryUtils.readBatteryTemperature();
				if (temp >= 0) {
					if (temp <= 100) {
						level = temp;
					}
				} else {
					level = batteryLevel;
				}
			} else {
				level = batteryLevel;
			}
			service.lastBatteryLevel = level;
			if (BatteryConstants.lastLevel != 0) {
				if (BatteryConstants.lastLevel == 2) {
					service.notification.icon = BatteryConstants.green_stat_battery_icons[level];
				} else if (BatteryConstants.lastLevel == 3) {
					service.notification.icon = BatteryConstants.orange_battery_icons[level];
				} else if (BatteryConstants.lastLevel == 1) {
					service.notification.icon = BatteryConstants.white_battery_icons[level];
				} else if (BatteryConstants.lastLevel == 4) {
					service.notification.icon = BatteryConstants.blue_battery_status_icons[level];
				} else if (BatteryConstants.lastLevel == 5) {
					service.notification.icon = BatteryConstants.hello_kitty_digit_icons[level];
				} else if (BatteryConstants.lastLevel == 7) {
					service.notification.icon = R.drawable.icon_status;
				} else if (BatteryConstants.lastLevel == 8) {
					service.notification.icon = BatteryConstants.stat_battery_icons[level];
				} else if (BatteryConstants.lastLevel == 9) {
					service.notification.icon = R.drawable.icon_leaf_yellow;
				} else if (BatteryConstants.lastLevel == 10) {
					service.notification.icon = R.drawable.icon_leaf_green;
				} else if (BatteryConstants.lastLevel == 11) {
					service.notification.icon = R.drawable.icon_leaf_white;
				} else if (BatteryConstants.lastLevel == 12) {
					service.notification.icon = R.drawable.icon_one_leaf;
				} else if (BatteryConstants.lastLevel == 13) {
					service.notification.icon = R.drawable.icon_four_leaf;
				} else if (BatteryConstants.lastLevel == 14) {
					service.notification.icon = R.drawable.icon_six_leaf;
				} else if (BatteryConstants.lastLevel == 15) {
					service.notification.icon = R.drawable.icon_one_leaf_white;
				} else if (BatteryConstants.lastLevel == 16) {
					service.notification.icon = R.drawable.icon_four_leaf_white;
				} else if (BatteryConstants.lastLevel == 17) {
					service.notification.icon = R.drawable.icon_six_leaf_white;
				} else if (BatteryConstants.lastLevel == 18) {
					service.notification.icon = R.drawable.icon_sixleaf;
				} else {
					service.notification.icon = BatteryConstants.battery_digit_icons[level];
				}
			} else {
				service.notification.icon = BatteryConstants.battery_digit_icons[level];
			}
			BatteryPhoneShareHelper.sendMessage(service.handler, 2,
					service.lastBatteryLevel);
			service.notification.contentView = service.remoteViews;
			service.notification.contentIntent = service.contentIntent;
			service.startForegroundCompat(service.notification);
		}
	}

	/**
	 * Any network becoming connected triggers checkForUpdate. A Wi-Fi disconnect schedules the
	 * reminder when WifiTipType is not 0: 1 waits 1 minute, 2 five, 3 fifteen, 4 ten, 5 fifteen, 6
	 * twenty, and others five. A Wi-Fi connection closes the reminder and cancels the pending one.
	 */
	static void handleConnectivityChange(BatteryService service, Intent intent) {
		if (intent != null) {
			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra("networkInfo");
			if (networkInfo != null
					&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				service.checkForUpdate();
			}
			if (networkInfo != null
					&& networkInfo.getState() == NetworkInfo.State.DISCONNECTED
					&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// The assignment inside the condition also refreshes the static tip type on each
				// disconnect.
				if (service.preferences != null
						&& (BatteryConstants.minLevelB = service.preferences
								.getInt("WifiTipType", 2)) != 0) {
					service.handler.removeCallbacks(service.wifiTipRunnable);
					int delay;
					switch (BatteryConstants.minLevelB) {
					case 1:
						delay = 60000;
						break;
					case 2:
						delay = 300000;
						break;
					case 3:
						delay = 900000;
						break;
					case 4:
						delay = 600000;
						break;
					case 5:
						delay = 900000;
						break;
					case 6:
						delay = 1200000;
						break;
					default:
						delay = 300000;
						break;
					}
					service.handler.postDelayed(service.wifiTipRunnable, delay);
				}
			} else if (networkInfo != null
					&& networkInfo.getState() == NetworkInfo.State.CONNECTED
					&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				if (service.remindDialog != null
						&& service.remindDialog.isShowing()) {
					service.remindDialog.dismiss();
					service.remindDialog = null;
				}
				service.handler.removeCallbacks(service.wifiTipRunnable);
			}
		}
	}

	/**
	 * Hides both the panel and the badge, keeping the current page in displayId.
	 */
	static void hideFloatation(BatteryService service) {
		if (service.floatationDialog.isShowing()) {
			service.floatationDialog.dismiss();
		}
		service.checkViewState();
		if (service.floatationView != null && service.floatationView.isShown()) {
			service.windowManager.removeView(service.floatationView);
		}
		service.displayId = ((HorizontalPager) service.floatationContentView
				.findViewById(R.id.serverHorizontalPager)).getCurrentScreen();
	}

	/**
	 * Key code 4 is KeyEvent.KEYCODE_BACK: Back on the panel returns to the badge.
	 */
	@Override
	public final void onKeyPressed(int keyCode) {
		if (keyCode == 4) {
			showFloatation();
		}
	}

	@Override
	public final void onDialogShown(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * These flags are read by handleScreenOn to decide whether Wi-Fi or mobile data is checked
	 * again.
	 */
	static void saveWifiState(BatteryService service, boolean enabled) {
		SharedPreferences.Editor editor = service.preferences.edit();
		editor.putBoolean("TurnOnWiFi", enabled);
		editor.commit();
	}

	static void saveMobileState(BatteryService service, boolean enabled) {
		SharedPreferences.Editor editor = service.preferences.edit();
		editor.putBoolean("TurnOnMobile", enabled);
		editor.commit();
	}

	/**
	 * For screen-state custom mode with the default settings in force, posts customModeRunnable
	 * after CustomModeLockInterval minutes (default 2, so 120,000 ms). With wireless checks on, it
	 * clears pending radio tasks, then turns off mobile data after WirelessInterval seconds
	 * (default 5, so 5000 ms) when it is on outside airplane mode, or else turns off Wi-Fi when
	 * both are allowed and Wi-Fi is on. The lock-screen task runs after 10 s when enabled.
	 */
	static void handleScreenOff(BatteryService service) {
		int mode = service.preferences.getInt("ModeId", 1);
		BatteryConstants.useCustomIcons = service.preferences.getBoolean(
				"CleanLockScreen", false);
		if (mode == 6 && service.preferences.getInt("CustomModeType", 1) == 2
				&& !service.customModeActive) {
			service.handler.postDelayed(service.customModeRunnable,
					60000 * BatteryConstants.alertLevel);
		}
		if (service.preferences.getBoolean("TurnWirelessCheck", false)) {
			service.handler.removeCallbacks(service.wifiCheckRunnable);
			service.handler.removeCallbacks(service.mobileCheckRunnable);
			service.handler.removeCallbacks(service.mobileDataOffRunnable);
			service.handler.removeCallbacks(service.wifiOffRunnable);
			service.handler.removeCallbacks(service.wirelessRunnable);
			service.handler.removeCallbacks(service.cleanRunnable);
			boolean mobileDataEnable = service.preferences.getBoolean(
					"MobileDataEnable", true);
			boolean wifiEnable = service.preferences.getBoolean("WiFiEnable",
					true);
			AirplaneMode.getInstance();
			if (!AirplaneMode.isAirplaneModeOn()
					&& MobileDataMode.getInstance().getMobileDataState()) {
				service.handler.removeCallbacks(service.mobileDataOffRunnable);
				int delay = BatteryConstants.warnLevel * 1000;
				service.handler.postDelayed(service.mobileDataOffRunnable,
						delay);
			} else if (wifiEnable && mobileDataEnable) {
				AirplaneMode.getInstance();
				if (!AirplaneMode.isAirplaneModeOn()
						&& WifiMode.getInstance().getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					int delay = BatteryConstants.warnLevel * 1000;
					service.handler.removeCallbacks(service.wifiOffRunnable);
					service.handler.postDelayed(service.wifiOffRunnable, delay);
				}
			}
		}
		if (BatteryConstants.useCustomIcons) {
			service.handler.postDelayed(service.lockScreenRunnable, 10000L);
		}
	}

	/**
	 * Restores the custom default settings if the switch settings were in force, then shows the
	 * current level on the badge and queues a notification refresh; a raw level of 0 keeps the
	 * last shown value. With wireless checks on, it cancels the pending turn-off tasks and, after
	 * 2 and 3 seconds, rechecks mobile data and Wi-Fi if the saved flags say so.
	 */
	static void handleScreenOn(BatteryService service) {
		int level = 100;
		int mode = service.preferences.getInt("ModeId", 1);
		if (mode == 6 && service.preferences.getInt("CustomModeType", 1) == 2
				&& service.customModeActive) {
			service.switchMode(mode);
		}
		BatteryExec.getInstance().batteryUpdate();
		if (BatteryExec.getInstance().getLastBatteryLevel() != 0) {
			int batteryLevel = BatteryExec.getInstance().getLastBatteryLevel()
					* 100 / batteryCapacity;
			if (BatteryConstants.lowAlertSent) {
				int temp = BatteryUtils.readBatteryTemperature();
				if (temp >= 0) {
					if (temp <= 100) {
						level = temp;
					}
				} else {
					level = batteryLevel;
				}
			} else {
				level = batteryLevel;
			}
			service.levelText.setText("" + level);
			service.executor.submit(new NotificationUpdateTask(service));
		} else {
			service.levelText.setText("" + service.lastBatteryLevel);
		}
		if (service.preferences.getBoolean("TurnWirelessCheck", false)) {
			service.handler.removeCallbacks(service.wifiCheckRunnable);
			service.handler.removeCallbacks(service.mobileCheckRunnable);
			service.handler.removeCallbacks(service.mobileDataOffRunnable);
			service.handler.removeCallbacks(service.wifiOffRunnable);
			service.handler.removeCallbacks(service.wirelessRunnable);
			service.handler.removeCallbacks(service.cleanRunnable);
			boolean turnOnWireless = service.preferences.getBoolean(
					"TurnOnWireless", true);
			boolean turnOnWifi = service.preferences.getBoolean("TurnOnWiFi",
					false);
			boolean turnOnMobile = service.preferences.getBoolean(
					"TurnOnMobile", false);
			if (turnOnWireless) {
				WirelessNotifier.cancelWirelessNotification(service.getBaseContext());
				if (turnOnMobile) {
					service.handler.postDelayed(service.mobileCheckRunnable,
							2000L);
				}
				if (turnOnWifi) {
					service.handler.postDelayed(service.wifiCheckRunnable,
							3000L);
				}
			}
		}
	}

	/**
	 * Shows at most one reminder, and none while the panel is open.
	 */
	static void showWifiReminder(BatteryService service) {
		if (service.remindDialog == null
				&& !service.floatationDialog.isShowing()) {
			service.remindDialog = new ReminderDialog(service);
			service.remindDialog.findViewById(R.id.remindClose)
					.setOnClickListener(service);
			service.remindDialog.populate();
		}
	}

	Runnable wirelessRunnable = new StateUpdateTask(this);
	float rawY;
	float rawX;
	/**
	 * Starts at 0 because screenWidth is still 0 when field initializers run; onCreate and
	 * onConfigurationChanged set it.
	 */
	int screenSize = screenWidth;
	int floatationX;
	int floatationY;
	int touchSlop;
	float touchDownX;
	float touchDownY;
	/**
	 * 0 while idle or tapping, 1 while dragging; see handleTouch.
	 */
	int touchState = 0;
	Runnable layoutRunnable = new DelayedMessageTask(this);
	private BroadcastReceiver intentReceiver = new SystemEventReceiver(this);
	/**
	 * Chooses the sub-mode for screen-state custom mode; true means the default settings.
	 */
	boolean useDefaultMode = true;
	Runnable wifiCheckRunnable = new FirstRefreshTask(this);
	Runnable mobileCheckRunnable = new SecondRefreshTask(this);
	Runnable mobileDataOffRunnable = new MobileDataOffTask(this);
	Runnable wifiOffRunnable = new WifiOffTask(this);
	Runnable customModeRunnable = new CustomModeCheckTask(this);
	Runnable backgroundRunnable = new BackgroundTask(this);
	Runnable scheduledRunnable = new ScheduledTask(this);
	Runnable mobileDataOnRunnable = new MobileDataEnableTask(this);
	Runnable wifiOnRunnable = new WifiEnableTask(this);
	long lastRxBytes = 0l;
	private Runnable modeTimerRunnable = new WifiAutoDisableTask(this);

	/**
	 * Places the badge under the finger. With right gravity, x = screenWidth - rawX - width / 2
	 * centers it horizontally: 1080 wide, rawX 900 and width 110 give 125 px from the right edge.
	 * y = rawY - height puts it just above the touch point.
	 */
	final void moveFloatation() {
		this.screenWidth = getResources().getDisplayMetrics().widthPixels;
		this.screenHeight = getResources().getDisplayMetrics().heightPixels;
		orientation = getResources().getConfiguration().orientation;
		floatationX = (int) ((screenWidth - rawX) - floatationWidth / 2);
		floatationY = (int) ((rawY - floatationHeight));
		updateFloatationBackground();
		floatationLayoutParams.x = floatationX;
		floatationLayoutParams.y = floatationY;
		if (floatationView != null && floatationView.isShown()) {
			try {
				windowManager.updateViewLayout(floatationView,
						floatationLayoutParams);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * x counts from the right edge, so x at or above half the width puts the badge on the left
	 * half: on a 1080-pixel screen x = 600 takes the left background. The drawable is set only
	 * when it changes.
	 */
	final void updateFloatationBackground() {
		if (floatationX >= screenWidth / 2 && floatationX <= screenWidth) {
			if (floatationLayout.getBackground() != leftBackground) {
				floatationLayout.setBackgroundDrawable(leftBackground);
			}
		} else {
			if (floatationLayout.getBackground() != rightBackground) {
				floatationLayout.setBackgroundDrawable(rightBackground);
			}
		}
		if (BatteryConstants.tipCountB != 3) {
			if (levelText != null) {
				levelText.setGravity(Gravity.CENTER);
			}
		} else {
			floatationLayout.setBackgroundDrawable(null);
			if (floatationX >= screenWidth / 2 && floatationX <= screenWidth) {
				if (levelText != null) {
					levelText.setGravity(Gravity.LEFT);
				}
			} else {
				if (levelText != null) {
					levelText.setGravity(Gravity.RIGHT);
				}
			}
		}
	}

	/**
	 * Keeps displayId and the indicator in step with the pager; nothing changes before the
	 * indicator exists.
	 */
	@Override
	public void onScreenSwitched(int paramInt) {
		if (this.flowIndicator != null) {
			this.displayId = paramInt;
			this.flowIndicator.onSwitched(paramInt);
		}
	}

	/**
	 * "info=ok" marks the first report done, so checkForUpdate moves to daily reports. "alive=ok"
	 * with paramBoolean true stores the event time and flushes analytics; other replies are
	 * ignored.
	 */
	@Override
	public final void onUpdateResult(String paramString, boolean paramBoolean) {
		if (!StringUtils.isEmpty(paramString)) {
			if ("info=ok".equals(paramString.trim())) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("updateinfodata", true);
				editor.commit();
			} else {
				if ("alive=ok".equals(paramString.trim())) {
					if (paramBoolean) {
						saveUpdateTime(System.currentTimeMillis());
						Analytics.getInstance();
						Analytics.flush();
					}
				}
			}
		}
	}

	ArrayList modeItems;

	/**
	 * The int is used as the toast icon resource with the failure text.
	 */
	@Override
	public final void onItemSelected(int paramInt) {
		showToast(R.string.failure, paramInt);
	}

	@Override
	public final void update() {
		BatteryApplication.app.getControlManager().reset();
	}

	/**
	 * True when two or more root manager apps are installed; the mode buttons then show a dialog
	 * instead of changing mode.
	 */
	private boolean hasRootManagers() {
		return BatteryUtils.countRootManagers(this.getBaseContext()) >= 2;
	}

	private void showSuperAppDialog() {
		SuperAppDialog superAppDialog = new SuperAppDialog(this.getBaseContext());
		if (!superAppDialog.isShowing()) {
			superAppDialog.show();
		}
	}

	private EngineLoadingDialog loadingDialog;

	ReminderDialog remindDialog;

	/**
	 * Removes any pending check, recomputes checkInterval from currentModeType and posts one
	 * delayed check; index 0 gives -1, so nothing is posted.
	 */
	private void scheduleModeTimer() {
		this.handler.removeCallbacks(this.modeSwitchRunnable);
		updateCheckInterval(currentModeType);
		if (checkInterval > 0L)
		{
			this.handler.postDelayed(this.modeSwitchRunnable,
					this.checkInterval);
		}
	}

	/**
	 * Badge touches go to the GestureDetector, whose result says whether the touch was consumed.
	 */
	@Override
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		return gestureDetector.onTouchEvent(paramMotionEvent);
	}

	/**
	 * Converts the percent in screenBrightnessValue to a brightness value, sets the app window's
	 * screenBrightness to that value divided by BrightnessMode.brightnessCeiling, and applies it
	 * system-wide. The window attributes are fetched once and cached. The row in slot 11 is
	 * refreshed afterwards.
	 */
	@Override
	public void run() {
		BrightnessMode.getInstance();
		int value = BrightnessMode.percentToBrightness(screenBrightnessValue);
		WindowManager.LayoutParams localLayoutParams = brightnessParams;
		int modeAuto = BrightnessMode.brightnessCeiling;
		if (localLayoutParams == null) {
			localLayoutParams = BatteryApplication.app.getWindow()
					.getAttributes();
			brightnessParams = localLayoutParams;
		}
		localLayoutParams.screenBrightness = (float) value / modeAuto;
		BatteryApplication.app.getWindow().setAttributes(localLayoutParams);
		BrightnessMode.getInstance();
		BrightnessMode.setBrightness(value);
		if (rowManager.getSlot11() != null) {
			rowManager.getSlot11().refresh();
		}
	}

	private int screenBrightnessValue;

	private WindowManager.LayoutParams brightnessParams;

	private int cpuRamLabelIds[] = { R.id.cpuLabel, R.id.cpu,
			R.id.batteryStatus, R.id.status, R.id.batteryHealth, R.id.health,
			R.id.batteryVoltage, R.id.voltage, R.id.batteryTemperature,
			R.id.temperature, R.id.ramLabel, R.id.ram };

	int modeButtonIds[] = { R.id.ai_mode, R.id.powersave_mode,
			R.id.game_video_mode, R.id.daily_mode, R.id.standby_mode,
			R.id.custom_mode };

	private TextView loadingText;

	View floatationView;
}
