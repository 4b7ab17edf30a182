/*
 * Shows and edits one battery mode's profile: CPU min and max frequency, governor, I/O scheduler,
 * a kill-time choice, sdcard, read and write values, and a five-level "crazy" setting. onCreate
 * loads the profile for the mode id from the intent out of SharedPreferences, fills the widgets,
 * and falls back to the device's current scaling values where nothing is saved. Listener callbacks
 * keep the wheels consistent and enforce the license limits. The buttons save the profile under
 * mode-suffixed preference keys. They then apply it by starting BatteryService, asking the running
 * service to change mode, or starting the control manager when the device is rooted. The service
 * and control manager report back through onServiceStarted, onStateChanged and notifyDone.
 */
package com.elravia.battery.pro.gui;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.BatteryPhoneShareHelper;
import com.common.util.RootChecker;
import com.common.util.StringUtils;
import com.elravia.base.ui.ArrayWheelAdapter;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.OnWheelChangedListener;
import com.elravia.base.ui.WheelView;
import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.battery.adapter.IntegerComparator;
import com.elravia.battery.adapter.SpinnerAdapter;
import com.elravia.battery.adapter.SpinnerItem;
import com.elravia.battery.control.CallbackHolder;
import com.elravia.battery.control.CpuFreqManager;
import com.elravia.battery.control.CpuTokenParser;
import com.elravia.battery.control.LicenseKeyLocator;
import com.elravia.battery.control.ListenerHolder;
import com.elravia.battery.control.ModeFailureListener;
import com.elravia.battery.control.StateListener;
import com.elravia.battery.control.TaskCallback;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.ShellExecutor;
import com.elravia.battery.item.BatteryMode;
import com.elravia.battery.item.ModePrefs;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.dialog.EngineLoadingDialog;
import com.elravia.battery.pro.license.LicenseVerifier;
import com.elravia.battery.pro.service.BatteryService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for clicks, spinner selection, wheel changes and seek bar
 * progress, and also for service callbacks. One instance is therefore passed to many registrations
 * in onCreate and to CallbackHolder before any service start.
 */
public class ModeActivity extends ActionBarActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, OnWheelChangedListener,
		DiscreteSeekBar.OnProgressChangeListener, TaskCallback, ModeFailureListener,
		StateListener, Runnable {

	private LicenseVerifier modeHelper;
	/**
	 * Mode number from the intent extra, defaulting to 1; values 1 to 6 pick the title, icon,
	 * description and default governor, and any other value is shown like mode 1.
	 */
	private int modeId;
	/**
	 * Set from an intent extra; when true both turn-on and turn-off buttons are hidden and saving
	 * finishes the activity.
	 */
	private boolean customSaveMode = false;
	private ActivityManager activityManager;
	private EngineLoadingDialog loadingDialog;
	private TextView loadingText;
	private SharedPreferences prefs;
	/**
	 * Read in onServiceStarted to decide whether to show the "saved successfully" toast; set true
	 * only on the save-and-turn-on path that goes through applyModeChange with the service already
	 * running.
	 */
	private boolean turnOnAfterSave;

	/**
	 * The sdcard bar's maximum is BatteryConstants.maxChargeCounter, and its progress is converted
	 * to and from kilobytes by sdcardFromProgress and sdcardToProgress.
	 */
	private DiscreteSeekBar sdcardSeekbar;
	private DiscreteSeekBar readSeekbar;
	private DiscreteSeekBar writeSeekbar;
	private TextView sdcardText;
	private TextView readText;
	private TextView writeText;
	private CustomizeToast toast;

	private Button cancelButton;
	private Button turnOnButton;
	private Button turnOffButton;
	private Button saveTurnOnButton;

	private CheckBox ioCheckbox;
	private Spinner governorsSpinner;
	private Spinner schedulerSpinner;
	private Spinner crazySpinner;
	private WheelView safeKillWheel;
	private WheelView cpuMinWheel;
	private WheelView cpuMaxWheel;
	private SpinnerAdapter governorAdapter;
	private SpinnerAdapter schedulerAdapter;
	private SpinnerAdapter crazyAdapter;
	private TextView recommendText;
	private TextView ioText;
	private TextView frequencyText;
	private TextView governorText;
	private View frequencyLayout;

	/**
	 * Labels for the kill-time wheel, loaded from R.array.hourKill; safeKillIndex is an index into
	 * this array.
	 */
	private String[] killTimeOptions;
	/**
	 * Sdcard value in kilobytes; forced to 1024 whenever the license check fails.
	 */
	private int sdcardKb;
	private int minFreq;
	private int maxFreq;
	private int governorIndex;
	private int schedulerIndex;
	private int safeKillIndex;
	private String governor;
	private String ioScheduler;
	private int minWheelIndex;
	private int maxWheelIndex;
	private int readValue;
	private int writeValue;
	/**
	 * Raw lists of SpinnerItem objects handed to the three SpinnerAdapters; the list position is
	 * the spinner position.
	 */
	private List governorItems;
	private List schedulerItems;
	private List crazyItems;
	/**
	 * Last position seen on the crazy spinner; onItemSelected compares against it so that only a
	 * real change is acted on.
	 */
	private int crazyIndex = 0;

	/**
	 * Read values run from readMin to readLimit and write values from writeMin to writeLimit; each
	 * seek bar's maximum is the matching range, 4032 for read and 3968 for write.
	 */
	private static int readMin = 64;
	private static int readLimit = 4096;
	private static int readRange = readLimit - readMin;
	private static int writeMin = 128;
	private static int writeLimit = 4096;
	private static int writeRange = writeLimit - writeMin;

	/**
	 * From the intent extra; when false only the turn-on button is shown, and turning on saves,
	 * finishes and notifies the ListenerHolder listener instead of starting the service here.
	 */
	private boolean saveProfile = false;
	/**
	 * Profile loaded by ModePrefs.loadMode for this modeId; its zero or empty fields mean "use the
	 * current device value".
	 */
	private BatteryMode modeSettings;

	/**
	 * Builds the whole screen in one pass. If the license check fails it finishes early. Otherwise
	 * it finds the views, loads the saved profile, works out the frequencies, governor and
	 * scheduler with their fallbacks, fills the wheels and spinners, and sets which buttons are
	 * visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modelayout);
		OutputStreamWriter out = new OutputStreamWriter(System.out);
		try {
			out.flush();
		} catch (IOException e) {
		}

		// Registers this activity in a static field of LicenseKeyLocator, so later code there can
		// reach it as a TaskCallback.
		LicenseKeyLocator.taskCallback = this;

		// Every thread in the process that lacks its own handler now reports uncaught exceptions
		// to CrashLogger.
		Thread.setDefaultUncaughtExceptionHandler(CrashLogger.getInstance());

		modeHelper = new LicenseVerifier();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）

		activityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		// The dialog is created here but only shown by applyModeChange or startModeChange;
		// onServiceStarted, onStateChanged and onStop dismiss it.
		loadingDialog = new EngineLoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingText = (TextView) loadingDialog.findViewById(R.id.loadingText);
		loadingText.setText(R.string.init);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		Intent intent = getIntent();
		// Modes other than 1 need LicenseVerifier.isLicensedForLevel; without it the listener is
		// told the flow finished and the activity closes before any view is set up.
		modeId = intent.getIntExtra("android.intent.extra.MODE_TYPE", 1);

		// Returning here leaves every view field null, so nothing below may run for an unlicensed
		// mode.
		if (modeId != 1 && !LicenseVerifier.isLicensedForLevel(getBaseContext(), modeId)) {
			if (ListenerHolder.getInstance().getListener() != null) {
				ListenerHolder.getInstance().getListener().onFinished();
			}
			finish();
			return;
		}

		// These two extras choose between plain turn-on, save-profile and custom-save behaviour in
		// the button handlers.
		saveProfile = intent.getBooleanExtra(
				"android.intent.extra.SAVE_MODE_PROFILE", false);
		customSaveMode = intent.getBooleanExtra(
				"android.intent.extra.CUSTOM_SAVE_MODE_PROFILE", false);

		ioCheckbox = (CheckBox) findViewById(R.id.ioCheckbox);
		ioCheckbox.setOnClickListener(this);

		ImageView titleImage = (ImageView) findViewById(R.id.titleImage);
		switch (modeId) {
		case 1:
			titleImage.setImageResource(R.drawable.aimode_n);
			break;
		case 2:
			titleImage.setImageResource(R.drawable.powermode_n);
			break;
		case 3:
			titleImage.setImageResource(R.drawable.gamemode_n);
			break;
		case 4:
			titleImage.setImageResource(R.drawable.dailymode_n);
			break;
		case 5:
			titleImage.setImageResource(R.drawable.standbymode_n);
			break;
		case 6:
			titleImage.setImageResource(R.drawable.custommode_n);
			break;
		default:
			titleImage.setImageResource(R.drawable.aimode_n);
			break;
		}

		TextView titleText = (TextView) findViewById(R.id.titleText);
		switch (modeId) {
		case 1:
			titleText.setText(R.string.ai_mode);
			break;
		case 2:
			titleText.setText(R.string.powersave_mode);
			break;
		case 3:
			titleText.setText(R.string.game_video_mode);
			break;
		case 4:
			titleText.setText(R.string.daily_mode);
			break;
		case 5:
			titleText.setText(R.string.standby_mode);
			break;
		case 6:
			titleText.setText(R.string.custom_mode);
			break;
		default:
			titleText.setText(R.string.ai_mode);
			break;
		}

		sdcardSeekbar = (DiscreteSeekBar) findViewById(R.id.sdcardSeekbar);
		sdcardSeekbar.setOnProgressChangeListener(this);
		// The sdcard bar's maximum is the same constant that sdcardToProgress and
		// sdcardFromProgress divide and multiply by, so progress maps across the whole kilobyte
		// range.
		sdcardSeekbar.setMax(BatteryConstants.maxChargeCounter);
		readSeekbar = (DiscreteSeekBar) findViewById(R.id.readSeekbar);
		readSeekbar.setOnProgressChangeListener(this);
		// The read and write bars count from 0, so their progress is an offset above readMin or
		// writeMin.
		readSeekbar.setMax(readRange);
		writeSeekbar = (DiscreteSeekBar) findViewById(R.id.writeSeekbar);
		writeSeekbar.setOnProgressChangeListener(this);
		writeSeekbar.setMax(writeRange);

		recommendText = (TextView) findViewById(R.id.recommendText);
		sdcardText = (TextView) findViewById(R.id.sdcardText);
		writeText = (TextView) findViewById(R.id.writeText);
		readText = (TextView) findViewById(R.id.readText);

		View helpImage = findViewById(R.id.helpImage);
		helpImage.setOnClickListener(this);

		View upImageButton = findViewById(R.id.upImageButton);
		upImageButton.setOnClickListener(this);

		View downImageButton = findViewById(R.id.downImageButton);
		downImageButton.setOnClickListener(this);

		View upReadButton = findViewById(R.id.upReadImageButton);
		upReadButton.setOnClickListener(this);
		View downReadButton = findViewById(R.id.downReadImageButton);
		downReadButton.setOnClickListener(this);

		View upWriteButton = findViewById(R.id.upWriteImageButton);
		upWriteButton.setOnClickListener(this);
		View downWriteButton = findViewById(R.id.downWriteImageButton);
		downWriteButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.optCancel);
		turnOnButton = (Button) findViewById(R.id.optTurnOn);
		turnOffButton = (Button) findViewById(R.id.optTurnOff);
		saveTurnOnButton = (Button) findViewById(R.id.saveTurnOn);
		cpuMaxWheel = (WheelView) findViewById(R.id.cpumax);
		cpuMinWheel = (WheelView) findViewById(R.id.cpumin);
		governorsSpinner = (Spinner) findViewById(R.id.governorsSpinner);
		schedulerSpinner = (Spinner) findViewById(R.id.schedulerSpinner);
		crazySpinner = (Spinner) findViewById(R.id.crazySpinner);
		crazySpinner.setOnItemSelectedListener(this);

		cancelButton.setOnClickListener(this);
		turnOnButton.setOnClickListener(this);
		turnOffButton.setOnClickListener(this);
		saveTurnOnButton.setOnClickListener(this);

		ioText = (TextView) findViewById(R.id.ioText);
		frequencyText = (TextView) findViewById(R.id.frequencyText);
		governorText = (TextView) findViewById(R.id.governorText);
		frequencyLayout = findViewById(R.id.frequencyLayout);

		// Each spinner gets its own adapter, filled below once its item list is known.
		governorAdapter = new SpinnerAdapter(this.getBaseContext());
		schedulerAdapter = new SpinnerAdapter(this.getBaseContext());
		crazyAdapter = new SpinnerAdapter(this.getBaseContext());

		safeKillWheel = (WheelView) findViewById(R.id.safeKillWheelView);

		int desc;
		switch (modeId) {
		case 1:
			desc = R.string.ai_mode_desc;
			break;
		case 2:
			desc = R.string.powersave_mode_desc;
			break;
		case 3:
			desc = R.string.game_mode_desc;
			break;
		case 4:
			desc = R.string.daily_mode_desc;
			break;
		case 5:
			desc = R.string.standby_mode_desc;
			break;
		case 6:
			desc = R.string.custom_mode_desc;
			break;
		default:
			desc = R.string.ai_mode_desc;
			break;
		}
		recommendText.setText(desc);

		killTimeOptions = getResources()
				.getStringArray(R.array.hourKill);

		// Per-mode profile; its read, write, sdcard, kill-time and crazy values are used directly,
		// and its CPU fields may be zero or empty.
		modeSettings = ModePrefs.loadMode(prefs, modeId);

		// Called before the getLastScaling* lookups below, which supply the fallbacks for zero or
		// empty saved values.
		CpuFreqManager.getInstance();
		BatteryExec.getInstance().scalingMaxFrequencies();
		BatteryExec.getInstance().scalingMinFrequencies();
		BatteryExec.getInstance().scalingGovernor();
		safeKillIndex = modeSettings.getKillTime();
		sdcardKb = modeSettings.getSdcardValue();
		readValue = modeSettings.getReadValue();
		writeValue = modeSettings.getWriteValue();

		// Without a license the sdcard value is fixed at 1024K.
		if (!LicenseVerifier.isLicensed(getBaseContext())) {
			sdcardKb = 1024;
		}

		int sdcardProgress = sdcardToProgress(sdcardKb);
		// Because the multiplier 4096 - 64 equals readRange, this reduces to readValue - 64; for
		// example a saved 128 gives progress 64, and readFromProgress(64) gives back 128.
		int readProgress = (readValue - readMin) * (4096 - 64) / readRange;
		// Same reduction for write: progress is writeValue - 128, so a saved 256 gives progress
		// 128.
		int writeProgress = (writeValue - writeMin) * (4096 - 128)
				/ writeRange;
		// A saved value of 0 falls back to the current scaling value.
		maxFreq = modeSettings.getMaxCpu() == 0 ? BatteryExec.getInstance()
				.getLastScalingMaxFreq() : modeSettings.getMaxCpu();
		minFreq = modeSettings.getMinCpu() == 0 ? BatteryExec.getInstance()
				.getLastScalingMinFreq() : modeSettings.getMinCpu();
		governor = StringUtils.isEmpty(modeSettings.getCpuPolicy()) ? BatteryExec.getInstance()
				.getLastScalingGovernor() : modeSettings.getCpuPolicy();
		// Returns -1 when this mode has never been saved; the governor and scheduler defaults
		// below only apply in that case.
		int savedModeId = ModePrefs.getSavedModeId(prefs, modeId);

		// Fail to get the max, min frequencies. Fall back to the values
		// of the frequency manager.
		if (maxFreq <= 0) {
			maxFreq = CpuFreqManager.getInstance().getMaxFrequency();
		}

		if (minFreq <= 0) {
			minFreq = CpuFreqManager.getInstance().getMinFrequency();
		}

		// Raw lists are filled below; an unsupported feature leaves its list empty.
		governorItems = new ArrayList();
		schedulerItems = new ArrayList();
		crazyItems = new ArrayList();

		// Five fixed crazy levels; position 4 is the one that shows customEntropyLayout, both here
		// and in onItemSelected.
		crazyItems.add(new SpinnerItem(getString(R.string.restore_default)));
		crazyItems.add(new SpinnerItem(getString(R.string.light)));
		crazyItems.add(new SpinnerItem(getString(R.string.moderate)));
		crazyItems.add(new SpinnerItem(getString(R.string.aggressive)));
		crazyItems.add(new SpinnerItem(getString(R.string.customize)));

		if (CpuFreqManager.getInstance().isFrequencySupported()) {
			List freqList = CpuFreqManager.getInstance().getFrequencies();
			// Both wheels share one sorted array, so an index means the same frequency on either
			// wheel.
			Collections.sort(freqList, new IntegerComparator());
			Integer[] freqs = new Integer[freqList.size()];
			for (int i = 0; i < freqList.size(); i++) {
				freqs[i] = (Integer) freqList.get(i);
			}
			cpuMaxWheel.setAdapter(new ArrayWheelAdapter<Integer>(freqs));
			cpuMinWheel.setAdapter(new ArrayWheelAdapter<Integer>(freqs));

			// A later match overwrites an earlier one. If no frequency equals maxFreq,
			// maxWheelIndex keeps its current value, 0 on first creation.
			for (int i = 0; i < freqs.length; i++) {
				int freq_value = freqs[i];
				if (maxFreq == freq_value) {
					cpuMaxWheel.setCurrentItem(i);
					maxWheelIndex = i;
				}
			}

			for (int i = 0; i < freqs.length; i++) {
				int freq_value = freqs[i];
				if (minFreq == freq_value) {
					cpuMinWheel.setCurrentItem(i);
					minWheelIndex = i;
				}
			}

			// With nothing saved and the current max equal to the current min, the min wheel moves
			// to the first frequency of the sorted list instead of sitting on the max.
			if (modeSettings.getMaxCpu() == 0
					&& modeSettings.getMinCpu() == 0
					&& BatteryExec.getInstance().getLastScalingMaxFreq() == BatteryExec
							.getInstance().getLastScalingMinFreq()) {
				minWheelIndex = 0; // Reset the min wheel to the first item
			}

			cpuMinWheel.setCurrentItem(minWheelIndex);
			cpuMaxWheel.setCurrentItem(maxWheelIndex);
			// freqChanged is only set by run(); while it is false the frequency controls are
			// shown, and once set they are hidden.
			if (!freqChanged) {
				frequencyText.setText(R.string.cpu_frequency);
				frequencyLayout.setVisibility(View.VISIBLE);
			} else {
				frequencyText.setVisibility(View.GONE);
				frequencyLayout.setVisibility(View.GONE);
			}
		} else {
			frequencyText.setText(R.string.no_support_to_adjust_the_cpu_frequency);
			frequencyLayout.setVisibility(View.GONE);
		}

		// Picks the spinner position: a saved profile matches its own governor, while an unsaved
		// one takes the first governor whose name equals the mode's default. governorIndex stays 0
		// when nothing matches.
		if (CpuFreqManager.getInstance().isGovernorSupported()) {
			List govs = CpuFreqManager.getInstance().getGovernors();
			boolean aiDefaultValueSet = false;
			for (int i = 0; i < govs.size(); i++) {
				String governorName = (String) govs.get(i);
				governorItems.add(new SpinnerItem(governorName));
				// savedModeId is not -1 here, so the profile's or the current governor wins; the
				// last list entry equal to it is chosen.
				if (savedModeId != -1 && !StringUtils.isEmpty(governor)
						&& governor.equals(governorName)) {
					governorIndex = i;
				} else if (savedModeId == -1) {
					String defaultGovernor;
					switch (modeId) {
					case 1:
						defaultGovernor = "ondemand";
						break;
					case 2:
						defaultGovernor = "powersave";
						break;
					case 3:
						defaultGovernor = "performance";
						break;
					case 4:
						defaultGovernor = "ondemand";
						break;
					case 5:
						defaultGovernor = "powersave";
						break;
					// An empty default only matches a governor whose name is empty, so mode 6
					// usually keeps index 0.
					case 6:
						defaultGovernor = "";
						break;
					default:
						defaultGovernor = "ondemand";
						break;
					}
					// Only the first matching governor is selected
					if (defaultGovernor.equals(governorName)
							&& !aiDefaultValueSet) {
						governorIndex = i;
						aiDefaultValueSet = true;
					}
				}
			}
			if (!freqChanged) {
				governorsSpinner.setVisibility(View.VISIBLE);
				governorText.setText(R.string.cpu_governor);
			} else {
				governorText.setVisibility(View.GONE);
				governorsSpinner.setVisibility(View.GONE);
			}
		} else {
			governorText.setText(R.string.no_support_to_adjust_the_cpu_policy);
			governorsSpinner.setVisibility(View.GONE);
		}
		// The adapter is set even when the list is empty; the selection is applied only when
		// governors are supported.
		governorAdapter.setItems(governorItems);

		governorsSpinner.setAdapter(governorAdapter);
		if (CpuFreqManager.getInstance().isGovernorSupported()) {
			governorsSpinner.setSelection(governorIndex);
		}

		// The scheduler file is found first under mmcblk0 and then among listed mtd devices. It is
		// read directly, or through a shell on Lollipop and later, and its tokens fill the
		// scheduler spinner.
		List<File> schedulers = BatteryUtils.listSchedulers();
		File schedulerFile;
		// Default path; it is replaced only when it does not exist and a listed scheduler path
		// matches the mtd pattern, the first such path winning.
		String schedulerFilename = "/sys/block/mmcblk0/queue/scheduler";
		// Looking for the mtd one
		if (!new File(schedulerFilename).exists() && schedulers != null) {
			for (File f : schedulers) {
				Pattern p = Pattern.compile("/sys/block/mtd(.*?)/queue/scheduler");
				Matcher m = p.matcher(f.getAbsolutePath());
				if (m.find()) {
					schedulerFilename = f.getAbsolutePath();
					break;
				}
			}
		}

		// If neither path exists, schedulerItems stays empty and the spinner is hidden further
		// down.
		schedulerFile = new File(schedulerFilename);
		if (schedulerFile.exists()) {
			String[] buffers = new String[1];
			// The result comes back through the one-element buffers array; an empty entry triggers
			// the shell fallback below.
			BatteryExec.readProcFile(schedulerFile.getAbsolutePath(), CpuTokenParser.flags, buffers, null, null);
			// Failed to read it directly, fall back to reading it through a shell
			if (StringUtils.isEmpty(buffers[0])) {
				// The shell "cat" fallback only runs on SDK level 21 and higher; on older releases
				// an empty direct read leaves the scheduler list empty.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					String thoughts = "cat " + schedulerFilename;
					String ret = ShellExecutor.execute(thoughts);
					if (!StringUtils.isEmpty(ret)) {
						buffers[0] = ret;
					}
				}
			}

			if (!StringUtils.isEmpty(buffers[0])) {
				// parseTokens splits the file contents into scheduler names; extractBracketed
				// picks the current one when the profile has no saved scheduler.
				List schedulerList = CpuTokenParser.parseTokens(buffers[0]);
				ioScheduler = StringUtils.isEmpty(modeSettings.getIoScheduler()) ? CpuTokenParser.extractBracketed(buffers[0]) : modeSettings.getIoScheduler();
				// Items are added only inside this check, so a null current scheduler or an empty
				// token list leaves the spinner empty and hidden.
				if (ioScheduler != null && schedulerList != null && schedulerList.size() > 0) {
					for (int i = 0; i < schedulerList.size(); i++) {
						String sc = (String) schedulerList.get(i);
						if (ioScheduler.equals(sc)) {
							schedulerIndex = i;
						}
						// For a never-saved mode cfq is also a candidate. Within the loop a later
						// candidate overwrites an earlier one, so the last position matching
						// either the current scheduler or cfq wins.
						if (savedModeId == -1 && "cfq".equals(sc)) {
							schedulerIndex = i;
						}
						schedulerItems.add(new SpinnerItem(sc));
					}
				}
			}
		}

		schedulerAdapter.setItems(schedulerItems);
		schedulerSpinner.setAdapter(schedulerAdapter);
		schedulerSpinner.setSelection(schedulerIndex);
		crazyAdapter.setItems(crazyItems);
		crazySpinner.setAdapter(crazyAdapter);

		// The saved crazy value is used both as the change baseline for onItemSelected and as the
		// initial spinner position.
		crazyIndex = modeSettings.getCrazyValue();
		crazySpinner.setSelection(modeSettings.getCrazyValue());

		if (schedulerItems.size() == 0) {
			schedulerSpinner.setVisibility(View.GONE);
			ioText.setText(R.string.no_support_to_adjust_the_io_scheduler);
		}

		// The custom-entropy layout is optional; when present it is visible only for crazy level
		// 4.
		View ly = findViewById(R.id.customEntropyLayout);

		if (ly != null) {
			if (crazyIndex == 4) {
				ly.setVisibility(View.VISIBLE);
			} else {
				ly.setVisibility(View.GONE);
			}
		}

		// safeKillIndex comes from the saved profile; onChanged keeps it current as the wheel
		// turns.
		safeKillWheel.setAdapter(new ArrayWheelAdapter<String>(killTimeOptions));
		safeKillWheel.setCurrentItem(safeKillIndex);

		sdcardText
				.setText(getString(R.string.optimize_sdcard) + " - " + sdcardKb
						+ "K");
		readText.setText("R = " + readValue);
		writeText.setText("W = " + writeValue);

		// Setting progress fires onProgressChanged, which rewrites the three labels set just above
		// from the converted progress.
		sdcardSeekbar.setProgress(sdcardProgress);
		readSeekbar.setProgress(readProgress);
		writeSeekbar.setProgress(writeProgress);

		cpuMinWheel.setLabel(getString(R.string.min));
		cpuMaxWheel.setLabel(getString(R.string.max));

		// Wheel text scales with screen density; for example density 2.0 gives a size of 32.
		cpuMinWheel.TEXT_SIZE = (int) (16 * density);
		cpuMaxWheel.TEXT_SIZE = (int) (16 * density);
		safeKillWheel.TEXT_SIZE = (int) (16 * density);

		// Listeners are attached after the initial setCurrentItem calls, so setup does not run
		// onChanged's min/max correction.
		safeKillWheel.addChangingListener(this);
		cpuMaxWheel.addChangingListener(this);
		cpuMinWheel.addChangingListener(this);

		// Without a profile to save, hide the save button
		if (!saveProfile) {
			// Without a profile to save, only turn-on is offered.
			saveTurnOnButton.setVisibility(View.GONE);
			turnOnButton.setVisibility(View.VISIBLE);
			turnOffButton.setVisibility(View.GONE);
		} else {
			// The service map must be current before checking whether a service runs in this
			// package's process.
			refreshServiceMap();
			saveTurnOnButton.setVisibility(View.VISIBLE);
			int modeValue = prefs.getInt("ModeId", 1);

			// Turn-off is offered only when a service is running in the package's process and the
			// active mode stored under "ModeId" is this one.
			if (BatteryApplication.mServiceMap
					.containsKey(getPackageName())) {
				if (modeValue == modeId) {
					turnOnButton.setVisibility(View.GONE);
					turnOffButton.setVisibility(View.VISIBLE);
				} else {
					turnOnButton.setVisibility(View.VISIBLE);
					turnOffButton.setVisibility(View.GONE);
				}
			} else {
				turnOnButton.setVisibility(View.VISIBLE);
				turnOffButton.setVisibility(View.GONE);
			}
		}

		// Custom save mode overrides the choice above and leaves only save and cancel.
		if (customSaveMode) {
			turnOnButton.setVisibility(View.GONE);
			turnOffButton.setVisibility(View.GONE);
		}

		// 动画效果
		overridePendingTransition(R.anim.popupwindow_down, R.anim.still);

		if (modeId != 1) {
			availableGovernors = BatteryExec.availableGovernors(modeId);
		}

	}

	/**
	 * Keeps max at or above min by moving the other wheel to the same index. For example, if max
	 * moves to 800 while min shows 1000, min jumps to max's index. Because both wheels share one
	 * sorted array, equal indexes mean equal frequencies. A label that fails to parse skips the
	 * check.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel.getId() == R.id.cpumax) {
			maxWheelIndex = newValue;

			String maxString = cpuMaxWheel.getAdapter().getItem(maxWheelIndex);
			String minString = cpuMinWheel.getAdapter().getItem(
					cpuMinWheel.getCurrentItem());
			try {
				int maxInt = Integer.parseInt(maxString);
				int minInt = Integer.parseInt(minString);
				// Makes sure max is bigger than min
				if (maxInt < minInt) {
					// Max can't be smaller than min. set min equal to max
					minWheelIndex = cpuMaxWheel.getCurrentItem();
					cpuMinWheel.setCurrentItem(minWheelIndex);
				}
			} catch (Exception e) {

			}

		} else if (wheel.getId() == R.id.cpumin) {
			minWheelIndex = newValue;
			String maxString = cpuMaxWheel.getAdapter().getItem(
					cpuMaxWheel.getCurrentItem());
			String minString = cpuMinWheel.getAdapter().getItem(minWheelIndex);
			try {
				int maxInt = Integer.parseInt(maxString);
				int minInt = Integer.parseInt(minString);
				// Makes sure max is bigger than min
				if (maxInt < minInt) {
					// Min can't be bigger than max, set max equal to min
					maxWheelIndex = cpuMinWheel.getCurrentItem();
					cpuMaxWheel.setCurrentItem(maxWheelIndex);
				}
			} catch (Exception e) {

			}

		} else if (wheel.getId() == R.id.safeKillWheelView) {
			// Only the index is kept; saveModeValues stores it as the kill time.
			safeKillIndex = newValue;
		}
	}

	/**
	 * Handles every button. Cancel, turn on, save and turn on, and turn off differ by saveProfile
	 * and customSaveMode. The six arrow buttons step the seek bars by one within their range, and
	 * the help icon opens a locale-specific web page.
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.optCancel) {
			finish();
			// 动画效果
			overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
		} else if (view.getId() == R.id.optTurnOn) {
			// Plain turn-on: save, close, and let the ListenerHolder listener apply the mode
			// through onProgress2 with this mode id.
			if (!saveProfile) {
				saveModeValues();
				finish();
				// 动画效果
				overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
				if (ListenerHolder.getInstance().getListener() != null) {
					ListenerHolder.getInstance().getListener().onProgress2(modeId);
				}
			} else {
				// With a profile, turning on saves first so that applyModeChange and the service
				// read the new values.
				saveModeValues();
				// Cleared so that onServiceStarted does not show the saved toast for a plain turn
				// on.
				turnOnAfterSave = false;
				refreshServiceMap();
				applyModeChange();
			}
		} else if (view.getId() == R.id.saveTurnOn) {
			// Saves, marks the widget as disabled through the broadcast, and re-applies only when
			// this mode is the active one and the service runs; otherwise it just reports the
			// save.
			if (saveProfile) {
				saveModeValues();
				// Tell the widget the mode is disabled
				Intent setUI = new Intent(
						"android.intent.action.BATTERY_MODE_WIDGET_ACTION");
				setUI.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", false);
				setUI.putExtra("android.intent.extra.MODE_TYPE", 0);
				sendBroadcast(setUI);

				// "ModeId" holds the active mode, defaulting to 1; it is written by
				// ModePrefs.saveModeId in applyModeChange.
				int modeValue = prefs.getInt("ModeId", 1);
				// If this mode is the active one, apply it
				if (modeValue == modeId) {
					refreshServiceMap();
					if (BatteryApplication.mServiceMap
							.containsKey(getPackageName())) {
						startModeChange();
					} else {
						CustomizeToast.makeText(getBaseContext(),
								R.string.saved_successfully,
								Toast.LENGTH_SHORT).show();
					}
					refreshServiceMap();
				} else {
					CustomizeToast.makeText(getBaseContext(),
							R.string.saved_successfully,
							Toast.LENGTH_SHORT).show();
				}

				// In custom save mode the screen closes right after saving, whichever branch was
				// taken.
				if (customSaveMode) {
					finish();
				}
			} else {
				// Without a profile and no running service, save-and-turn-on only saves and
				// closes; with the service running it goes through applyModeChange.
				refreshServiceMap();
				if (!BatteryApplication.mServiceMap
						.containsKey(getPackageName())) {
					saveModeValues();
					finish();
					// 动画效果
					overridePendingTransition(R.anim.fade_in,
							R.anim.scale_fade_out);
				} else {
					// Checked in onServiceStarted to show the saved toast once the service is back.
					turnOnAfterSave = true;
					applyModeChange();
				}
			}
		} else if (view.getId() == R.id.optTurnOff) {
			// Stops BatteryService and closes; the saved profile and active mode id are left
			// unchanged.
			stopService(new Intent(getBaseContext(), BatteryService.class));
			finish();
			// 动画效果
			overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
		} else if (view.getId() == R.id.downImageButton) {
			// Unlicensed users cannot move the sdcard value: both arrows snap it back to 1024K and
			// show the shared warning toast.
			if (!LicenseVerifier.isLicensed(getBaseContext())) {
				sdcardKb = 1024; // override it to 1M
				int sdcardProgress = sdcardToProgress(sdcardKb);
				sdcardSeekbar.setProgress(sdcardProgress);

				// One toast instance is created lazily and reused, and it is not re-shown while it
				// is on screen, so repeated taps do not stack toasts.
				if (toast == null) {
					toast = new CustomizeToast(getBaseContext(),
							R.string.you_are_not_an_advanced_user,
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon);
				}
				if (!toast.getView().isShown()) {
					toast.show();
				}
			} else {
				// Licensed users step by one progress unit, clamped at 0 here and at
				// BatteryConstants.maxChargeCounter on the up arrow.
				int progress = sdcardSeekbar.getProgress() - 1;
				// In case it is smaller than the limit.
				if (progress < 0) {
					progress = 0;
				}
				sdcardSeekbar.setProgress(progress);
			}
		} else if (view.getId() == R.id.upImageButton) {
			if (!LicenseVerifier.isLicensed(getBaseContext())) {
				sdcardKb = 1024; // override it to 1M
				int sdcardProgress = sdcardToProgress(sdcardKb);
				sdcardSeekbar.setProgress(sdcardProgress);

				if (toast == null) {
					toast = new CustomizeToast(getBaseContext(),
							R.string.you_are_not_an_advanced_user,
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon);
				}
				if (!toast.getView().isShown()) {
					toast.show();
				}
			} else {
				int progress = sdcardSeekbar.getProgress() + 1;
				if (progress > BatteryConstants.maxChargeCounter) {
					progress = BatteryConstants.maxChargeCounter;
				}
				sdcardSeekbar.setProgress(progress);
			}
		} else if (view.getId() == R.id.upReadImageButton) {
			// Read and write arrows need no license and clamp at 0 and at their range, 4032 for
			// read and 3968 for write.
			int progress = readSeekbar.getProgress() + 1;
			if (progress > readRange) {
				progress = readRange;
			}
			readSeekbar.setProgress(progress);
		} else if (view.getId() == R.id.downReadImageButton) {
			int progress = readSeekbar.getProgress() - 1;
			// In case it is smaller than the limit.
			if (progress < 0) {
				progress = 0;
			}
			readSeekbar.setProgress(progress);
		} else if (view.getId() == R.id.upWriteImageButton) {
			int progress = writeSeekbar.getProgress() + 1;
			if (progress > writeRange) {
				progress = writeRange;
			}
			writeSeekbar.setProgress(progress);
		} else if (view.getId() == R.id.downWriteImageButton) {
			int progress = writeSeekbar.getProgress() - 1;
			// In case it is smaller than the limit.
			if (progress < 0) {
				progress = 0;
			}
			writeSeekbar.setProgress(progress);
		} else if (view.getId() == R.id.helpImage) {
			// Opens the help page in a browser, with a separate page for Chinese locales; if no
			// activity can handle the intent, an alert toast is shown instead.
			try {
				String url;
				if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
					url = "http://app.example/cn/blog/2014/05/cpu-and-cpu-frequency-introduction/";
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					url = "http://www.app.example/proguide/cpuGovernor.html";
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			} catch (Exception ex) {
				CustomizeToast.makeText(getBaseContext(),
						R.string.can_not_run_this_app, Toast.LENGTH_SHORT,
						R.drawable.dialog_alert_icon).show();
			}
		}
	}

	/**
	 * If the Back key is pressed, stop the Activity.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent msg) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			finish();
			// 动画效果
			overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
		}
		// Back still passes to the superclass after finishing, so the default key handling runs as
		// well.
		return super.onKeyDown(keycode, msg);
	}

	/**
	 * Builds a BatteryMode from the current widget state and writes every field under keys
	 * suffixed with modeId, for example MaxCPU_3 for mode 3. The kernel version stored under
	 * "KernelVersion" is compared first and kept only when it matches.
	 */
	private void saveModeValues() {
		// o stays true unless a kernel version was saved earlier and differs from the current
		// os.version property.
		boolean o = true;
		String kernel = System.getProperty("os.version");
		kernel = kernel == null ? "" : kernel;
		// An empty saved version counts as a match, so the first save records the kernel.
		String _savedKernelVersion = ModePrefs.getKernelVersion(prefs);
		if (!"".equals(_savedKernelVersion)
				&& !_savedKernelVersion.equals(kernel)) {
			o = false;
			CustomizeToast.makeText(getBaseContext(),
					R.string.your_kernel_version_is_different,
					Toast.LENGTH_LONG, R.drawable.dialog_alert_icon)
					.show();
		}

		// With no adapter, which happens when frequencies are unsupported, the wheels yield "0". A
		// saved 0 makes onCreate fall back to the current scaling values next time.
		String maxCPU = cpuMaxWheel.getAdapter() == null ? "0" : cpuMaxWheel
				.getAdapter().getItem(cpuMaxWheel.getCurrentItem());
		String minCPU = cpuMinWheel.getAdapter() == null ? "0" : cpuMinWheel
				.getAdapter().getItem(cpuMinWheel.getCurrentItem());

		String io = schedulerSpinner.getSelectedItem() == null ? "" : schedulerSpinner
				.getSelectedItem().toString();
		// This local governor shadows the field of the same name; the field is not updated here.
		String governor = governorsSpinner.getSelectedItem() == null ? ""
				: governorsSpinner.getSelectedItem().toString();

		// If parsing fails, both values stay 0, or only min does when max parsed; either way a 0
		// reads back as "use the current value".
		int maxCPUValue = 0;
		int minCPUValue = 0;
		try {
			maxCPUValue = Integer.valueOf(maxCPU);
			minCPUValue = Integer.valueOf(minCPU);
		} catch (Exception ex) {
		}

		// The sdcard value comes from the seek bar. For unlicensed users the bar was forced to
		// 1024's progress, so the value saved is that progress converted back.
		sdcardKb = sdcardFromProgress(sdcardSeekbar.getProgress());

		int writeValue = writeFromProgress(writeSeekbar.getProgress());
		int readValue = readFromProgress(readSeekbar.getProgress());
		// Stored as the spinner's selected item id, and restored in onCreate as a selection
		// position.
		int crazyValue = (int) crazySpinner.getSelectedItemId();

		final BatteryMode settings = new BatteryMode(modeId, io, maxCPUValue,
				minCPUValue, governor, safeKillIndex, sdcardKb, crazyValue,
				readValue, writeValue);

		SharedPreferences.Editor editor = prefs.edit();
		String currentKernel = System.getProperty("os.version");
		if (currentKernel == null) {
			currentKernel = "";
		}
		// Only remember the kernel version when it matched the saved one
		if (o) {
			// On a kernel mismatch the old version string is kept, so the warning toast shows
			// again on the next save.
			editor.putString("KernelVersion", currentKernel);
		}
		// ModeId_<id> marks the mode as saved.
		editor.putInt("ModeId_" + modeId, modeId);
		editor.putString("IOScheduler_" + modeId, settings.getIoScheduler());
		editor.putString("CPUPolicy_" + modeId, settings.getCpuPolicy());
		editor.putInt("MaxCPU_" + modeId, settings.getMaxCpu());
		editor.putInt("MinCPU_" + modeId, settings.getMinCpu());
		editor.putInt("KillTime_" + modeId, settings.getKillTime());
		editor.putInt("SDCardValue_" + modeId, settings.getSdcardValue());
		editor.putInt("CrazyValue_" + modeId, settings.getCrazyValue());
		editor.putInt("ReadValue_" + modeId, settings.getReadValue());
		editor.putInt("WriteValue_" + modeId, settings.getWriteValue());
		// commit writes synchronously, so the service started right after by applyModeChange can
		// read the new values.
		editor.commit();
	}

	/**
	 * Helper method to convert seekbar integer value to real value
	 * 
	 * @param progress
	 *            - The seekbar progress to display to the user
	 * @return The actual integer size
	 */
	private static int sdcardFromProgress(int progress) {
		// Inverse of sdcardToProgress: progress scaled by BatteryConstants.maxChargeCounter / 8064
		// plus 128. Progress 0 gives 128K, and integer division truncates, so a round trip can
		// lose a little.
		return BatteryConstants.maxChargeCounter * progress / 8064 + 128;
	}

	/**
	 * Helper method to convert the true sdcard integer size to seekbar value
	 * 
	 * @param sdcardSize
	 *            - The sdcard value in K
	 * @return The seekbar progress
	 */
	private static int sdcardToProgress(int sdcardSize) {
		// Subtracts the 128K base and scales by 8064 / BatteryConstants.maxChargeCounter; with an
		// input of 128 the progress is 0.
		return (sdcardSize - 128) * 8064 / BatteryConstants.maxChargeCounter;
	}

	/**
	 * Helper method to convert seekbar integer value to real value
	 * 
	 * @param progress
	 *            - The seekbar progress to display to the user
	 * @return The actual integer size
	 */
	private static int readFromProgress(int progress) {
		// readRange and the divisor are both 4032, so this is readMin + progress; for example
		// progress 100 gives 164.
		return readMin + ((readRange * progress) / (4096 - 64));
	}

	/**
	 * Helper method to convert seekbar integer value to real value
	 * 
	 * @param progress
	 *            - The seekbar progress to display to the user
	 * @return The actual integer size
	 */
	private static int writeFromProgress(int progress) {
		// writeRange and the divisor are both 3968, so this is writeMin + progress; for example
		// progress 100 gives 228.
		return writeMin + ((writeRange * progress) / (4096 - 128));
	}

	/**
	 * Set by run() once the min scaling frequency moves away from its first reading; onCreate
	 * hides the frequency and governor controls when it is true.
	 */
	private boolean freqChanged = false;
	/**
	 * Number of 200 ms polls done by run(); the loop stops after 10, about two seconds.
	 */
	private int pollCount = 0;
	/**
	 * First non-zero min frequency seen by run(); each later reading is compared against it.
	 */
	private int initialMinFreq = 0;
	/**
	 * When true, run() stops polling and posts no message.
	 */
	private boolean finishing;
	/**
	 * run() sends message 1 to this handler when polling ends without finishing set.
	 */
	private Handler handler = new ModeHandler(this);
	private String availableGovernors = "";

	/**
	 * Polls the min scaling frequency up to 10 times, 200 ms apart, and stops early once it
	 * differs from the baseline. For example, readings of 300, 300 and 600 set freqChanged on the
	 * third poll. A reading of 0 never becomes the baseline, so the next non-zero reading does.
	 */
	@Override
	public void run() {
		while (!finishing && pollCount < 10) {
			BatteryExec.getInstance().scalingMinFrequencies();
			int currentMin = BatteryExec.getInstance()
					.getLastScalingMinFreq();
			if (initialMinFreq == 0) {
				initialMinFreq = currentMin;
			}
			// Comparing against a zero baseline is skipped, because the baseline has just been set
			// from currentMin or both are 0.
			if (initialMinFreq != currentMin) {
				freqChanged = true;
			}

			if (freqChanged) {
				break;
			}

			pollCount++;
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The handler is told the outcome whether or not the frequency changed, unless the
		// activity is finishing.
		if (!finishing) {
			BatteryPhoneShareHelper.sendMessage(handler, 1);
		}
	}

	/**
	 * Rebuilds the shared BatteryApplication.mServiceMap from scratch, keyed and valued by process
	 * name. Callers test it with containsKey(getPackageName()), which holds when a service runs in
	 * the package's process.
	 */
	private void refreshServiceMap() {
		BatteryApplication.mServiceMap.clear();
		// At most 999 services are listed; a null list is treated as empty.
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager
				.getRunningServices(999);
		int numProcesses = servicesList != null ? servicesList.size() : 0;

		for (int i = 0; i < numProcesses; i++) {
			ActivityManager.RunningServiceInfo runningService = servicesList
					.get(i);
			// Only services that were started or have a client label count.
			if (runningService.started || runningService.clientLabel != 0) {
				// Services in persistent processes are left out, and each process is stored once.
				if ((runningService.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0 && !BatteryApplication.mServiceMap
						.containsKey(runningService.process)) {
					BatteryApplication.mServiceMap.put(
							runningService.process, runningService.process);
				}
			}
		}


	}

	/**
	 * Makes this activity the control manager's state listener and starts it; onStateChanged then
	 * reports whether a root session was obtained. The static app reference is filled in first if
	 * it is still null.
	 */
	private void registerControlManager() {
		// Register with the control manager and start it
		if (BatteryApplication.app == null) {
			BatteryApplication.app = (BatteryApplication) this.getApplication();
			BatteryApplication.app.getControlManager().setStateListener(this);
			BatteryApplication.app.getControlManager().start();
		} else {
			BatteryApplication.app.getControlManager().setStateListener(this);
			BatteryApplication.app.getControlManager().start();
		}
	}

	/**
	 * Broadcasts that the widget is disabled, then stores this mode as active and starts it in one
	 * of three ways: a mode change to the running service, the control manager on a rooted device,
	 * or a plain service start. When this mode is already active and the service runs, only the
	 * mode change is sent.
	 */
	private void applyModeChange() {
		// Tell the widget the mode is disabled
		Intent setUI = new Intent("android.intent.action.BATTERY_MODE_WIDGET_ACTION");
		setUI.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", false);
		setUI.putExtra("android.intent.extra.MODE_TYPE", 0);
		sendBroadcast(setUI);

		// Compares the active mode id with this one; both branches save modeId as active before
		// starting anything.
		int modeValue = prefs.getInt("ModeId", 1);
		if (modeValue != modeId) {
			if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
				loadingDialog.show();
			}

			// The id is saved before the service is asked to change mode.
			ModePrefs.saveModeId(prefs, modeId);

			// Relies on refreshServiceMap having run just before in the calling button handler.
			if (BatteryApplication.mServiceMap
					.containsKey(getPackageName())) {
				startModeChange();
			} else if (RootChecker.isRooted()) {
				// The control manager is disabled before registerControlManager() sets the listener
				// and starts it again.
				((BatteryApplication)getApplication()).getControlManager().setRunning(false);
				// setRunning(false) comes first so that the control manager starts again under
				// this listener.
				registerControlManager();
			} else {
				startBatteryService();
			}

			// Refreshed after the start request; the service may not be up yet, so
			// onServiceStarted refreshes again.
			refreshServiceMap();
		} else if (modeValue == modeId) {
			ModePrefs.saveModeId(prefs, modeId);
			// The mode is already active, so the loading dialog and a start are only needed when
			// no service runs.
			if (!BatteryApplication.mServiceMap
					.containsKey(getPackageName())) {
				if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
					loadingDialog.show();
				}

				if (RootChecker.isRooted()) {
					((BatteryApplication)getApplication()).getControlManager().setRunning(false);
					registerControlManager();
				} else {
					startBatteryService();
				}
			} else {
				startModeChange();
			}

			refreshServiceMap();
		}
	}

	/**
	 * Asks the battery service to switch to this mode. The dialog stays up until onServiceStarted
	 * dismisses it.
	 */
	private void startModeChange() {
		// The loading text switches to the changing-mode message before the dialog appears.
		loadingText.setText(R.string.changing_mode);
		// The callback must be registered before startService so that the service can reach this
		// activity through CallbackHolder.
		CallbackHolder.getInstance().setCallback(this);
		if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}

		Intent intent = new Intent(this.getBaseContext(), BatteryService.class);
		// CHANGE_MODE with MODE_TYPE tells BatteryService to switch to this mode id, unlike the
		// plain start in startBatteryService.
		intent.putExtra("android.intent.extra.CHANGE_MODE", true);
		intent.putExtra("android.intent.extra.MODE_TYPE", modeId);
		startService(intent);
	}

	/**
	 * Called when the service reports it has started: closes the loading dialog, recomputes
	 * whether a service runs in the package's process to swap the turn-on and turn-off buttons,
	 * and shows the save toast when turnOnAfterSave is set.
	 */
	@Override
	public final void onServiceStarted() {
		if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.dismiss();
		}

		// A fresh scan is needed because the map was last built before the service had started.
		refreshServiceMap();
		if (!BatteryApplication.mServiceMap
				.containsKey(getPackageName())) {
			turnOffButton.setVisibility(View.GONE);
			turnOnButton.setVisibility(View.VISIBLE);
		} else {
			turnOffButton.setVisibility(View.VISIBLE);
			turnOnButton.setVisibility(View.GONE);
		}

		if (turnOnAfterSave) {
			CustomizeToast.makeText(getBaseContext(),
					R.string.saved_successfully, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Intentionally empty callback.
	 */
	@Override
	public final void onDone() {
	}

	/**
	 * Lets the service replace the loading dialog's message while it works.
	 */
	@Override
	public final void setLoadingText(String s) {
		loadingText.setText(s);
	}

	/**
	 * Reported by the control manager after registerControlManager. Without root it falls back to
	 * a plain service start. With root it closes the dialog and asks the user to wait. The
	 * root-failure toast shows only when the device is neither rooted nor connected.
	 */
	@Override
	public final void onStateChanged(boolean connected, boolean rooted) {
		if (!rooted) {
			startBatteryService();
		}

		if (rooted) {
			if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
				try {
					loadingDialog.dismiss();
				} catch (Exception ex) {
				}
			}
			CustomizeToast.makeText(getBaseContext(),
					R.string.please_wait,
					Toast.LENGTH_LONG).show();
		} else if (!connected) {
			// Reached only when rooted is false; the service has already been started above.
			CustomizeToast.makeText(getBaseContext(),
					R.string.root_fails,
					Toast.LENGTH_LONG).show();
		}
	}

	private void startBatteryService() {
		// Start the service without a mode change
		CallbackHolder.getInstance().setCallback(this);
		// No extras, so BatteryService starts without a mode-change request; startModeChange adds
		// those extras when a mode must switch.
		startService(new Intent(this.getBaseContext(), BatteryService.class));
	}

	/**
	 * Notification when a progress bar's progress has changed.
	 * 
	 * @param bar
	 *            Progress bar view
	 * @param value
	 *            - Current progress value
	 * @param fromUser
	 *            - Is this from user
	 */
	@Override
	public void onProgressChanged(DiscreteSeekBar bar, int value,
			boolean fromUser) {
		// Only updates the labels with the converted value, including during setup and for
		// unlicensed drags; the license limit on the sdcard bar is applied when the touch ends.
		if (bar.getId() == R.id.sdcardSeekbar) {
			if (sdcardText != null) {
				int sdcardValue = sdcardFromProgress(value);
				sdcardText.setText(getString(R.string.optimize_sdcard) + " - "
						+ sdcardValue + "K");
			}
		} else if (bar.getId() == R.id.readSeekbar) {
			if (readText != null) {
				int readValue = readFromProgress(value);
				readText.setText("R = " + readValue);
			}
		} else if (bar.getId() == R.id.writeSeekbar) {
			if (writeText != null) {
				int writeValue = writeFromProgress(value);
				writeText.setText("W = " + writeValue);
			}
		}
	}

	/**
	 * No action is needed when a touch starts.
	 */
	@Override
	public void onStartProgressTouch(DiscreteSeekBar seekBar) {

	}

	/**
	 * Finishing a drag applies the license limit: an unlicensed sdcard drag snaps back to 1024K
	 * with a warning toast. Read and write labels are refreshed from the final progress.
	 */
	@Override
	public void onStopProgressTouch(DiscreteSeekBar bar) {
		if (bar.getId() == R.id.sdcardSeekbar) {
			if (!LicenseVerifier.isLicensed(getBaseContext())) {
				sdcardKb = 1024; // override it to 1M
				int sdcardProgress = sdcardToProgress(sdcardKb);
				bar.setProgress(sdcardProgress);

				if (toast == null) {
					toast = new CustomizeToast(getBaseContext(),
							R.string.you_are_not_an_advanced_user,
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon);
				}
				if (!toast.getView().isShown()) {
					toast.show();
				}
			} else {
				if (sdcardText != null) {
					int sdcardValue = sdcardFromProgress(bar.getProgress());
					sdcardText.setText(getString(R.string.optimize_sdcard)
							+ " - " + sdcardValue + "K");
				}
			}
		} else if (bar.getId() == R.id.readSeekbar) {
			if (readText != null) {
				int readValue = readFromProgress(bar.getProgress());
				readText.setText("R = " + readValue);
			}
		} else if (bar.getId() == R.id.writeSeekbar) {
			if (writeText != null) {
				int writeValue = writeFromProgress(bar.getProgress());
				writeText.setText("W = " + writeValue);
			}
		}
	}

	/**
	 * Acts only on a real change of the crazy level. Unlicensed users get the warning toast and
	 * are sent back to position 0. Licensed users see customEntropyLayout only for level 4.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {

		if (crazyIndex != position) {
			crazyIndex = position;
			// crazyIndex is updated before the license check, so the next callback from
			// setSelection(0) counts as a change too.
			if (!LicenseVerifier.isLicensed(getBaseContext())) {
				if (toast == null) {
					toast = new CustomizeToast(getBaseContext(),
							R.string.you_are_not_an_advanced_user,
							Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon);
				}
				if (!toast.getView().isShown()) {
					toast.show();
				}
				crazySpinner.setSelection(0);
			} else {
				// The layout may be absent, so it is looked up and null-checked on each change.
				View lv = findViewById(R.id.customEntropyLayout);
				if (lv != null) {
					if (crazyIndex == 4) {
						lv.setVisibility(View.VISIBLE);
					} else {
						lv.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * No action is needed when nothing is selected.
	 */
	@Override
	public void onNothingSelected(AdapterView parent) {

	}

	/**
	 * Dismisses the loading dialog once the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Dismiss on stop if the dialog is still displayed
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Closes this screen when another component reports completion.
	 */
	@Override
	public void notifyDone() {
		finish();
	}

}
