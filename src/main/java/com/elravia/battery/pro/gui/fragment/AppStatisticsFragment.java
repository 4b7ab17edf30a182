/*
 * Builds a list of apps and hardware parts ranked by estimated battery drain, with a history chart
 * or a duration line as the list header. onActivityCreated wires up views and receivers and starts
 * a StatsLoader thread. collectStats, which execute calls, reads the platform's hidden battery
 * statistics by reflection. computeUidPower, addScreenPower, the signal methods and addPowerEntry
 * then fill allStats and add to the shared totalPower and maxPower. The entries become
 * BatteryEntry rows, are compared with rows saved for the same plug type, then sorted, saved and
 * handed to the UI thread. On failure, onStatsError shows buttons whose shell commands onToggled
 * and onReset feed to the control manager.
 */
package com.elravia.battery.pro.gui.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.analytics.Analytics;
import com.common.codec.Codec;
import com.common.util.BatteryPhoneShareHelper;
import com.common.util.RootChecker;
import com.common.util.StorageUtils;
import com.common.util.StringUtils;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.adapter.BatteryEntry;
import com.elravia.battery.adapter.BatteryEntryComparator;
import com.elravia.battery.adapter.BatteryInfoAdapter;
import com.elravia.battery.control.Action;
import com.elravia.battery.control.ItemQueue;
import com.elravia.battery.control.StatusItem;
import com.elravia.battery.control.ToggleListener;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.BatteryHistoryChart;
import com.elravia.battery.pro.gui.dialog.SortAppDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppStatisticsFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, Action, ToggleListener {

	private final String logTag = "ApplicationActivity";

	BatteryInfoAdapter appAdapter;
	/**
	 * Rows shown in the list. Each collectStats pass rebuilds them and sorts them before display,
	 * and removePackage edits them in place.
	 */
	List appStats;
	private BatteryEntryComparator statComparator;
	TextView totalPowerText;
	TextView headerText;
	TextView loadText;
	TextView errorText;
	ImageView batteryBgImage;
	private Button monitorSettingsButton;
	private Class serviceManagerClass = null;
	private ActivityManager activityManager;
	/**
	 * Shell commands queued by copyApkToSystem. onClick, onToggled and onReset each poll one
	 * command and send it, so the chain moves one step per callback.
	 */
	private ItemQueue rootShell = new ItemQueue();
	View chartView;
	private Intent settingsIntent;
	ResolveInfo batterySettingsInfo;
	Button rootButton;
	Button systemButton;
	Button recoveryButton;
	Button installButton;
	Button installFrameworkButton;
	Button installModuleButton;
	Button installZipFrameworkButton;
	private SensorManager sensorManager;
	private StatsLoader statsTask;
	private Thread statsThread;
	/**
	 * Public method lists of the stats object, of one wakelock and of one Uid. Each is fetched
	 * once per pass so its name map can test whether an optional method exists before it is
	 * called.
	 */
	private Method[] statsMethods;
	private Method[] wakelockMethods;
	private Method[] batteryMethods;
	// 0 selects the charge statistics, 3 the uncharged ones
	int plugType = 3;
	/**
	 * Plug type of the previous pass. When plugType differs from it, collectStats drops the cached
	 * rows so no score is computed across the charge and uncharge statistics.
	 */
	private int lastPlugType = plugType;
	private IntentFilter packageFilter;
	private AppPackageReceiver packageReceiver;
	/**
	 * Registered with batteryFilter in onResume and unregistered in onStop.
	 */
	private BroadcastReceiver batteryChangeReceiver = new BatteryChangeReceiver(
			this);
	private IntentFilter batteryFilter;
	/**
	 * Running sum over every entry except the uid 1010 and uid 2000 ones. It is reset at the start
	 * of each pass and is the denominator of every row's percentage.
	 */
	double totalPower;
	/**
	 * Largest single entry power seen in the pass. It starts at 1, but collectStats resets it to 0
	 * before accumulating.
	 */
	private double maxPower = 1;
	/**
	 * Power summed over uid 1010 by computeUidPower. collectStats adds it to the wifi entry
	 * instead of listing that uid on its own.
	 */
	private double wifiPower;
	/**
	 * Power summed over uid 2000 by computeUidPower. collectStats adds it to the bluetooth entry.
	 */
	private double shellPower;
	/**
	 * Sum of per-uid mobile radio active time. addSignalPower subtracts it so that radio time
	 * already charged to apps is not charged again to the radio entry.
	 */
	private long mobileRadioActiveTime;
	private long batteryUptime;
	private long batteryRealtime;
	/**
	 * Timestamps in microseconds handed to collectStats. realtimeBase serves as the current time
	 * for several timer queries above SDK 19.
	 */
	private long uptimeBase;
	private long realtimeBase;
	/**
	 * Entries built during a pass. computeUidPower and addPowerEntry append to it, and
	 * collectStats turns the listable ones into rows.
	 */
	private List allStats = new ArrayList();
	/**
	 * Rows read back from the previous run's file for the current plug type. findStat looks up
	 * matches here.
	 */
	private List cachedStats;
	/**
	 * Entries for uid 1010 and uid 2000. Their counters are folded by mergeStats into the wifi and
	 * bluetooth rows.
	 */
	private List wifiStats = new ArrayList();
	private List shellStats = new ArrayList();
	long wifiRunningTime;
	/**
	 * Wifi running time already charged to apps, in milliseconds. collectStats subtracts it so the
	 * global wifi entry only gets the rest.
	 */
	private long wifiRunningTotal;
	/**
	 * Raw statistics returned by getStatistics. Null or empty means the pass failed and ends on
	 * the error screen.
	 */
	private byte[] statsBytes = null;
	private Parcel statsParcel;
	private Map statsMethodNames = new HashMap();
	/**
	 * Decoded by Codec in onActivityCreated into rootCommand. If decoding throws, rootCommand
	 * stays empty.
	 */
	private final String encodedRootCommand = "cG0gZ3JhbnQgY29tLm9uZXh1YW4uYmF0dGVyeS5wcm8gYW5kcm9pZC5wZXJtaXNzaW9uLkJBVFRFUllfU1RBVFM=";
	private String rootCommand = "";
	private Object batteryStatsBinder;
	private Object batteryStats;
	private Map wakelockMethodNames = new HashMap();
	private Map batteryMethodNames = new HashMap();
	private Object batteryStatsImpl;
	/**
	 * Checked by computeUidPower and by the row-building loop to abandon a pass early. onResume
	 * clears it.
	 */
	private boolean stopped;
	private Intent batteryIntent;
	private Object powerProfile;
	/**
	 * Cache file paths set by createStatsFiles. plugType 0 selects chargeStatsFile, and any other
	 * value selects unchargeStatsFile.
	 */
	private File chargeStatsFile;
	private File unchargeStatsFile;
	/**
	 * Uid statistics of the current pass, indexed by position through valueAt. collectStats clears
	 * and drops them when it finishes.
	 */
	private SparseArray uidStats;
	/**
	 * Receives message 6 with each row's name from collectStats. onPause removes any pending
	 * messages 1, 2 and 3.
	 */
	Handler statsHandler;

	/**
	 * Builds the handler at construction, before onActivityCreated starts any loader thread that
	 * could post to it.
	 */
	public AppStatisticsFragment() {
		statsHandler = new StatsHandler(this);
	}

	/**
	 * Creates the app folder and its stats subfolder on external storage and swallows any failure.
	 * If the first mkdirs returns false, it is tried once more. Only the two cache paths are set
	 * here; the files come into being when saveStats writes them.
	 */
	private void createStatsFiles() {
		File batteryProDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "onebatterypro");
		File statsDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "onebatterypro"
				+ File.separator + "stats");

		if (!batteryProDir.exists()) {
			try {
				batteryProDir.mkdir();
			} catch (Exception e) {
			}
		}

		if (!statsDir.isDirectory()) {
			try {
				if (!statsDir.mkdirs()) {
					statsDir.mkdirs();
				}
			} catch (Exception e) {
			}
		}

		unchargeStatsFile = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ "onebatterypro"
				+ File.separator
				+ "stats"
				+ File.separator + "appunchargrestats.opg");
		chargeStatsFile = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ "onebatterypro"
				+ File.separator
				+ "stats"
				+ File.separator + "appchargestats.opg");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root's own layout parameters are not applied by
		// the inflater.
		View v = inflater.inflate(R.layout.applayout, null);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the cache paths before the first load reads them.
		createStatsFiles();
	}

	/**
	 * Removes the first row whose entry name equals the package name and refreshes the adapter; an
	 * empty or null name does nothing. Broadcast data comes as a string such as
	 * "package:com.example.app", so the 8-character scheme prefix is stripped first, leaving
	 * "com.example.app".
	 */
	void removePackage(String packageName) {
		if (StringUtils.isEmpty(packageName)) {
			return;
		}

		if (packageName.startsWith("package:")) {
			packageName = packageName.substring(8, packageName.length());
		}

		// Matching is by name only and stops at the first hit, so a later row with the same name
		// stays.
		int n = appStats.size();
		BatteryEntry removed = null;
		for (int i = 0; i < n; i++) {
			BatteryEntry entry = (BatteryEntry) appStats.get(i);
			if (packageName.equals(entry.getFragment().getName())) {
				removed = entry;
				break;
			}
		}

		if (removed != null) {
			appStats.remove(removed);
			appAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets up views, filters, receivers, the settings shortcut and the engine animation, then
	 * starts the first load. It needs the activity's layout to already hold the views found by id
	 * below.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.app);

		setHasOptionsMenu(true);

		// Used with batteryChangeReceiver in onResume.
		batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		appStats = new ArrayList();
		cachedStats = new ArrayList();
		errorText = (TextView) getActivity().findViewById(R.id.errorText);
		loadText = (TextView) getActivity().findViewById(R.id.loadText);
		batteryBgImage = (ImageView) getActivity().findViewById(
				R.id.batteryBgImage);
		appAdapter = new BatteryInfoAdapter(getActivity().getBaseContext());

		getActivity().findViewById(R.id.loadLayout).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.loadingLinearLayout).setVisibility(
				View.VISIBLE);

		// The scrolling cache is turned on only from SDK 19.
		if (Build.VERSION.SDK_INT >= 19) {
			((ListView) getActivity().findViewById(R.id.appListview))
					.setScrollingCacheEnabled(true);
		}
		((ListView) getActivity().findViewById(R.id.appListview))
				.setFastScrollEnabled(true);
		((ListView) getActivity().findViewById(R.id.appListview))
				.setOnItemClickListener(this);

		monitorSettingsButton = (Button) getActivity().findViewById(
				R.id.monitorSettingsButton);
		monitorSettingsButton.setOnClickListener(this);

		// Any decoding failure leaves an empty command, so the root button then sends only a
		// carriage return.
		try {
			rootCommand = new String(Codec.decode(encodedRootCommand.getBytes()));
		} catch (Exception e) {
			rootCommand = "";
		}

		// Covers package added, removed and changed broadcasts. The package data scheme is
		// required, because these broadcasts carry package URIs and would otherwise not match the
		// filter.
		packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addDataScheme("package");
		packageReceiver = new AppPackageReceiver(this);

		settingsIntent = new Intent(Intent.ACTION_MAIN);
		settingsIntent.setClassName("com.android.settings",
				"com.android.settings.BatterySettings");
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Null when the settings app has no such activity. A null result keeps the shortcut button
		// hidden and, in onStatsError, selects the help panel or the generic message instead of
		// the re-open hint.
		batterySettingsInfo = getActivity().getPackageManager()
				.resolveActivity(settingsIntent,
						PackageManager.MATCH_DEFAULT_ONLY);

		appStats = new ArrayList();
		cachedStats = new ArrayList();

		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);

		BatteryExec.getInstance().batteryUpdate();

		activityManager = (ActivityManager) getActivity().getSystemService(
				Context.ACTIVITY_SERVICE);

		if (batterySettingsInfo != null) {
			monitorSettingsButton.setVisibility(View.VISIBLE);
		}

		// Each animation's listener is given the other animation. onStatsLoaded and onStatsError
		// clear the image animation once a result is shown.
		ImageView engineImage = batteryBgImage;
		Animation fadeIn = AnimationUtils.loadAnimation(getActivity()
				.getBaseContext(), R.anim.enginefadein);
		fadeIn.setDuration(300);

		final Animation fadeOut = AnimationUtils.loadAnimation(getActivity()
				.getBaseContext(), R.anim.enginefadeout);
		fadeOut.setDuration(300);

		fadeIn.setAnimationListener(new FadeInListener(this, fadeOut));
		fadeOut.setAnimationListener(new FadeOutListener(this, fadeIn));

		engineImage.startAnimation(fadeIn);

		// The first load passes false to StatsLoader; restartLoader passes true.
		statsTask = new StatsLoader(this, false);
		statsThread = new Thread(statsTask);
		statsThread.start();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.appsmenulayout, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Refresh restarts the loader. Sort opens SortAppDialog with this fragment as its Action, and
	 * only while the activity is not finishing. The third item opens a web page, and a toast shows
	 * if starting it throws, as it does when no activity handles the intent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			Animation anim = AnimationUtils.loadAnimation(getActivity()
					.getBaseContext(), R.anim.roraterefresh);
			anim.setRepeatCount(0);

			restartLoader();
			break;
		case R.id.menu_sort:
			SortAppDialog dialog = new SortAppDialog(getActivity());
			if (!getActivity().isFinishing() && !dialog.isShowing()) {
				dialog.setListener(this);
				dialog.show();
			}
			break;
		case R.id.menu_cloud:
			try {
				String url = "http://www.vendor.example/cloud/index.php";
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse(url));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} catch (Exception e) {
				CustomizeToast.makeText(getActivity().getBaseContext(),
						R.string.can_not_run_this_app, Toast.LENGTH_SHORT,
						R.drawable.dialog_alert_icon).show();
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Rebuilds the shared BatteryApplication.mServiceMap from the running services, asking for at
	 * most 999. Keys and values are both the process name, so the map works as a set.
	 */
	private void loadRunningServices() {
		BatteryApplication.mServiceMap.clear();
		int mServiceMax = 999;
		List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(mServiceMax);
		int nsvc = services == null ? 0 : services.size();
		for (int i = 0; i < nsvc; i++) {
			ActivityManager.RunningServiceInfo si = services.get(i);

			// Skips services that were neither started nor bound with a client label.
			if (!si.started && si.clientLabel == 0) {
				continue;
			}
			// Skips services in persistent processes.
			if ((si.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0) {
				continue;
			}

			if (!BatteryApplication.mServiceMap.containsKey(si.process)) {
				BatteryApplication.mServiceMap.put(si.process, si.process);
			}
		}

		// Empties the fetched list once its names are copied.
		if (services != null) {
			services.clear();
		}
	}

	/**
	 * Fills BatteryApplication.mRunningMap with running process names that are not already in
	 * mServiceMap. It therefore depends on loadRunningServices having run earlier in the same
	 * pass; a name seen twice is stored once.
	 */
	private void loadRunningProcesses() {
		BatteryApplication.mRunningMap.clear();
		List<ActivityManager.RunningAppProcessInfo> procs = activityManager
				.getRunningAppProcesses();
		int nproc = procs != null ? procs.size() : 0;

		for (int i = 0; i < nproc; i++) {
			ActivityManager.RunningAppProcessInfo proc = procs.get(i);
			String packageName = proc.processName;

			if (BatteryApplication.mRunningMap.containsKey(packageName)) {
				continue;
			}

			if (BatteryApplication.mServiceMap.containsKey(packageName)) {
				continue;
			}

			BatteryApplication.mRunningMap.put(packageName, packageName);
		}

		if (procs != null) {
			procs.clear();
		}
	}

	/**
	 * Runs one full statistics pass on the calling thread and ends by posting the result or error
	 * task. The arguments are microsecond timestamps. Most failures are caught and logged, and one
	 * outer catch still shows whatever rows were built.
	 */
	void collectStats(long elapsedRealtime, long uptime) {
		// Returns at once when the fragment is not attached, since getActivity and getString are
		// needed below.
		if (!isAdded()) {
			return;
		}

		try {
			BatteryExec.getInstance().batteryUpdate();
			// A last plug type of 0 selects 3; any other value selects 0.
			plugType = BatteryExec.getInstance().getLastPlugType() == 0 ? 3
					: 0;

			// The cache is read after plugType is chosen, so charge and uncharge runs keep
			// separate files.
			cachedStats = loadSavedStats();

			// Every accumulator and method map is reset, so a second pass does not add onto the
			// first pass's totals.
			uptimeBase = uptime;
			realtimeBase = elapsedRealtime;
			wifiRunningTime = 0;
			maxPower = 0;
			totalPower = 0;
			wifiPower = 0;
			shellPower = 0;
			wifiRunningTotal = 0;
			mobileRadioActiveTime = 0;
			statsMethodNames.clear();
			wakelockMethodNames.clear();

			if (batteryMethodNames != null) {
				batteryMethodNames.clear();
			}
			if (allStats != null) {
				allStats.clear();
			}
			wifiStats.clear();
			shellStats.clear();

			// On the first pass after the plug type changes, the cache just loaded is emptied. As
			// a result, findStat finds nothing and no row gets a score or start time.
			if (lastPlugType != plugType) {
				lastPlugType = plugType;
				if (!cachedStats.isEmpty()) {
					cachedStats.clear();
				}
			}

			// Nulling the arrays makes the first uid and wakelock of this pass refill the name
			// maps.
			statsMethods = null;
			wakelockMethods = null;
			batteryMethods = null;

			try {
				// Looks up the statistics binder by name through the hidden ServiceManager class:
				// "batteryinfo" up to SDK 18 and "batterystats" after. A failure anywhere in this
				// block is only logged, and the next block still runs.
				serviceManagerClass = Class.forName("android.os.ServiceManager");
				if (serviceManagerClass != null) {
					if (Build.VERSION.SDK_INT <= 18) {
						Method getServiceMethod = serviceManagerClass
								.getMethod("getService",
										new Class[] { String.class });
						batteryStatsBinder = getServiceMethod
								.invoke(null, new Object[] { "batteryinfo" });
					} else {
						Method getServiceMethod = serviceManagerClass
								.getMethod("getService",
										new Class[] { String.class });
						batteryStatsBinder = getServiceMethod
								.invoke(null, new Object[] { "batterystats" });
					}
				}

				// asInterface turns the binder into the IBatteryStats proxy that getStatistics is
				// called on below.
				Class batteryStatsClass = Class
						.forName("com.android.internal.app.IBatteryStats$Stub");
				Method asInterfaceMethod = batteryStatsClass.getMethod(
						"asInterface", new Class[] { IBinder.class });
				batteryStats = asInterfaceMethod.invoke(null,
						new Object[] { (IBinder) batteryStatsBinder });

				// PowerProfile, built from the context, supplies every average draw value that
				// this class reads by name.
				Class powerProfileClass = Class
						.forName("com.android.internal.os.PowerProfile");
				Constructor localConstructor = powerProfileClass
						.getConstructor(new Class[] { Context.class });
				powerProfile = localConstructor
						.newInstance(new Object[] { getActivity()
								.getBaseContext() });

			} catch (Exception ex) {
				Log.e(logTag, "Exception: ", ex);
				ex.printStackTrace();
			}

			try {
				Class proxyClass = Class
						.forName("com.android.internal.app.IBatteryStats");
				Method getStatsMethod = proxyClass
						.getMethod("getStatistics", new Class[] {});
				statsBytes = (byte[]) getStatsMethod.invoke(batteryStats);
				// Null or empty bytes show the error. The same check after this block then
				// returns.
				if (statsBytes == null
						|| (statsBytes != null && statsBytes.length == 0)) {
					showError();
				} else {
					// The bytes are unmarshalled into a new parcel, which is rewound to position 0
					// because createFromParcel reads from the current position. BatteryStatsImpl's
					// CREATOR then rebuilds the statistics object from it.
					statsParcel = Parcel.obtain();
					statsParcel.unmarshall(statsBytes, 0, statsBytes.length);
					statsParcel.setDataPosition(0);
					Field creator = Class.forName(
							"com.android.internal.os.BatteryStatsImpl")
							.getField("CREATOR");
					Class creatorType = creator.getType();
					Method createFromParcel = creatorType
							.getMethod("createFromParcel",
									new Class[] { Parcel.class });
					batteryStatsImpl = createFromParcel.invoke(
							creator.get(null), new Object[] { statsParcel });

					if (batteryStatsImpl != null) {
						Method distributeWorkLocked = batteryStatsImpl.getClass()
								.getMethod("distributeWorkLocked",
										new Class[] { int.class });
						// distributeWorkLocked is invoked with 0 on the rebuilt object before any
						// figure is read from it.
						distributeWorkLocked
								.invoke(batteryStatsImpl, new Object[] { 0 });

						try {
							if (getActivity() != null) {
								// Registering a null receiver for ACTION_BATTERY_CHANGED returns
								// the sticky battery intent without keeping a registration. That
								// intent goes to the chart and to the history detail screen.
								batteryIntent = getActivity().registerReceiver(
										null,
										new IntentFilter(
												Intent.ACTION_BATTERY_CHANGED));
							}
						} catch (Exception e) {
						}

						// The parcel is recycled once the object is built, because nothing reads
						// it again.
						if (statsParcel != null) {
							statsParcel.recycle();
						}

						// The name map built here lets the wifi code below test for
						// getGlobalWifiRunningTime before calling it.
						batteryMethods = batteryStatsImpl.getClass().getMethods();
						if (batteryMethods != null) {
							for (Method method : batteryMethods) {
								if (!batteryMethodNames.containsKey(method.getName())) {
									batteryMethodNames.put(method.getName(), method.getName());
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				statsBytes = null;
				Log.e(logTag, "Exception:", ex);
				showError();
			}

			// Stops the pass on failure, so no rows or files are touched.
			if (statsBytes == null
					|| (statsBytes != null && statsBytes.length == 0)) {
				showError();
				return;
			}

			// Services must be loaded first, because loadRunningProcesses leaves out names already
			// in the service map.
			loadRunningServices();
			loadRunningProcesses();

			if (batteryStatsImpl != null) {
				try {
					// Above SDK 19, the battery realtime and uptime for the given timestamps are
					// stored in fields.
					if (Build.VERSION.SDK_INT > 19) {
						Method getBatteryRealTime = batteryStatsImpl.getClass()
								.getMethod("getBatteryRealtime",
										new Class[] { long.class });
						batteryRealtime = (Long) getBatteryRealTime.invoke(
								batteryStatsImpl, new Object[] { elapsedRealtime });

						Method getBatteryUpTime = batteryStatsImpl.getClass()
								.getMethod("getBatteryUptime",
										new Class[] { long.class });
						batteryUptime = (Long) getBatteryUpTime.invoke(
								batteryStatsImpl, new Object[] { uptime });
					}

					// History iteration is started, and only if it reports true is the chart
					// header inflated and given the statistics, plug type and battery intent.
					Method startIteratingHistoryLocked = batteryStatsImpl
							.getClass().getMethod("startIteratingHistoryLocked",
									new Class[] {});
					boolean result = (Boolean) startIteratingHistoryLocked
							.invoke(batteryStatsImpl, new Object[] {});

					if (result) {
						final LayoutInflater inflater = getActivity()
								.getLayoutInflater();

						chartView = inflater.inflate(
								R.layout.batterychartlayout, null);
						BatteryHistoryChart chart = (BatteryHistoryChart) chartView
								.findViewById(R.id.battery_history_chart);
						// Clicks on the chart header open the history detail screen in onClick.
						chartView.setOnClickListener(this);
						chart.handleResult(batteryStatsImpl, plugType, batteryIntent);
						totalPowerText = (TextView) chartView
								.findViewById(R.id.totalPower);
					}
				} catch (Exception e) {
					// On any failure there is no chart, and onStatsLoaded uses headerText instead.
					chartView = null;
				}
			}

			// Must run before the hardware entries below, because it sets wifiPower, shellPower,
			// wifiRunningTotal and mobileRadioActiveTime, which they read.
			computeUidPower();

			try {
				// The current elapsed realtime in microseconds goes to computeBatteryRealtime.
				// Above SDK 19 that result is replaced by realtimeBase, the timestamp execute
				// passed in.
				long elapsedRealtimeUs = (SystemClock.elapsedRealtime() * 1000);
				Method getBatteryRealtimeMethod = batteryStatsImpl.getClass()
						.getMethod("computeBatteryRealtime",
								new Class[] { long.class, int.class });
				long batteryRealtime = (Long) getBatteryRealtimeMethod.invoke(
						batteryStatsImpl, new Object[] { elapsedRealtimeUs,
								plugType });
				if (Build.VERSION.SDK_INT > 19) {
					batteryRealtime = realtimeBase;
				}

				// The phone entry is added only while the activity is alive, since getString needs
				// it.
				if (getActivity() != null && !getActivity().isFinishing()) {
					Method getPhoneOnTimeMethod = batteryStatsImpl
							.getClass()
							.getMethod("getPhoneOnTime",
									new Class[] { long.class, int.class });
					// Call time comes back in microseconds and is divided by 1000 to get
					// milliseconds. Power is radio.active times milliseconds divided by 1000; for
					// example, a draw of 200 for 120000 ms gives 24000.
					long phoneOnTime = (Long) getPhoneOnTimeMethod.invoke(
							batteryStatsImpl, new Object[] {
									batteryRealtime, plugType }) / 1000;
					Method getAveragePowerMethod = powerProfile.getClass()
							.getMethod("getAveragePower",
									new Class[] { String.class });
					double phoneOnPower = (Double) getAveragePowerMethod
							.invoke(powerProfile, new Object[] { "radio.active" })
							* phoneOnTime / 1000;
					addPowerEntry(
							getString(com.elravia.battery.pro.R.string.power_phone),
							BatteryCategory.PHONE, phoneOnTime,
							com.elravia.battery.pro.R.drawable.ic_settings_voice_calls,
							phoneOnPower);
				}
				// Uses the same realtime as the other hardware entries.
				addScreenPower(batteryRealtime);

				// The flashlight is read only above SDK 19 and listed only when its power is not
				// zero.
				if (Build.VERSION.SDK_INT > 19) {
					Method getFlashlightOnTimeMethod = batteryStatsImpl
							.getClass().getMethod("getFlashlightOnTime",
									new Class[] { long.class, int.class });
					long flashlightTime = (Long) getFlashlightOnTimeMethod
							.invoke(batteryStatsImpl, new Object[] {
									batteryRealtime, plugType }) / 1000;
					Method getAveragePowerMethod = powerProfile.getClass()
							.getMethod("getAveragePower",
									new Class[] { String.class });
					double flashlightPower = (Double) getAveragePowerMethod
							.invoke(powerProfile, new Object[] { "camera.flashlight" })
							* flashlightTime / 1000;

					if (flashlightPower != 0.0) {
						addPowerEntry(
								getString(com.elravia.battery.pro.R.string.flashlight),
								BatteryCategory.FLASHLIGHT, flashlightTime,
								com.elravia.battery.pro.R.drawable.ic_power_system,
								flashlightPower);
					}
				}

				Method getWifiOnTimeMethod = batteryStatsImpl.getClass()
						.getMethod("getWifiOnTime",
								new Class[] { long.class, int.class });
				long wifiOnTime = (Long) getWifiOnTimeMethod.invoke(
						batteryStatsImpl, new Object[] { batteryRealtime,
								plugType }) / 1000;
				// Stays 0 when the stats object has no getGlobalWifiRunningTime method.
				long wifiRunningTime = 0;
				if (batteryMethods != null) {
					if (batteryMethodNames.containsKey("getGlobalWifiRunningTime")) {
						Method getWifiRunningTime = batteryStatsImpl.getClass()
								.getMethod("getGlobalWifiRunningTime",
										new Class[] { long.class, int.class });
						wifiRunningTime = (Long) getWifiRunningTime.invoke(
								batteryStatsImpl, new Object[] { batteryRealtime,
										plugType }) / 1000;
					}
				}
				// Removes time already charged to apps and clamps the result at zero. For example,
				// 50000 ms of global running time with 20000 ms charged to apps leaves 30000 ms
				// for the wifi entry.
				wifiRunningTime -= wifiRunningTotal;
				if (wifiRunningTime < 0) {
					wifiRunningTime = 0;
				}
				// idle wifi time is not charged
				long wifiIdleTime = wifiOnTime * 0;
				Method getWifiPowerMethod = powerProfile.getClass().getMethod(
						"getAveragePower", new Class[] { String.class });
				// Because the idle time is zero, only the running time is charged: wifi.on times
				// running milliseconds, divided by 1000.
				double wifiPower = wifiIdleTime
						* (Double) getWifiPowerMethod.invoke(powerProfile,
								new Object[] { "wifi.on" });
				wifiPower += (Double) getWifiPowerMethod.invoke(powerProfile,
						new Object[] { "wifi.on" }) * wifiRunningTime;
				wifiPower /= 1000;

				// The entry power also includes the uid 1010 power from computeUidPower.
				// mergeStats then adds the time and traffic counters of those uid entries, but not
				// their power.
				AppFragment wifiEntry = addPowerEntry(getString(com.elravia.battery.pro.R.string.power_wifi),
						BatteryCategory.WIFI, wifiRunningTime,
						com.elravia.battery.pro.R.drawable.ic_settings_wifi, wifiPower
								+ this.wifiPower);
				mergeStats(wifiEntry, wifiStats);

				Method getBluetoothOnTimeMethod = batteryStatsImpl.getClass()
						.getMethod("getBluetoothOnTime",
								new Class[] { long.class, int.class });
				long bluetoothOnTime = (Long) getBluetoothOnTimeMethod.invoke(
						batteryStatsImpl, new Object[] { batteryRealtime,
								plugType }) / 1000;
				Method getBluetoothPowerMethod = powerProfile.getClass()
						.getMethod("getAveragePower",
								new Class[] { String.class });
				// On-time draw plus bluetooth.at times the ping count, divided by 1000. For
				// example, 400 pings at a draw of 5 add 2.
				double bluetoothPower = (Double) getBluetoothPowerMethod
						.invoke(powerProfile, new Object[] { "bluetooth.on" })
						* bluetoothOnTime / 1000;
				Method getBluetoothPingCountMethod = batteryStatsImpl.getClass()
						.getMethod("getBluetoothPingCount", new Class[] {});
				int pingCount = (Integer) getBluetoothPingCountMethod.invoke(
						batteryStatsImpl, new Object[] {});
				getBluetoothPowerMethod = powerProfile.getClass().getMethod(
						"getAveragePower", new Class[] { String.class });
				bluetoothPower += (Double) getBluetoothPowerMethod.invoke(
						powerProfile, new Object[] { "bluetooth.at" }) * pingCount
						/ 1000;

				// Adds the uid 2000 power to this entry and merges the counters of the uid 2000
				// entries into it.
				AppFragment bluetoothEntry = addPowerEntry(getString(com.elravia.battery.pro.R.string.power_bluetooth),
						BatteryCategory.BLUETOOTH, bluetoothOnTime,
						com.elravia.battery.pro.R.drawable.ic_settings_bluetooth,
						bluetoothPower + this.shellPower);
				mergeStats(bluetoothEntry, shellStats);

				Method getScreenOnTimeMethod = batteryStatsImpl.getClass()
						.getMethod("getScreenOnTime",
								new Class[] { long.class, int.class });
				long elapsedScreenTime = (Long) getScreenOnTimeMethod.invoke(
						batteryStatsImpl, new Object[] { batteryRealtime,
								plugType });
				// Idle time is battery realtime minus screen-on time, both in microseconds, then
				// turned into milliseconds. For example, 3600000000 minus 1200000000 gives 2400000
				// ms, charged at cpu.idle.
				long screenOffTime = elapsedScreenTime;
				screenOffTime = (batteryRealtime - screenOffTime) / 1000;
				Method getAverageMethod = powerProfile.getClass().getMethod(
						"getAveragePower", new Class[] { String.class });
				double idlePower = (Double) getAverageMethod.invoke(
						powerProfile, new Object[] { "cpu.idle" })
						* screenOffTime;
				idlePower /= 1000;
				addPowerEntry(
						getString(com.elravia.battery.pro.R.string.power_idle),
						BatteryCategory.IDLE, screenOffTime,
						com.elravia.battery.pro.R.drawable.ic_settings_phone_idle,
						idlePower);

				// SDK 19 and below use the legacy radio formula; later levels also charge scanning
				// and unattributed radio active time.
				if (Build.VERSION.SDK_INT <= 19) {
					addSignalPowerLegacy(batteryRealtime);
				} else {
					addSignalPower(batteryRealtime);
				}
			} catch (Exception ex) {
				// A failure here keeps the entries already added and goes on to build rows from
				// them.
				Log.e(logTag, "Exception: ", ex);
				ex.printStackTrace();
			}

			// Walks allStats from the end. Skipped entries are this app, entries with no name,
			// names containing the app's own prefix, "sh" and zero power. The null test comes
			// before contains, so contains never sees a null name.
			int n = allStats.size();
			if (getActivity() != null) {
				for (int i = n - 1; i >= 0; i--) {
					// Abandons the pass without sorting, saving or showing anything.
					if (stopped) {
						return;
					}

					AppFragment app = (AppFragment) allStats.get(i);
					if (getActivity().getPackageName().equals(app.getName())
							|| app.getName() == null
							|| app.getName().contains("com.elravia")
							|| "sh".equals(app.getName()) || app.getPower() == 0) {
						continue;
					}

					// Share of the total in percent. For example, 30 out of a total of 600 gives
					// 5. valuePercent below is the same figure.
					double hogPower = app.getPower() == 0 ? 0 : 100 * (app.getPower() / totalPower);

					BatteryEntry info = new BatteryEntry(app);
					double valuePercent = app.getPower() * 100 / totalPower;
					app.percent = hogPower > 0 ? hogPower : 0;
					info.setLabel(app.getName());
					info.setPowerRatio(hogPower);
					// Priority is Integer.MAX_VALUE minus the power, cut to an int, so a larger
					// drain gives a smaller priority.
					info.setPriority((int) (2147483647 - app.getPower()));
					info.setUsagePercent(app.getPower());
					info.setUsage(valuePercent);
					info.setWorkTime(totalPower);

					// Matches the cached row with the same uid and name from the previous run of
					// this plug type.
					BatteryEntry info1 = findStat(app.uid, app.getName());
					if (info1 != null) {
						// Score is the growth in power since the cached row, and start time is the
						// gap between creation times; both are clamped at zero. For example, power
						// 50 against a cached 35 gives a score of 15.
						double scoreDiff = app.getPower() - info1.getUsagePercent();
						long timeDiff = info.getCreatedTime() - info1.getCreatedTime();

						if (scoreDiff < 0) {
							scoreDiff = 0;
						}

						if (timeDiff < 0) {
							timeDiff = 0;
						}

						if (scoreDiff > 0 && timeDiff > 0) {
							resolvePackagesForUid(
									getActivity().getBaseContext(),
									info.getFragment().uid, info.getFragment().getName(), info
											.getFragment().getCategory());
						}

						info.setStartTime(timeDiff);
						info.setScore(scoreDiff);
					}

					// Posts message 6 with the row name to statsHandler for each row kept.
					BatteryPhoneShareHelper.sendMessage(statsHandler, 6, app.getName());
					appStats.add(info);

					// Pauses 10 ms per kept row, so 200 rows add about 2 seconds to the pass.
					Thread.sleep(10);
				}
			}

			// Rows are sorted, written to the cache file for the current plug type, and then
			// shown; an empty list shows the error screen instead.
			statComparator = new BatteryEntryComparator(
					BatteryConstants.minLevelA);
			Collections.sort(appStats, statComparator);
			saveStats(appStats);

			if (!appStats.isEmpty()) {
				showStats();
			} else {
				showError();
			}

			// Drops the pass's reflective objects and work lists so the next pass starts empty.
			statsBytes = null;
			allStats.clear();
			wifiStats.clear();
			shellStats.clear();
			statsMethods = null;
			statsMethodNames.clear();
			wakelockMethods = null;
			wakelockMethodNames.clear();
			batteryMethods = null;
			batteryMethodNames.clear();
			batteryStats = null;
			powerProfile = null;
			if (uidStats != null) {
				uidStats.clear();
				uidStats = null;
			}
		} catch (Exception e) {
			// Shows whatever rows were built before the failure.
			showStats();
			Log.e(logTag, "Exception", e);
		}
	}

	private static void resolvePackagesForUid(Context ctx, final int appUid,
			String packageName, BatteryCategory category) {
		if (ctx != null) {
			PackageManager pkgManager = ctx.getPackageManager();
			String[] packages = pkgManager.getPackagesForUid(appUid);

			if (packages != null) {
				for (int i = 0; i < packages.length; ++i) {
					try {
						final ApplicationInfo ainfo = pkgManager
								.getApplicationInfo(packages[i], 0);

						int flags = ainfo.flags;
						if (ainfo.icon != 0) {
							break;
						}
					} catch (final OutOfMemoryError e) {
					} catch (final Exception ignored) {
					}
				}

				if (packages.length != 1) {
					final int length = packages.length;
					for (int i = 0; i < length; i++) {
						final String pkgName = packages[i];
						try {
							final PackageInfo pkgInfo = pkgManager
									.getPackageInfo(pkgName, 0);
							if (pkgInfo.sharedUserLabel != 0
									&& pkgManager.getText(pkgName,
											pkgInfo.sharedUserLabel,
											pkgInfo.applicationInfo) != null) {
								int icon = pkgInfo.applicationInfo.icon;
								return;
							}
						} catch (OutOfMemoryError ignored) {
						} catch (Exception e) {
						}
					}
				}
				return;

			} else {
				if (appUid == 0) {
					if (category != BatteryCategory.CELL
							&& category != BatteryCategory.IDLE
							&& category != BatteryCategory.SCREEN
							&& category != BatteryCategory.WIFI
							&& category != BatteryCategory.SENSOR
							&& category != BatteryCategory.PHONE
							&& category != BatteryCategory.SYSTEM) {
					}
				} else if ("bluetoothd".equals(packageName)
						|| "installd".equals(packageName)
						|| "mediaserver".equals(packageName)
						|| "akmd".equals(packageName)
						|| "rild".equals(packageName)
						|| "dbus-daemon".equals(packageName)
						|| "dhcpcd".equals(packageName)
						|| "keystore".equals(packageName)
						|| "bootanimation".equals(packageName)) {

				}
			}
		}
	}

	/**
	 * Estimates power per uid and adds it to the shared totals. The estimate combines CPU time
	 * weighted by speed step, wakelock time, network traffic, wifi, sensors and GPS, and it sets
	 * the header text. The uid 0 entry then also takes awake time not covered by wakelocks or the
	 * screen. All figures use plugType as the statistics selector.
	 */
	private void computeUidPower() {
		try {
			// Leaves the totals untouched when the pass has been stopped.
			if (stopped) {
				return;
			}

			int which = plugType;

			// One cpu.active draw per speed step, read by step index. These weight the time a
			// process spent at each step.
			Method getNumSpeedStepsMethod = powerProfile.getClass().getMethod(
					"getNumSpeedSteps", new Class[] {});
			int speedSteps = (Integer) getNumSpeedStepsMethod.invoke(
					powerProfile, new Object[] {});

			Method getAveragePowerMethod = powerProfile.getClass().getMethod(
					"getAveragePower",
					new Class[] { String.class, int.class });

			double[] cpuSpeeds = new double[speedSteps];
			long[] cpuSpeedSteps = new long[speedSteps];
			for (int i = 0; i < speedSteps; ++i) {
				cpuSpeeds[i] = (Double) getAveragePowerMethod.invoke(
						powerProfile, new Object[] { "cpu.active", i });
			}

			// The cost model depends on the SDK level. Below 19 it charges per TCP byte. At 19 it
			// charges per packet with the legacy rate, and above 19 with the newer rate. Unused
			// rates stay 0.
			double averageCostPerByte = Build.VERSION.SDK_INT < 19 ? getTcpPowerPerByte()
					: 0;
			double averageCostPerPacket = Build.VERSION.SDK_INT >= 19 ? Build.VERSION.SDK_INT > 19 ? getRadioPowerPerPacket()
					: getRadioPowerPerPacketLegacy()
					: 0;
			double averageRadioPowerPerMs = getRadioPower();
			// The per-packet wifi cost is used only from SDK 19.
			double averageWifiPowerPacket = Build.VERSION.SDK_INT >= 19 ? getWifiPowerPerPacket()
					: 0;

			// Battery realtime in microseconds for the selected statistics. Wakelock and sensor
			// timers are read against it.
			Method computeBatteryRealtime = batteryStatsImpl.getClass()
					.getMethod("computeBatteryRealtime",
							new Class[] { long.class, int.class });
			long elapsedRealTimeUs = SystemClock.elapsedRealtime() * 1000;
			long computeBatteryRealtime1 = (Long) computeBatteryRealtime
					.invoke(
							batteryStatsImpl,
							new Object[] { elapsedRealTimeUs, which });

			// The header shows the uncharge label when plugType is 3 and the charge label
			// otherwise, followed by the duration formatted from milliseconds.
			if (getActivity() != null && !getActivity().isFinishing()) {
				String timeString = DurationFormatter.formatMillis(
						getActivity().getBaseContext(),
						(double) (computeBatteryRealtime1 / 1000));
				final LayoutInflater inflater = getActivity()
						.getLayoutInflater();

				headerText = (TextView) inflater.inflate(
						R.layout.batteryheaderlayout, null);
				if (plugType == 3) {
					headerText
							.setText(String.format(
									"%s %s",
									getString(com.elravia.battery.pro.R.string.uncharge_protection),
									timeString));
				} else {
					headerText
							.setText(String.format(
									"%s %s",
									getString(com.elravia.battery.pro.R.string.charge_protection),
									timeString));
				}
			}

			Method getUidStatsMethod = batteryStatsImpl.getClass().getMethod(
					"getUidStats", new Class[] {});
			uidStats = (SparseArray) getUidStatsMethod.invoke(
					batteryStatsImpl, new Object[] {});

			long batteryRealtime = computeBatteryRealtime1;
			int n = uidStats.size();
			// Holds the uid 0 entry so the leftover awake time can be added to it after the loop.
			AppFragment osApp = null;
			SparseArray sensorStats = null;
			Map sensorStatsMap = null;
			Map wakelockStatsMap = null;
			String processName = null;
			Map processStatsMap = null;
			// Wakelock time of all uids in milliseconds. It is subtracted from uptime when
			// charging the OS entry.
			long totalWakelockTime = 0;

			for (int iu = 0; iu < n; ++iu) {
				Class uidPackageClass = Class.forName("android.os.BatteryStats$Uid");
				Object u = uidStats.valueAt(iu);
				processName = null;
				Method getProcessStatsMethod = u.getClass().getMethod(
						"getProcessStats", new Class[] {});
				// Accumulates this uid's power in the same unit as the other entries.
				double power = 0;
				processStatsMap = (Map) getProcessStatsMethod.invoke(u,
						new Object[] {});

				long totalUserMs = 0;
				long totalFgTime = 0;
				long gpsTime = 0;
				// CPU power sums over the uid's processes. A uid with no processes gets no CPU
				// power and no process name.
				if (processStatsMap.size() > 0) {
					double maxCpuPower = 0;

					Iterator procStatsIterator = processStatsMap
							.entrySet().iterator();
					while (procStatsIterator.hasNext()) {
						Map.Entry procEntry = (Map.Entry) procStatsIterator
								.next();
						Object ps = procEntry.getValue();
						Method getUserTimeMethod = ps.getClass().getMethod(
								"getUserTime", new Class[] { int.class });
						long userTime = (Long) getUserTimeMethod.invoke(ps,
								new Object[] { which });

						Method getSystemTimeMethod = ps.getClass().getMethod(
								"getSystemTime", new Class[] { int.class });
						long systemTime = (Long) getSystemTimeMethod.invoke(
								ps, new Object[] { which });

						Class uidProcClass = Class.forName("android.os.BatteryStats$Uid$Proc");
						Method getForegroundTimeMethod = uidProcClass
								.getMethod("getForegroundTime",
										new Class[] { int.class });
						// Foreground time is summed across processes after being multiplied by 10.
						long foregroundTime = 10 * (Long) getForegroundTimeMethod
								.invoke(ps, new Object[] { which });

						totalFgTime += foregroundTime;
						// The variable is reused for CPU time, treating user plus system counts as
						// hundredths of a second. For example, 40 counts give 400 ms.
						foregroundTime = (userTime + systemTime) * 10;

						Method getTimeAtCpuSpeedStepMethod = ps.getClass()
								.getMethod("getTimeAtCpuSpeedStep",
										new Class[] { int.class, int.class });
						int totalTimeAtSpeeds = 0;

						// The per-step times are added into an int. A total of zero is replaced by
						// 1, which avoids dividing by zero and leaves every ratio at 0.
						for (int step = 0; step < speedSteps; ++step) {
							cpuSpeedSteps[step] = (Long) getTimeAtCpuSpeedStepMethod
									.invoke(ps, new Object[] { step, which });
							totalTimeAtSpeeds = (int) (totalTimeAtSpeeds + cpuSpeedSteps[step]);
						}
						if (totalTimeAtSpeeds == 0) {
							totalTimeAtSpeeds = 1;
						}

						double processPower = 0;
						// CPU time is split by the share spent at each step and weighted by that
						// step's draw. For example, step times of 30 and 10 with 400 ms and draws
						// of 100 and 200 give 0.75×400×100 + 0.25×400×200 = 50000.
						for (int step = 0; step < speedSteps; ++step) {
							double ratio = (double) cpuSpeedSteps[step]
									/ totalTimeAtSpeeds;
							processPower += ratio * foregroundTime
									* cpuSpeeds[step];
						}

						totalUserMs += foregroundTime;
						power += processPower;

						// The uid's label is the first process seen. It is replaced while the
						// current name starts with "*", and otherwise only by a process that uses
						// more power and does not start with "*".
						if (processName == null
								|| processName.startsWith("*")) {
							processName = (String) procEntry.getKey();
							maxCpuPower = processPower;
						} else if (maxCpuPower < processPower) {
							if (!((String) procEntry.getKey())
									.startsWith("*")) {
								processName = (String) procEntry.getKey();
								maxCpuPower = processPower;
							}
						}
					}
				}

				// The row's CPU time is the larger of summed CPU time and summed foreground time.
				long userTimeMs = totalUserMs > totalFgTime ? totalUserMs : totalFgTime;
				// Divides the milliseconds-weighted CPU sum by 1000, so the figure matches the
				// draw×ms/1000 figures added below.
				power /= 1000;

				wakelockStatsMap = (Map) uidPackageClass.getMethod("getWakelockStats", new Class[]{}).invoke(u, new Object[]{});

				long wakelockTime = 0;
				Iterator wakelockIter = wakelockStatsMap.entrySet()
						.iterator();
				while (wakelockIter.hasNext()) {
					Map.Entry wakelockEntry = (Map.Entry) wakelockIter
							.next();
					Object wl = wakelockEntry.getValue();

					// Method names are taken from the first wakelock of the pass, so getWakeTime
					// is called only if that class has it.
					if (wakelockMethods == null) {
						wakelockMethods = wl.getClass().getMethods();
						for (Method method : wakelockMethods) {
							if (!wakelockMethodNames.containsKey(method.getName())) {
								wakelockMethodNames.put(method.getName(), method.getName());
							}
						}
					}

					if (wakelockMethods != null) {
						// Each wakelock's total time is read at the battery realtime for the
						// selected statistics, then summed in microseconds.
						if (wakelockMethodNames.containsKey("getWakeTime")) {
							Object wakelockTimer = wl.getClass().getMethod("getWakeTime", new Class[] { int.class }).invoke(wl, new Object[]{0});
							if (wakelockTimer != null) {
								wakelockTime += (Long) wakelockTimer.getClass().getMethod("getTotalTimeLocked", new Class[] { long.class, int.class}).invoke(wakelockTimer, new Object[] { batteryRealtime, which });
							}
						}
					}
				}
				// Wakelock time in milliseconds is charged at cpu.awake, divided by 1000.
				wakelockTime /= 1000;
				totalWakelockTime += wakelockTime;

				power += ((Double) powerProfile.getClass().getMethod("getAveragePower", new Class[]{String.class}).invoke(powerProfile, new Object[]{"cpu.awake"}) * wakelockTime) / 1000;

				long mobileRxBytes = 0;
				long mobileTxBytes = 0;
				long wifiRxBytes = 0;
				long wifiTxBytes = 0;

				long mobileRxPackets = 0;
				long mobileTxPackets = 0;
				long wifiRxPackets = 0;
				long wifiTxPackets = 0;

				// Below SDK 19, mobile TCP bytes received and sent are charged at the blended cost
				// per byte.
				if (Build.VERSION.SDK_INT < 19) {
					mobileRxBytes = (Long) u.getClass()
							.getMethod("getTcpBytesReceived",
									new Class[] { int.class })
							.invoke(u, new Object[] { plugType });
					mobileTxBytes = (Long) u.getClass()
							.getMethod("getTcpBytesSent",
									new Class[] { int.class })
							.invoke(u, new Object[] { plugType });

					power += (mobileRxBytes + mobileTxBytes)
							* averageCostPerByte;
				} else if (Build.VERSION.SDK_INT == 19) {

					// At SDK 19, activity counts 0 and 1 are charged at the mobile packet cost and
					// 2 and 3 at the wifi packet cost.
					mobileRxPackets = (Long) u
							.getClass()
							.getMethod(
									"getNetworkActivityCount",
									new Class[] { int.class, int.class })
							.invoke(u, new Object[] { 0, plugType });
					mobileTxPackets = (Long) u
							.getClass()
							.getMethod(
									"getNetworkActivityCount",
									new Class[] { int.class, int.class })
							.invoke(u, new Object[] { 1, plugType });
					wifiRxPackets = (Long) u
							.getClass()
							.getMethod(
									"getNetworkActivityCount",
									new Class[] { int.class, int.class })
							.invoke(u, new Object[] { 2, plugType });
					wifiTxPackets = (Long) u
							.getClass()
							.getMethod(
									"getNetworkActivityCount",
									new Class[] { int.class, int.class })
							.invoke(u, new Object[] { 3, plugType });

					power += (mobileRxPackets + mobileTxPackets)
							* averageCostPerPacket
							+ (wifiRxPackets + wifiTxPackets)
							* averageWifiPowerPacket;
				} else {
					// Above SDK 19, radio active time is charged when it is positive and packet
					// counts only when it is not. The active time is also added to
					// mobileRadioActiveTime for addSignalPower.
					if (Build.VERSION.SDK_INT > 19) {
						mobileRxPackets = (Long) u
								.getClass()
								.getMethod(
										"getNetworkActivityPackets",
										new Class[] { int.class, int.class })
								.invoke(u, new Object[] { 0, plugType });
						mobileTxPackets = (Long) u
								.getClass()
								.getMethod(
										"getNetworkActivityPackets",
										new Class[] { int.class, int.class })
								.invoke(u, new Object[] { 1, plugType });
						mobileRxBytes = (Long) u
								.getClass()
								.getMethod(
										"getNetworkActivityBytes",
										new Class[] { int.class, int.class })
								.invoke(u, new Object[] { 0, plugType });
						mobileTxBytes = (Long) u
								.getClass()
								.getMethod(
										"getNetworkActivityBytes",
										new Class[] { int.class, int.class })
								.invoke(u, new Object[] { 1, plugType });

						long mobileActive = (Long) u.getClass()
								.getMethod("getMobileRadioActiveTime",
										new Class[] { int.class })
								.invoke(u, new Object[] { plugType });

						if (mobileActive > 0) {
							mobileRadioActiveTime += mobileActive;
							power += mobileActive * averageRadioPowerPerMs / 1000;
						} else {
							power += (mobileRxPackets + mobileTxPackets)
									* averageCostPerPacket;
						}

						wifiRxPackets = (Long) u
								.getClass()
								.getMethod(
										"getNetworkActivityPackets",
										new Class[] { int.class, int.class })
								.invoke(u, new Object[] { 2, plugType });
						wifiTxPackets = (Long) u
								.getClass()
								.getMethod(
										"getNetworkActivityPackets",
										new Class[] { int.class, int.class })
								.invoke(u, new Object[] { 3, plugType });
						wifiRxBytes = (Long) u.getClass()
								.getMethod("getNetworkActivityBytes",
										new Class[] { int.class, int.class })
								.invoke(u, new Object[] { 3, plugType });
						wifiTxBytes = (Long) u.getClass()
								.getMethod("getNetworkActivityBytes",
										new Class[] { int.class, int.class })
								.invoke(u, new Object[] { 3, plugType });

						// Running and scan times are read at realtimeBase and turned into
						// milliseconds. Running time also goes into wifiRunningTotal, so the
						// global wifi entry is not charged twice.
						long wifiRunTime = (Long) u.getClass().getMethod("getWifiRunningTime", new Class[] { long.class, int.class }).invoke(u, new Object[] { realtimeBase, plugType });
						wifiRunTime /= 1000;
						wifiRunningTotal += wifiRunTime;

						long wifiScanTime = (Long) u.getClass().getMethod("getWifiScanTime", new Class[] { long.class, int.class }).invoke(u, new Object[] { realtimeBase, plugType });
						wifiScanTime /= 1000;

						power = power
								+ (wifiRxPackets + wifiTxPackets) * averageWifiPowerPacket
								+ wifiRunTime * (Double) powerProfile.getClass().getMethod("getAveragePower", new Class[] { String.class }).invoke(powerProfile, new Object[] { "wifi.on" }) / 1000
								+ wifiScanTime * (Double) powerProfile.getClass().getMethod("getAveragePower", new Class[] { String.class }).invoke(powerProfile, new Object[] { "wifi.scan" }) / 1000;

						// Five batched-scan bins, each charged at its own wifi.batchedscan draw
						// read by bin index.
						for (int bin = 0; bin < 5; ++bin) {
							long scanTimeBin = (Long) u.getClass().getMethod("getWifiBatchedScanTime", new Class[] { int.class, long.class, int.class }).invoke(u, new Object[] { bin, realtimeBase, plugType });
							scanTimeBin /= 1000;
							power += ((Double) powerProfile.getClass().getMethod("getAveragePower", new Class[] { String.class, int.class }).invoke(powerProfile, new Object[] { "wifi.batchedscan", bin })
									* scanTimeBin)
									/ 1000;
						}
					}
				}

				// Method names are taken from the first uid of the pass and used to test for
				// getWifiRunningTime.
				if (statsMethods == null) {
					statsMethods = u.getClass().getMethods();
					if (statsMethods != null) {
						for (Method method : statsMethods) {
							if (!statsMethodNames.containsKey(method.getName())) {
								statsMethodNames.put(method.getName(), method.getName());
							}
						}
					}
				}

				if (statsMethods != null) {
					if (statsMethodNames.containsKey("getWifiRunningTime")) {
						wifiRunningTime = (Long) u.getClass().getMethod("getWifiRunningTime", new Class[] { long.class, int.class }).invoke(u, new Object[] { batteryRealtime, plugType });

						wifiRunningTime /= 1000;
						// Up to SDK 19, wifi running time is charged here; above that it is
						// charged earlier at realtimeBase.
						if (Build.VERSION.SDK_INT <= 19) {
							wifiRunningTotal += wifiRunningTime;

							power += (wifiRunningTime * (Double) powerProfile.getClass().getMethod("getAveragePower", new Class[]{String.class}).invoke(powerProfile, new Object[]{"wifi.on"}) / 1000);
						}
					}
				}

				// Up to SDK 19, sensor stats come as a map and each handle is read from the sensor
				// object. Later levels return an array keyed by handle.
				if (Build.VERSION.SDK_INT <= 19) {
					sensorStatsMap = (Map) u.getClass().getMethod("getSensorStats", new Class[] {}).invoke(u, new Object[] {});
					Iterator sensorIter = sensorStatsMap.entrySet().iterator();
					while (sensorIter.hasNext()) {
						Map.Entry sensorEntry = (Map.Entry) sensorIter.next();
						Object sensor = sensorEntry.getValue();
						Integer sensorHandle = (Integer) sensor.getClass().getMethod("getHandle", new Class[]{}).invoke(sensor, new Object[]{});
						Object sensorTimer = sensor.getClass().getMethod("getSensorTime", new Class[]{}).invoke(sensor, new Object[]{});
						long sensorTime = (Long) sensorTimer.getClass().getMethod("getTotalTimeLocked", new Class[]{long.class, int.class}).invoke(sensorTimer, new Object[]{batteryRealtime, which});
						sensorTime /= 1000;
						double sensorPower = 0;
						// GPS time is kept for the row. Any other handle is charged at the draw
						// reported by the matching Sensor, or 0 when none matches.
						switch (sensorHandle) {
							case -10000: // GPS
								sensorPower = (Double) powerProfile.getClass().getMethod("getAveragePower", new Class[]{String.class}).invoke(powerProfile, new Object[]{"gps.on"});
								gpsTime = sensorTime;
								break;
							default:
								Sensor sensorData = sensorManager.getDefaultSensor(sensorHandle);
								if (sensorData != null) {
									sensorPower = sensorData.getPower();
								}
								break;
						}
						// Sensor time in milliseconds times the draw, divided by 1000.
						power += (sensorPower * sensorTime) / 1000;
					}
				} else {
					sensorStats = (SparseArray) u.getClass().getMethod("getSensorStats", new Class[] {}).invoke(u, new Object[] {});
					int NSE = sensorStats.size();
					int ise = 0;
					while (ise < NSE) {
						Object sensor = sensorStats.valueAt(ise);
						int sensorHandle = sensorStats.keyAt(ise);
						Object sensorTimer = sensor.getClass().getMethod("getSensorTime", new Class[] {}).invoke(sensor, new Object[] {});
						long sensorTime = (Long) sensorTimer.getClass().getMethod("getTotalTimeLocked", new Class[]{long.class, int.class}).invoke(sensorTimer, new Object[]{batteryRealtime, which});
						sensorTime /= 1000;
						double sensorPower = 0;
						switch (sensorHandle) {
							case -10000: // GPS
								sensorPower = (Double) powerProfile.getClass().getMethod("getAveragePower", new Class[]{String.class}).invoke(powerProfile, new Object[]{"gps.on"});
								gpsTime = sensorTime;
								break;
							default:
								Sensor sensorData = null;
								try {
									// Scans every sensor, since -1 is Sensor.TYPE_ALL. Each handle
									// is read by reflection and compared; any failure leaves the
									// sensor unmatched and uncharged.
									final List<Sensor> sensors = sensorManager.getSensorList(-1);
									for (final Sensor sensorEntry : sensors) {
										final int handle = (Integer) sensorEntry.getClass().getMethod("getHandle", new Class[] {}).invoke(sensorEntry, new Object[] {});
										if (handle == sensorHandle) {
											sensorData = sensorEntry;
											break;
										}
									}
								} catch (Exception exception2) {
									sensorData = null;
								}

								if (sensorData != null) {
									sensorPower = sensorData.getPower();
								}
								break;
						}
						power += (sensorPower * sensorTime) / 1000;
						ise++;
					}
				}

				int uid = (Integer) u.getClass().getMethod("getUid", new Class[]{}).invoke(u, new Object[]{});

				AppFragment app = null;
				// An entry is made when power is non-zero, and always for uid 0 so the OS time can
				// be added to it later.
				if (power != 0.0 || uid == 0) {
					app = new AppFragment(processName, BatteryCategory.APP, 0, uid, new double[]{power});
					app.cpuTime = userTimeMs;
					app.gpsTime = gpsTime;
					app.wifiTime = wifiRunningTime;
					app.foregroundTime = totalFgTime;
					app.wakelockTime = wakelockTime;
					// From SDK 19 the traffic fields hold packet counts; below that they hold
					// mobile bytes.
					app.networkReceived = Build.VERSION.SDK_INT >= 19 ? mobileRxPackets+wifiRxPackets : mobileRxBytes;
					app.networkSent = Build.VERSION.SDK_INT >= 19 ? mobileTxPackets+wifiTxPackets : mobileTxBytes;
					// The system uid 1000 and root uid 0 are shown in the SYSTEM category.
					if (uid == 1000 || uid == 0) {
						app.category = BatteryCategory.SYSTEM;
					}
					// Uid 1010 and uid 2000 entries go to their own lists, and their power goes to
					// wifiPower and shellPower instead of the shared totals.
					if (uid == 1010) {
						wifiStats.add(app);
					} else if (uid == 2000) {
						shellStats.add(app);
					} else {
						allStats.add(app);
					}

					if (uid == 0) {
						osApp = app;
					}
				}

				if (uid == 1010) {
					wifiPower += power;
				} else if (uid == 2000) {
					shellPower += power;
				} else {
					if (power > maxPower)
						maxPower = power;
					totalPower += power;
				}
			}

			if (processStatsMap != null) {
				processStatsMap.clear();
			}
			if (wakelockStatsMap != null) {
				wakelockStatsMap.clear();
			}
			if (sensorStatsMap != null) {
				sensorStatsMap.clear();
			}
			if (sensorStats != null) {
				sensorStats.clear();
			}

			// Awake time not covered by wakelocks or the screen is charged to the uid 0 entry at
			// cpu.awake, updating both its power fields and the totals. For example, 600000 ms of
			// uptime minus 200000 ms of wakelocks and 300000 ms of screen leaves 100000 ms.
			if (osApp != null) {
				Method getBatteryUptimeMethod = batteryStatsImpl.getClass().getMethod("computeBatteryUptime", new Class[] { long.class, int.class });
				long batteryUptime = (Long) getBatteryUptimeMethod.invoke(batteryStatsImpl, new Object[] { SystemClock.uptimeMillis() * 1000, which });
				batteryUptime /= 1000;

				Method getScreenOnTimeMethod = batteryStatsImpl.getClass().getMethod("getScreenOnTime", new Class[] { long.class, int.class });
				long screenOnTime = (Long) getScreenOnTimeMethod.invoke(batteryStatsImpl, new Object[] { SystemClock.elapsedRealtime() * 1000, which });
				screenOnTime /= 1000;

				// awake time not covered by wakelocks or the screen is charged to the OS
				long osTime = (batteryUptime - (totalWakelockTime + screenOnTime));
				if (osTime > 0) {
					Method getAveragePowerMethod1 = powerProfile.getClass().getMethod("getAveragePower", new Class[]{String.class});
					double osPower = ((Double)getAveragePowerMethod1.invoke(powerProfile, new Object[]{"cpu.awake"}) * osTime) / 1000;
					osApp.wakelockTime += osTime;
					osApp.power += osPower;
					osApp.powerValues[0] += osPower;
					if (osApp.power > maxPower) maxPower = osApp.power;
					totalPower += osPower;
				}
			}
		} catch (Exception e) {
			Log.e(logTag, "Exception: ", e);
			e.printStackTrace();
		}
	}

	/**
	 * radio.active divided by 1000; 0 if the profile lookup fails.
	 */
	private double getRadioPower() {
		double averageRadioPowerPerMs = 0;
		try {
			Method getAveragePowerMethod = powerProfile.getClass()
					.getMethod("getAveragePower",
							new Class[] { String.class });
			averageRadioPowerPerMs = (Double) getAveragePowerMethod.invoke(
					powerProfile, new Object[] { "radio.active" }) / 1000;
		} catch (Exception e) {

		}

		return averageRadioPowerPerMs;
	}

	/**
	 * Per-packet mobile cost above SDK 19, or 0 on failure. The draw is divided by 3600 and then
	 * by packets per millisecond. For example, a draw of 360 gives 0.1; with 6000 packets over
	 * 2000 ms that is 0.1/3, then divided by 3600 again.
	 */
	private double getRadioPowerPerPacket() {
		double averageRadioPowerPerPacket = 0;
		try {
			Method getAveragePowerMethod = powerProfile.getClass()
					.getMethod("getAveragePower",
							new Class[] { String.class });
			double averageRadioPowerPerMs = (Double) getAveragePowerMethod
					.invoke(powerProfile, new Object[] { "radio.active" }) / 3600;

			Method getNetworkActivityPacketsMethod = batteryStatsImpl.getClass()
					.getMethod("getNetworkActivityPackets",
							new Class[] { int.class, int.class });
			long totalPackets = (Long) getNetworkActivityPacketsMethod
					.invoke(batteryStatsImpl, new Object[] { 0, plugType });

			getNetworkActivityPacketsMethod = batteryStatsImpl.getClass()
					.getMethod("getNetworkActivityPackets",
							new Class[] { int.class, int.class });
			totalPackets += (Long) getNetworkActivityPacketsMethod.invoke(
					batteryStatsImpl, new Object[] { 1, plugType });

			// Default rate used when the packet count or the active time is zero.
			double packetsPerMs = 12.20703125;

			Method getMobileRadioActiveTimeMethod = batteryStatsImpl.getClass()
					.getMethod("getMobileRadioActiveTime",
							new Class[] { long.class, int.class });
			long radioActiveTimeMs = (Long) getMobileRadioActiveTimeMethod
					.invoke(batteryStatsImpl, new Object[] { realtimeBase,
							plugType }) / 1000;
			if ((totalPackets != 0) && (radioActiveTimeMs != 0)) {
				packetsPerMs = (double) totalPackets / radioActiveTimeMs;
			}

			averageRadioPowerPerPacket = averageRadioPowerPerMs / packetsPerMs;
			averageRadioPowerPerPacket /= 3600;
		} catch (Exception e) {

		}

		return averageRadioPowerPerPacket;
	}

	/**
	 * Per-packet mobile cost at SDK 19, or 0 on failure. The rate is derived from packets over
	 * radio data uptime, with 200000 as the default. For example, 5000 packets over 10000 ms give
	 * 5000×8×1000/10000 = 4000, and the draw/3600 is divided by 4000/8 = 500.
	 */
	private double getRadioPowerPerPacketLegacy() {
		double averageRadioPowerPerPacket = 0;
		try {
			Method getAveragePowerMethod = powerProfile.getClass()
					.getMethod("getAveragePower",
							new Class[] { String.class });
			double averageRadioPowerPerMs = (Double) getAveragePowerMethod
					.invoke(powerProfile, new Object[] { "radio.active" }) / 3600;

			Method getNetworkActivityCountMethod = batteryStatsImpl.getClass()
					.getMethod("getNetworkActivityCount",
							new Class[] { int.class, int.class });
			long totalPackets = (Long) getNetworkActivityCountMethod.invoke(
					batteryStatsImpl, new Object[] { 0, plugType });

			getNetworkActivityCountMethod = batteryStatsImpl.getClass()
					.getMethod("getNetworkActivityCount",
							new Class[] { int.class, int.class });
			totalPackets += (Long) getNetworkActivityCountMethod.invoke(
					batteryStatsImpl, new Object[] { 1, plugType });

			Method getRadioDataUptimeMethod = batteryStatsImpl.getClass()
					.getMethod("getRadioDataUptime", new Class[] {});
			long radioDataUptimeMs = (Long) getRadioDataUptimeMethod.invoke(
					batteryStatsImpl, new Object[] {}) / 1000;

			long bps = 200000;
			if (radioDataUptimeMs != 0) {
				bps = totalPackets * 8 * 1000 / radioDataUptimeMs;
			}

			// bps/8 is integer division before the double division.
			averageRadioPowerPerPacket = (double) (averageRadioPowerPerMs / (bps / 8));
		} catch (Exception e) {

		}

		return averageRadioPowerPerPacket;
	}

	/**
	 * Per-packet wifi cost, or 0 on failure. wifi.active is divided by 3600, then, above SDK 19,
	 * by the packets-per-second figure and by 3600 again. At SDK 19 and below it is divided by
	 * 2000000/2/8 = 125000 instead.
	 */
	private double getWifiPowerPerPacket() {
		double mWifiPowerPerPacket = 0;
		try {
			Method getAveragePowerMethod = powerProfile.getClass()
					.getMethod("getAveragePower",
							new Class[] { String.class });
			double wifiPowerPerPacket = (Double) getAveragePowerMethod.invoke(
					powerProfile, new Object[] { "wifi.active" });
			wifiPowerPerPacket /= 3600.0;
			long WIFI_BPS = 2000000;
			if (Build.VERSION.SDK_INT > 19) {
				// packets per second at the wifi byte rate, 2048 bytes each
				wifiPowerPerPacket /= 61.03515625;
				mWifiPowerPerPacket = wifiPowerPerPacket / 3600.0;
			} else {
				mWifiPowerPerPacket = wifiPowerPerPacket
						/ ((WIFI_BPS / 2) / 8);
			}
		} catch (Exception e) {
		}

		return mWifiPowerPerPacket;
	}

	/**
	 * Cost per TCP byte below SDK 19: the average of the mobile and wifi costs per byte, weighted
	 * by how many bytes each carried. It returns 0 on failure or when no TCP bytes were counted.
	 */
	private double getTcpPowerPerByte() {
		double mTcpPowerPerByte = 0;
		try {
			Method getAveragePowerMethod = powerProfile.getClass()
					.getMethod("getAveragePower",
							new Class[] { String.class });
			double wifiPowerPerPacket = (Double) getAveragePowerMethod.invoke(
					powerProfile, new Object[] { "wifi.active" });
			wifiPowerPerPacket /= 3600.0;
			getAveragePowerMethod = powerProfile.getClass().getMethod(
					"getAveragePower", new Class[] { String.class });
			double averageRadioPowerPerPacket = (Double) getAveragePowerMethod
					.invoke(powerProfile, new Object[] { "radio.active" });
			averageRadioPowerPerPacket /= 3600.0;
			long MOBILE_BPS = 200000;
			long WIFI_BPS = 2000000;

			Method getMobileTcpBytesReceivedMethod = batteryStatsImpl.getClass()
					.getMethod("getMobileTcpBytesReceived",
							new Class[] { int.class });
			Method getMobileTcpBytesSentMethod = batteryStatsImpl.getClass()
					.getMethod("getMobileTcpBytesSent",
							new Class[] { int.class });
			long mobileTcpBytes = (Long) getMobileTcpBytesReceivedMethod
					.invoke(batteryStatsImpl, new Object[] { plugType })
					+ (Long) getMobileTcpBytesSentMethod.invoke(batteryStatsImpl, new Object[] {
									plugType });

			Method getTotalTcpBytesReceivedMethod = batteryStatsImpl.getClass()
					.getMethod("getTotalTcpBytesReceived",
							new Class[] { int.class });
			Method getTotalTcpBytesSentMethod = batteryStatsImpl.getClass()
					.getMethod("getTotalTcpBytesSent",
							new Class[] { int.class });
			long totalTcpBytes = (Long) getTotalTcpBytesReceivedMethod.invoke(
					batteryStatsImpl, new Object[] { plugType })
					+ (Long) getTotalTcpBytesSentMethod.invoke(
							batteryStatsImpl, new Object[] { plugType });

			Method getRadioDataUptimeMethod = batteryStatsImpl.getClass()
					.getMethod("getRadioDataUptime", new Class[] {});
			long radioDataUptimeMs = (Long) getRadioDataUptimeMethod.invoke(
					batteryStatsImpl, new Object[] {}) / 1000;

			// Mobile rate from mobile bytes over radio data uptime, with 200000 as the default.
			// For example, 1000000 bytes over 100000 ms give 80000, so the mobile cost is the
			// radio draw over 10000 bytes.
			long mobileBps = MOBILE_BPS;
			if (radioDataUptimeMs != 0) {
				mobileBps = mobileTcpBytes * 8 * 1000 / radioDataUptimeMs;
			}

			long mobileRxTxBytes = mobileBps / 8;
			// Wifi bytes are whatever the total has beyond mobile. For example, a total of 3000000
			// with 1000000 mobile gives 2000000 weighted at the wifi cost.
			long wifiRxTxBytes = totalTcpBytes - mobileTcpBytes;
			if (totalTcpBytes != 0) {
				double mobileCostPerByte = averageRadioPowerPerPacket
						/ mobileRxTxBytes;
				double wifiCostPerByte = wifiPowerPerPacket
						/ ((WIFI_BPS / 2) / 8.0);
				mTcpPowerPerByte = (mobileCostPerByte * mobileTcpBytes + wifiCostPerByte
						* wifiRxTxBytes)
						/ (mobileTcpBytes + wifiRxTxBytes);
			}
		} catch (Exception e) {
			Log.e(logTag, "Exception: ", e);
			e.printStackTrace();
			mTcpPowerPerByte = 0;
		}

		return mTcpPowerPerByte;
	}

	/**
	 * Radio entry above SDK 19, added only when its power is non-zero. It charges the five
	 * signal-strength bins, scanning time, and radio active time not already charged to apps.
	 */
	private void addSignalPower(long batteryRealtime)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		long rawRealtime = 0;
		long signalStrengthTime = 0;
		long noCoverageTime = 0;
		double cellPower = 0;

		Method getPhoneSignalStrengthTimeMethod = null;
		Method getPhoneSignalScanningTimeMethod = null;
		Method getMobileRadioActiveTimeMethod = null;
		Method getAveragePowerMethod = null;

		// Each bin's time in milliseconds is charged at that bin's radio.on draw. All bin times
		// are summed to give the entry time, and bin 0 is kept as no-coverage time.
		for (int i = 0; i < 5; i++) {
			getPhoneSignalStrengthTimeMethod = batteryStatsImpl.getClass()
					.getMethod("getPhoneSignalStrengthTime",
							new Class[] { int.class, long.class, int.class });
			rawRealtime = (Long) getPhoneSignalStrengthTimeMethod.invoke(
					batteryStatsImpl,
					new Object[] { i, batteryRealtime, plugType }) / 1000;

			getAveragePowerMethod = powerProfile.getClass().getMethod(
					"getAveragePower", new Class[] { String.class, int.class });

			double phoneSignalForPower = (Double) getAveragePowerMethod.invoke(
					powerProfile, new Object[] { "radio.on", i });
			cellPower += phoneSignalForPower * rawRealtime / 1000;
			signalStrengthTime += rawRealtime;
			if (i == 0) {
				noCoverageTime = rawRealtime;
			}
		}

		getPhoneSignalScanningTimeMethod = batteryStatsImpl.getClass()
				.getMethod("getPhoneSignalScanningTime",
						new Class[] { long.class, int.class });
		rawRealtime = (Long) getPhoneSignalScanningTimeMethod.invoke(
				batteryStatsImpl, new Object[] { realtimeBase, plugType });
		rawRealtime /= 1000;

		getAveragePowerMethod = powerProfile.getClass().getMethod(
				"getAveragePower", new Class[] { String.class });
		double phoneSignalForPower = (Double) getAveragePowerMethod.invoke(
				powerProfile, new Object[] { "radio.scanning" });
		cellPower += phoneSignalForPower * rawRealtime / 1000;

		getMobileRadioActiveTimeMethod = batteryStatsImpl.getClass().getMethod(
				"getMobileRadioActiveTime",
				new Class[] { long.class, int.class });
		// Subtracts the active time already charged to uids, then converts to milliseconds; only a
		// positive remainder is charged.
		long mobileActive = (Long) getMobileRadioActiveTimeMethod.invoke(
				batteryStatsImpl, new Object[] { realtimeBase, plugType })
				- mobileRadioActiveTime;
		mobileActive /= 1000;
		if (mobileActive > 0) {
			cellPower += getRadioPower() * mobileActive;
		}

		AppFragment radiopower = null;
		if (cellPower != 0.0) {
			radiopower = addPowerEntry(getString(com.elravia.battery.pro.R.string.mobile_radio),
					BatteryCategory.CELL, signalStrengthTime,
					com.elravia.battery.pro.R.drawable.ic_settings_cell_standby, cellPower);
			// No-coverage share in percent. For example, 2000 ms out of 40000 ms gives 5; a zero
			// total leaves the field unset.
			if (signalStrengthTime != 0) {
				radiopower.noCoveragePercent = noCoverageTime * 100.0
						/ signalStrengthTime;
			}
			radiopower.radioActiveTime = mobileActive;

			Method getMobileRadioActiveUnknownCount = batteryStatsImpl
					.getClass()
					.getMethod("getMobileRadioActiveUnknownCount",
							new Class[] { int.class });
			radiopower.unknownRadioCount = (Integer) getMobileRadioActiveUnknownCount
					.invoke(batteryStatsImpl, new Object[] { plugType });
		}
	}

	/**
	 * Radio entry for SDK 19 and below, added even when its power is zero. Bin milliseconds are
	 * divided by 1000 in integer arithmetic before the draw is applied, so 2500 ms counts as 2
	 * seconds.
	 */
	private void addSignalPowerLegacy(long batteryRealtime)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Method getPhoneSignalStrengthTimeMethod = batteryStatsImpl.getClass().getMethod("getPhoneSignalStrengthTime",
		new Class[] { int.class, long.class, int.class });
		Method getPhoneSignalScanningTimeMethod = batteryStatsImpl.getClass().getMethod("getPhoneSignalScanningTime",
		new Class[] { long.class, int.class });

		long signalStrengthTime = 0;
		double cellPower = 0;
		for (int i = 0; i < 5; i++) {
			long strengthTimeMs = (Long) getPhoneSignalStrengthTimeMethod.invoke(batteryStatsImpl,
			new Object[] { i, batteryRealtime, plugType }) / 1000;
			cellPower += strengthTimeMs / 1000
			* (Double) powerProfile.getClass().getMethod("getAveragePower", new Class[] { String.class, int.class }).invoke(powerProfile,
			new Object[] { "radio.on", i });
			signalStrengthTime += strengthTimeMs;
		}

		long scanningTimeMs = (Long) getPhoneSignalScanningTimeMethod.invoke(batteryStatsImpl,
		new Object[] { batteryRealtime, plugType }) / 1000;
		// Scanning time is also cut to whole seconds before being widened to double.
		double scanningTime = scanningTimeMs / 1000;
		cellPower += scanningTime
		* (Double) powerProfile.getClass().getMethod("getAveragePower", new Class[] { String.class }).invoke(powerProfile, new Object[]
		{ "radio.scanning" });
		AppFragment cellEntry = addPowerEntry(getString(com.elravia.battery.pro.R.string.mobile_radio),
		BatteryCategory.CELL, signalStrengthTime,
		com.elravia.battery.pro.R.drawable.ic_settings_cell_standby, cellPower);
		// Bin 0 is read again for the no-coverage share; a zero total leaves the share unset.
		if (signalStrengthTime != 0) {
		cellEntry.noCoveragePercent = (Long) getPhoneSignalStrengthTimeMethod.invoke(batteryStatsImpl,
		new Object[] { 0, batteryRealtime, plugType }) / 1000
		* 100.0 / signalStrengthTime;
		}
	}

	/**
	 * Screen entry: screen.on times on-time, plus each of five brightness bins charged at
	 * screen.full×(bin+0.5)/5, all in milliseconds and divided by 1000. For example, a full draw
	 * of 300 gives 30 for bin 0 and 270 for bin 4. It is skipped when the activity is gone.
	 */
	private void addScreenPower(long batteryRealtime) throws IllegalAccessException, NoSuchMethodException,  InvocationTargetException {
		if (getActivity() != null && !getActivity().isFinishing()) {
			Method getScreenOnTimeMethod = batteryStatsImpl.getClass().getMethod("getScreenOnTime",
			new Class[] { long.class, int.class });
			long screenOnTime = (Long) getScreenOnTimeMethod.invoke(batteryStatsImpl, new Object[] { batteryRealtime, plugType });
			screenOnTime /= 1000;
			double power = 0;
			power += ((Double) powerProfile.getClass().getMethod("getAveragePower", new Class[] { String.class }).invoke(powerProfile, new Object[] { "screen.on", }))
			* screenOnTime;
			double screenFullPower = (Double) powerProfile.getClass().getMethod("getAveragePower", new Class[] { String.class }).invoke(powerProfile, new Object[] { "screen.full" });
			for (int i = 0; i < 5; i++) {
				double screenBinPower = screenFullPower* (i + 0.5f) / 5;
				long brightnessTime = (Long) batteryStatsImpl.getClass().getMethod("getScreenBrightnessTime",
				new Class[] { int.class, long.class, int.class }).invoke(batteryStatsImpl, new Object[] { i, batteryRealtime, plugType }) / 1000;
				power += screenBinPower * brightnessTime;
			}
			power /= 1000;

			addPowerEntry(getString(com.elravia.battery.pro.R.string.power_screen), BatteryCategory.SCREEN,
			screenOnTime, com.elravia.battery.pro.R.drawable.ic_settings_display, power);
		}
	}

	/**
	 * Adds the time and traffic counters of each listed entry into the target, leaving power
	 * alone. An empty list changes nothing.
	 */
	private static void mergeStats(AppFragment app, List sippers) {
		for (int i = 0; i < sippers.size(); i++) {
			AppFragment sipper = (AppFragment) sippers.get(i);
			app.cpuTime += sipper.cpuTime;
			app.gpsTime += sipper.gpsTime;
			app.wifiTime += sipper.wifiTime;
			app.foregroundTime += sipper.foregroundTime;
			app.wakelockTime += sipper.wakelockTime;
			app.networkReceived += sipper.networkReceived;
			app.networkSent += sipper.networkSent;
		}
	}

	/**
	 * Hands ShowResultsTask to the UI thread when the activity is alive, since collectStats may
	 * run on a worker thread.
	 */
	private void showStats() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().runOnUiThread(new ShowResultsTask(this));
		}
	}

	/**
	 * Hands ShowErrorTask to the UI thread under the same activity check.
	 */
	private void showError() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			getActivity().runOnUiThread(new ShowErrorTask(this));
		}
	}

	/**
	 * Puts the rows into the list with the chart or the text header on top, then shows the total
	 * power when the chart exists and the total is positive. The adapter is cleared first, because
	 * on older platforms ListView accepts header views only before an adapter is set.
	 */
	void onStatsLoaded() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			((ListView) getActivity().findViewById(R.id.appListview))
					.setAdapter(null);
			getActivity().findViewById(R.id.loadLayout).setVisibility(
					View.GONE);
			batteryBgImage.clearAnimation();
			((ListView) getActivity().findViewById(R.id.appListview))
					.setVisibility(View.GONE);

			// The chart header is preferred; the text header is used only when there is no chart.
			if (chartView != null) {
				((ListView) getActivity().findViewById(R.id.appListview))
						.addHeaderView(chartView);
			} else if (headerText != null) {
				((ListView) getActivity().findViewById(R.id.appListview))
						.addHeaderView(headerText);
			}

			appAdapter.setItems(appStats);
			((ListView) getActivity().findViewById(R.id.appListview))
					.setAdapter(appAdapter);
			((ListView) getActivity().findViewById(R.id.appListview))
					.setVisibility(View.VISIBLE);

			if (totalPowerText != null && totalPower > 0) {
				totalPowerText.setText(String.format("%s %s",
						getString(R.string.total_power_consumption),
						BatteryUtils.formatCapacity(getActivity().getBaseContext(),
								totalPower)));
				totalPowerText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows one of three error views. If the settings screen resolves, a re-open hint appears. If
	 * not, from SDK 19 a help panel is inflated; below SDK 19 a generic message is shown. The
	 * loading spinner is hidden either way.
	 */
	void onStatsError() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (batterySettingsInfo != null) {
				if (errorText != null) {
					errorText.setText(R.string.need_to_re_open_the_power_monitor);
				}
			} else if (Build.VERSION.SDK_INT >= 19) {
				// The help panel replaces the layout's earlier children, so repeated errors do not
				// stack panels.
				if (getActivity() != null && !getActivity().isFinishing()) {
					LinearLayout errorLayout = (LinearLayout) getActivity()
							.findViewById(R.id.errorTextLinearLayout);
					if (errorLayout != null) {
						errorLayout.removeAllViews();
						View xposedView = getActivity().getLayoutInflater()
								.inflate(R.layout.batteryxposedlayout, null);

						// SDK 19 shows the system-install section; later levels show the root
						// section.
						if (Build.VERSION.SDK_INT == 19) {
							View rootLayout = xposedView.findViewById(R.id.rootLayout);
							if (rootLayout != null) {
								rootLayout.setVisibility(View.GONE);
							}
							View systemLayout = xposedView.findViewById(R.id.systemLayout);
							if (systemLayout != null) {
								systemLayout.setVisibility(View.VISIBLE);
							}
						} else if (Build.VERSION.SDK_INT > 19) {
							View rootLayout = xposedView.findViewById(R.id.rootLayout);
							if (rootLayout != null) {
								rootLayout.setVisibility(View.VISIBLE);
							}
							View systemLayout = xposedView.findViewById(R.id.systemLayout);
							if (systemLayout != null) {
								systemLayout.setVisibility(View.GONE);
							}
						}

						// All seven buttons send clicks to onClick, which tells them apart by id.
						recoveryButton = (Button) xposedView.findViewById(R.id.recoveryButton);
						systemButton = (Button) xposedView.findViewById(R.id.systemButton);
						rootButton = (Button) xposedView.findViewById(R.id.rootButton);
						installButton = (Button) xposedView.findViewById(R.id.installButton);
						installZipFrameworkButton = (Button) xposedView.findViewById(R.id.installZipFrameworkButton);
						installModuleButton = (Button) xposedView.findViewById(R.id.installModuleButton);
						installFrameworkButton = (Button) xposedView.findViewById(R.id.installFrameworkButton);

						rootButton.setOnClickListener(this);
						recoveryButton.setOnClickListener(this);
						systemButton.setOnClickListener(this);
						installButton.setOnClickListener(this);
						installZipFrameworkButton.setOnClickListener(this);
						installModuleButton.setOnClickListener(this);
						installFrameworkButton.setOnClickListener(this);

						((TextView) xposedView.findViewById(R.id.installText))
								.setMovementMethod(LinkMovementMethod.getInstance());

						// getPackageInfo throws when the installer package is absent; the later
						// steps are then shown but disabled. The step numbers differ by SDK:
						// install, module, framework up to 19, and install, zip, module above.
						try {
							getActivity().getPackageManager().getPackageInfo(
									"de.robv.android.xposed.installer", 0);
							installButton.setVisibility(View.VISIBLE);
							if (Build.VERSION.SDK_INT <= 19) {
								installZipFrameworkButton.setVisibility(View.GONE);
								installModuleButton.setVisibility(View.VISIBLE);
								installFrameworkButton.setVisibility(View.VISIBLE);
								installButton.setText("1 : " + getString(R.string.install_xposed_app));
								installModuleButton.setText("2 : " + getString(R.string.enable_enablebatterystatss_module));
								installFrameworkButton.setText("3 : " + getString(R.string.install_framework));
								installModuleButton.setEnabled(true);
								installFrameworkButton.setEnabled(true);
							} else if (Build.VERSION.SDK_INT > 19) {
								installZipFrameworkButton.setVisibility(View.VISIBLE);
								installModuleButton.setVisibility(View.VISIBLE);
								installFrameworkButton.setVisibility(View.GONE);
								installModuleButton.setEnabled(true);
								installZipFrameworkButton.setEnabled(true);
								installButton.setText("1 : " + getString(R.string.install_xposed_app));
								installModuleButton.setText("3 : " + getString(R.string.enable_enablebatterystatss_module));
								installZipFrameworkButton.setText("2 : " + getString(R.string.flash_xposed_zip));
							}
						} catch (Exception e) {
							if (Build.VERSION.SDK_INT <= 19) {
								installZipFrameworkButton.setVisibility(View.GONE);
								installModuleButton.setVisibility(View.VISIBLE);
								installFrameworkButton.setVisibility(View.VISIBLE);
								installModuleButton.setEnabled(false);
								installFrameworkButton.setEnabled(false);
								installButton.setText("1 : " + getString(R.string.install_xposed_app));
								installModuleButton.setText("2 : " + getString(R.string.enable_enablebatterystatss_module));
								installFrameworkButton.setText("3 : " + getString(R.string.install_framework));
							} else if (Build.VERSION.SDK_INT > 19) {
								installZipFrameworkButton.setVisibility(View.VISIBLE);
								installModuleButton.setVisibility(View.VISIBLE);
								installFrameworkButton.setVisibility(View.GONE);
								installModuleButton.setEnabled(false);
								installZipFrameworkButton.setEnabled(false);
								installButton.setText("1 : " + getString(R.string.install_xposed_app));
								installModuleButton.setText("3 : " + getString(R.string.enable_enablebatterystatss_module));
								installZipFrameworkButton.setText("2 : " + getString(R.string.flash_xposed_zip));
							}
						}

						errorLayout.addView(xposedView);
					}
				}
			} else if (errorText != null) {
				errorText.setText(R.string.get_battery_data_error);
			}

			// The error text is made visible even in the panel case.
			if (errorText != null) {
				errorText.setVisibility(View.VISIBLE);
			}
			if (batteryBgImage != null) {
				batteryBgImage.clearAnimation();
			}

			View statusView = getActivity().findViewById(R.id.loadLayout);
			if (statusView != null) {
				statusView.setVisibility(View.VISIBLE);
			}
			statusView = getActivity().findViewById(R.id.errorTextLinearLayout);
			if (statusView != null) {
				statusView.setVisibility(View.VISIBLE);
			}
			statusView = getActivity().findViewById(R.id.loadingLinearLayout);
			if (statusView != null) {
				statusView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds a hardware entry with uid 0 to allStats and to the shared totals, and returns it so the
	 * caller can set extra fields.
	 */
	private AppFragment addPowerEntry(String label, BatteryCategory category,
			long time, int icon, double power) {
		if (power > maxPower) {
			maxPower = power;
		}
		totalPower += power;

		AppFragment m = new AppFragment(label, category, icon, 0, new double[]{power});
		m.time = time;
		m.iconResId = icon;

		allStats.add(m);

		return m;
	}

	/**
	 * The parent adapter includes header rows, and a header added without data returns null, so
	 * tapping the chart or header row does nothing here. A row opens the detail screen with the
	 * current total power.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BatteryEntry stat = (BatteryEntry) ((Adapter) parent
				.getAdapter()).getItem(position);
		if (stat != null) {
			double usage = totalPower;
			if (getActivity() != null) {
				((BatteryManagerActivity) getActivity())
						.showFragment(new PowerUsageDetailFragment(stat, usage));
			}
		}
	}

	/**
	 * Linear search of the cached rows by uid and name. It returns null for an empty name or when
	 * nothing matches.
	 */
	private BatteryEntry findStat(int uid, String packageName) {
		if (StringUtils.isEmpty(packageName)) {
			return null;
		}

		int n = cachedStats.size();
		for (int i = 0; i < n; i++) {
			BatteryEntry s = (BatteryEntry) cachedStats.get(i);
			String pkg = s.getFragment().getName();
			if (uid == s.getFragment().getUid() && packageName.equals(pkg)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Unregisters both receivers. Each is wrapped in its own catch, because unregistering a
	 * receiver that is not registered throws.
	 */
	@Override
	public void onStop() {
		super.onStop();

		appAdapter.startMonitoring();
		try {
			getActivity().unregisterReceiver(packageReceiver);
		} catch (Exception e) {

		}

		try {
			getActivity().unregisterReceiver(batteryChangeReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Clears the rows and removes any old headers so that onStatsLoaded can add a fresh one. It
	 * then runs a pass with the current time converted to microseconds, like the other timestamps
	 * in this class.
	 */
	@Override
	public final void execute() {
		appStats.clear();
		appAdapter.clear();

		if (chartView != null) {
			((ListView) getActivity().findViewById(R.id.appListview))
					.removeHeaderView(chartView);
		}
		if (headerText != null) {
			((ListView) getActivity().findViewById(R.id.appListview))
					.removeHeaderView(headerText);
		}

		collectStats((SystemClock.elapsedRealtime() * 1000),
				(SystemClock.uptimeMillis() * 1000));
	}

	/**
	 * Clears the stop flag and registers both receivers; onStop undoes the registrations.
	 */
	@Override
	public void onResume() {
		super.onResume();

		stopped = false;
		((ListView) getActivity().findViewById(R.id.appListview)).clearFocus();
		try {
			getActivity().registerReceiver(packageReceiver, packageFilter);
		} catch (Exception e) {

		}

		try {
			getActivity().registerReceiver(batteryChangeReceiver, batteryFilter);
		} catch (Exception ex) {
			Log.e(logTag, "Exception", ex);
		}
	}

	/**
	 * Resets the screen to the loading state and starts a new StatsLoader thread. The cache paths
	 * are rebuilt first if they are missing. An analytics event is logged for each refresh.
	 */
	void restartLoader() {
		if (chargeStatsFile == null || unchargeStatsFile == null) {
			createStatsFiles();
		}

		appStats.clear();
		appAdapter.clear();
		errorText.setVisibility(View.GONE);
		getActivity().findViewById(R.id.errorTextLinearLayout).setVisibility(
				View.GONE);
		getActivity().findViewById(R.id.loadingLinearLayout).setVisibility(
				View.VISIBLE);
		getActivity().findViewById(R.id.loadLayout).setVisibility(
				View.VISIBLE);

		// Headers are removed so the next onStatsLoaded does not add a second one.
		if (chartView != null) {
			((ListView) getActivity().findViewById(R.id.appListview))
					.removeHeaderView(chartView);
		}
		if (headerText != null) {
			((ListView) getActivity().findViewById(R.id.appListview))
					.removeHeaderView(headerText);
		}

		statsTask = new StatsLoader(this, true);
		statsThread = new Thread(statsTask);
		statsThread.start();

		Analytics.getInstance().logEvent("EventBatteryAppRefresh");
	}

	/**
	 * Handles the settings shortcut, the chart header and the help-panel buttons. Web pages open
	 * through openUrl. The installer buttons start the installer activity on the framework or
	 * modules tab, and any start failure is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.monitorSettingsButton) {
			try {
				startActivity(settingsIntent);
			} catch (Exception e) {
			}
		} else if (v == chartView) {
			if (getActivity() != null) {
				((BatteryManagerActivity) getActivity())
						.showFragment(new BatteryHistoryDetailFragment(
								batteryStatsImpl, plugType, batteryIntent));
			}
		} else if (v.getId() == R.id.installButton) {
			if (Build.VERSION.SDK_INT <= 19) {
				openUrl("http://repo.xposed.info/module/de.robv.android.xposed.installer");
			} else if (Build.VERSION.SDK_INT > 19) {
				openUrl("http://forum.xda-developers.com/showthread.php?t=3034811");
			}
		} else if (v.getId() == R.id.installFrameworkButton) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setClassName("de.robv.android.xposed.installer",
						"de.robv.android.xposed.installer.XposedInstallerActivity");
				intent.putExtra("opentab", "framework");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {

			}
		} else if (v.getId() == R.id.installModuleButton) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setClassName("de.robv.android.xposed.installer",
						"de.robv.android.xposed.installer.XposedInstallerActivity");
				intent.putExtra("opentab", "modules");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {

			}
		} else if (v.getId() == R.id.installZipFrameworkButton) {
			openUrl("http://forum.xda-developers.com/showthread.php?t=3034811");
		} else if (v.getId() == R.id.recoveryButton) {
			openUrl("http://www.vendor.example/BatteryPro_Recovery.zip");
		} else if (v.getId() == R.id.systemButton) {
			// Needs a root check and a control manager. The loading view is shown and the error
			// view hidden before any command goes out.
			if (BatteryApplication.app != null && getActivity() != null
					&& !getActivity().isFinishing()) {
				if (RootChecker.isRooted()) {
					if (BatteryApplication.app.getControlManager() != null) {
						View statusView = getActivity().findViewById(R.id.loadLayout);
						if (statusView != null) {
							statusView.setVisibility(View.VISIBLE);
						}
						statusView = getActivity().findViewById(R.id.loadingLinearLayout);
						if (statusView != null) {
							statusView.setVisibility(View.VISIBLE);
						}
						statusView = getActivity().findViewById(R.id.errorTextLinearLayout);
						if (statusView != null) {
							statusView.setVisibility(View.GONE);
						}

						// When isOptimized is true, the copy commands are queued and the first is
						// sent at once with a carriage return. Otherwise "su" is sent, and
						// onToggled continues after it answers.
						if (BatteryApplication.app.getControlManager().isOptimized()) {
							BatteryApplication.app.getControlManager().setListener(this);
							copyApkToSystem();
							final StatusItem item = rootShell.poll();
							BatteryApplication.app
									.getControlManager()
									.sendCommand(new StringBuilder(String
											.valueOf(item.getLabel())).append(
											"\r").toString());
						} else {
							copyApkToSystem();
							BatteryApplication.app.getControlManager().setListener(this);
							BatteryApplication.app.getControlManager().sendCommand("su\r");
						}
					}
				} else {
					CustomizeToast
							.makeText(getActivity().getBaseContext(),
									R.string.root_fails, Toast.LENGTH_SHORT,
									R.drawable.dialog_error_icon).show();
				}
			}
		} else if (v.getId() == R.id.rootButton) {
			// Same checks as above. It sends the decoded rootCommand directly when optimized, or
			// "su" first otherwise.
			if (BatteryApplication.app != null && getActivity() != null
					&& !getActivity().isFinishing()) {
				if (RootChecker.isRooted()) {
					if (BatteryApplication.app.getControlManager() != null) {
						View statusView = getActivity().findViewById(R.id.loadLayout);
						if (statusView != null) {
							statusView.setVisibility(View.VISIBLE);
						}
						statusView = getActivity().findViewById(R.id.loadingLinearLayout);
						if (statusView != null) {
							statusView.setVisibility(View.VISIBLE);
						}
						statusView = getActivity().findViewById(R.id.errorTextLinearLayout);
						if (statusView != null) {
							statusView.setVisibility(View.GONE);
						}

						if (BatteryApplication.app.getControlManager().isOptimized()) {
							BatteryApplication.app.getControlManager().setListener(this);
							BatteryApplication.app
									.getControlManager()
									.sendCommand(new StringBuilder(String
											.valueOf(rootCommand)).append("\r")
											.toString());
						} else {
							BatteryApplication.app.getControlManager().setListener(this);
							BatteryApplication.app.getControlManager().sendCommand("su\r");
						}
					}
				} else {
					CustomizeToast
							.makeText(getActivity().getBaseContext(),
									R.string.root_fails, Toast.LENGTH_SHORT,
									R.drawable.dialog_error_icon).show();
				}
			}
		}
	}

	/**
	 * Replaces the queue with four commands: remount the system partition writable, copy this
	 * app's package file there, set mode 644 and set root ownership. Callers poll and send them
	 * one at a time.
	 */
	private void copyApkToSystem() {
		rootShell.clear();

		// close the single quote, emit an escaped quote, reopen the quote
		String sourceFile = getActivity().getApplicationInfo()
				.sourceDir.replace("'", "'\\''");

		// The path is wrapped in single quotes after escaping. For example, a'b becomes 'a'\''b',
		// which the shell reads as a single word.
		rootShell.add(new StatusItem(1,
				"mount -o remount,rw /system"));
		rootShell.add(new StatusItem(1,
				"cat '" + sourceFile
						+ "' > /system/priv-app/BatteryPro.apk"));
		rootShell.add(new StatusItem(1,
				"chmod 644 /system/priv-app/BatteryPro.apk"));
		rootShell.add(new StatusItem(1,
				"chown root:root /system/priv-app/BatteryPro.apk"));
	}

	/**
	 * Reads the cached rows for the current plug type: a count, then that many objects. Anything
	 * that is not a BatteryEntry is skipped. It returns an empty list when storage is not ready,
	 * the file is missing, or reading fails, and the stream is closed in every case.
	 */
	private ArrayList loadSavedStats() {
		ObjectInputStream cachedStream = null;
		try {
			if (StorageUtils.isExternalStorageReady()) {
				final ArrayList entries = new ArrayList();
				cachedStream = new ObjectInputStream(new FileInputStream(
						plugType == 0 ? chargeStatsFile : unchargeStatsFile)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						// Refuses any class whose name fails isStatsClassName before it is loaded,
						// which aborts the read and yields an empty list.
						if (!isStatsClassName(desc.getName())) {
							throw new InvalidClassException(desc.getName(),
									"unexpected class in stats file");
						}
						return super.resolveClass(desc);
					}
				};

				int size = cachedStream.readInt();
				for (int i = 0; i < size; i++) {
					final Object cachedObject = cachedStream.readObject();
					if (cachedObject != null
							&& cachedObject instanceof BatteryEntry) {
						entries.add((BatteryEntry) cachedObject);
					}
				}

				return entries;
			}
		} catch (Exception ex) {
		} finally {
			if (cachedStream != null) {
				try {
					cachedStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return new ArrayList();
	}

	/**
	 * Strips the array markers from a class name. Primitive arrays such as "[I" are allowed, and
	 * "[Ljava.lang.String;" is unwrapped to "java.lang.String". The remaining name must start with
	 * one of the three allowed package prefixes.
	 */
	private static boolean isStatsClassName(String name) {
		String element = name;
		boolean array = false;
		while (element.startsWith("[")) {
			element = element.substring(1);
			array = true;
		}
		if (array) {
			if (element.length() == 1) {
				return true;
			}
			if (element.startsWith("L") && element.endsWith(";")) {
				element = element.substring(1, element.length() - 1);
			}
		}
		return element.startsWith("com.elravia.")
				|| element.startsWith("java.lang.")
				|| element.startsWith("java.util.");
	}

	/**
	 * Writes a count and then each row to the file for the current plug type. Failures are
	 * swallowed, so a failed write can leave a partial file, which loadSavedStats then reads as an
	 * empty list.
	 */
	private void saveStats(List stats) {
		ObjectOutputStream cachedStream = null;
		try {
			if (StorageUtils.isExternalStorageReady()) {
				cachedStream = new ObjectOutputStream(new FileOutputStream(
						plugType == 0 ? chargeStatsFile : unchargeStatsFile));

				cachedStream.writeInt(stats.size());

				for (Object obj : stats) {
					cachedStream.writeObject((BatteryEntry) obj);
				}

				cachedStream.flush();
			}
		} catch (Exception ex) {

		} finally {
			if (cachedStream != null) {
				try {
					cachedStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the address in a new task and ignores failures, such as no handling activity.
	 */
	private void openUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops pending handler messages 2, 1 and 3 so they are not handled while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();

		statsHandler.removeMessages(2);
		statsHandler.removeMessages(1);
		statsHandler.removeMessages(3);
	}

	/**
	 * Clears the control manager's listener so command results no longer reach this fragment once
	 * it is detached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		if (BatteryApplication.app != null
				&& BatteryApplication.app.getControlManager() != null) {
			BatteryApplication.app.getControlManager().setListener((ToggleListener) null);
		}
	}

	@Override
	public void onDestroy() {
		if (appAdapter != null) {
			appAdapter.stopMonitoring();
		}

		super.onDestroy();
	}

	/**
	 * Callback from the control manager that onClick registers. On success above SDK 19 it sends
	 * rootCommand; at lower levels it sends the next queued command, if any. On failure it shows a
	 * toast, removes the listener and reloads.
	 */
	@Override
	public final void onToggled(boolean on) {
		if (on) {
			if (BatteryApplication.app != null && BatteryApplication.app.getControlManager() != null) {
				if (Build.VERSION.SDK_INT > 19) {
					BatteryApplication.app.getControlManager().sendCommand(new StringBuilder(String.valueOf(rootCommand)).append("\r").toString());
				} else if (!rootShell.isEmpty()) {
					StatusItem item = rootShell.poll();
					BatteryApplication.app.getControlManager().sendCommand(new StringBuilder(String.valueOf(item.getLabel())).append("\r").toString());
				}
			}
		} else {
			CustomizeToast.makeText(getActivity().getBaseContext(),
					R.string.root_fails, Toast.LENGTH_SHORT,
					R.drawable.dialog_error_icon).show();

			if (BatteryApplication.app != null && BatteryApplication.app.getControlManager() != null) {
				BatteryApplication.app.getControlManager().setListener((ToggleListener) null);
			}

			restartLoader();
		}
	}

	/**
	 * Above SDK 19 it removes the listener and reloads. At SDK 19 it sends the next queued command
	 * while any remain. Once the queue is empty it reloads, asks for a reboot and removes the
	 * listener. Other SDK levels do nothing.
	 */
	@Override
	public final void onReset() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (Build.VERSION.SDK_INT > 19) {
				BatteryApplication.app.getControlManager().setListener((ToggleListener) null);
				restartLoader();
			} else if (Build.VERSION.SDK_INT == 19) {
				if (!rootShell.isEmpty()) {

					if (BatteryApplication.app != null && BatteryApplication.app.getControlManager() != null) {
						final StatusItem item = rootShell.poll();
						BatteryApplication.app.getControlManager().sendCommand(new StringBuilder(String.valueOf(item.getLabel())).append("\r").toString());
					}
				} else {
					restartLoader();

					CustomizeToast.makeText(getActivity().getBaseContext(), R.string.please_reboot_your_device, Toast.LENGTH_LONG, R.drawable.dialog_ok_icon).show();

					BatteryApplication.app.getControlManager().setListener((ToggleListener) null);
				}
			}
		}
	}
}
