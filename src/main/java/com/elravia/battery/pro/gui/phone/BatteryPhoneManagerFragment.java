/*
 * Drives the main phone screen: it shows battery level, voltage, temperature, charge status,
 * health and CPU frequency, and lets the user pick one of six power modes numbered 1 to 6.
 * onCreate prepares the preferences, activity manager and battery intent filter. onActivityCreated
 * binds the views, tags each mode layout with its mode number and acts on launch arguments.
 * onResume and onStop register and undo the battery receiver, the delayed tasks and the listener
 * registration. Mode clicks and control callbacks all converge on applyModeLayout, which persists
 * modeId and starts either the battery service or the control manager. The service map in
 * BatteryApplication is shared state, rebuilt by updateServiceStatus before it is read.
 */
package com.elravia.battery.pro.gui.phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.BatteryPhoneShareHelper;
import com.common.util.RootChecker;
import com.common.util.ScreenshotUtils;
import com.common.util.StorageUtils;
import com.common.util.StringUtils;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.RadialProgressWidget;
import com.elravia.battery.control.CpuStateStore;
import com.elravia.battery.control.ListenerHolder;
import com.elravia.battery.control.CallbackHolder;
import com.elravia.battery.control.LicenseChecker;
import com.elravia.battery.control.LicenseChecker2;
import com.elravia.battery.control.ModeFailureListener;
import com.elravia.battery.control.ProgressListener;
import com.elravia.battery.control.StateListener;
import com.elravia.battery.control.StatusListener;
import com.elravia.battery.control.ControllerManager;
import com.elravia.battery.control.Updatable;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.format.DurationFormatter;
import com.elravia.battery.item.BatteryMode;
import com.elravia.battery.item.ModePrefs;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.ExitState;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.CustomModeActivity;
import com.elravia.battery.pro.gui.ModeActivity;
import com.elravia.battery.pro.gui.dialog.EngineLoadingDialog;
import com.elravia.battery.pro.gui.dialog.FirstTipDialog;
import com.elravia.battery.pro.gui.dialog.PromotionDialog;
import com.elravia.battery.pro.gui.dialog.SuperAppDialog;
import com.elravia.battery.pro.gui.dialog.TipActionListener;
import com.elravia.battery.pro.gui.dialog.UpgradeListener;
import com.elravia.battery.pro.gui.fragment.BatteryScanFragment;
import com.elravia.battery.pro.gui.fragment.CpuStatsFragment;
import com.elravia.battery.pro.gui.fragment.UpgradeFragment;
import com.elravia.battery.pro.service.BatteryService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;

/**
 * Implements many listener interfaces so that one instance can be registered in several places: as
 * the control manager's Updatable and state listener, the CallbackHolder callback, the
 * ListenerHolder listener, LicenseChecker.listener, and the listener for the tip and promotion
 * dialogs.
 */
public class BatteryPhoneManagerFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, ProgressListener, Updatable, StatusListener, ModeFailureListener, StateListener, TipActionListener, UpgradeListener {
	private final String logTag = BatteryPhoneManagerFragment.class.getSimpleName(); 
	private LicenseChecker2 modeChecker;
	private EngineLoadingDialog loadingDialog;
	/**
	 * Last battery percentage seen by updateBatteryInfo; it is written there only when a nonzero
	 * CPU frequency was read.
	 */
	int lastLevel;
	RadialProgressWidget radialProgress;
	
    private TextView loadingTextView, cpuStatsView, currentModeView, serviceStatusView, phoneTypeView;
    TextView statusView, healthView, voltageView, temperatureView, cpuView;
    private SharedPreferences prefs;
    private ActivityManager activityManager;
    private int modeId;
    private int screenWidth, screenHeight;

    private IntentFilter batteryFilter;
    /**
     * Divisor that turns the raw level into a percentage in updateBatteryInfo; for example, raw 57
     * with scale 100 gives 57, and raw 114 with scale 200 also gives 57.
     */
    static int batteryScale = 100;
    
	View cpuLabelLayout;
    
	/**
	 * Runs batteryUpdateTask and minuteUpdateTask, which onResume posts and onStop removes;
	 * shareScreenshot also passes it to the share helper when the chooser fails.
	 */
	Handler handler = new BatteryPhoneHandler(this);    
    
    /**
     * The order matters: index i must match modeImageIds[i] in onActivityCreated, and
     * modeForLayout turns each id into the mode number stored as the view's tag.
     */
    private int[] modeLayoutIds = new int[] {
            R.id.aimodeLayout, R.id.powersaveModeLayout, R.id.gamemodeLayout, R.id.dailymodeLayout,
            R.id.standbyModeLayout, R.id.customModeLayout
    };
    
    /**
     * These three texts are filled by updateBatteryInfo and kept package-visible so helper classes
     * in this package can read them.
     */
    String temperatureText;
    String statusText;
    String healthText;
    
    private Runnable refreshTask = new BatteryPhoneRefreshTask(this);
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is passed, so the view is not attached here; the fragment manager attaches it
		// to the container afterwards.
		return inflater.inflate(R.layout.batteryphonemainlayout, null);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	// The cast requires the host to be an ActionBarActivity; any other host throws
    	// ClassCastException.
    	ActionBarActivity actionbar = (ActionBarActivity) getActivity();
    	ActionBar ab = actionbar.getSupportActionBar();
        ab.setTitle(R.string.app_name);
    	// Without this call, onCreateOptionsMenu is never invoked and the help menu does not
    	// appear.
    	setHasOptionsMenu(true);    	
    	modeChecker = new LicenseChecker2();
        // Registering as Updatable lets the control manager call update(), which re-reads the
        // EXTRA_MODE arguments.
        BatteryApplication.app.getControlManager().setUpdatable(this);
        getActivity().findViewById(R.id.batteryscanLayout).setOnClickListener(this);
        cpuLabelLayout = getActivity().findViewById(R.id.cpuLabelLinearLayout);
        cpuStatsView = (TextView) getActivity().findViewById(R.id.cpuStatsText);
        getActivity().findViewById(R.id.sleepLayout).setOnClickListener(this);        
        currentModeView = (TextView) getActivity().findViewById(R.id.currentMode);
        currentModeView.setClickable(true);
        currentModeView.setOnClickListener(this);
        serviceStatusView = (TextView) getActivity().findViewById(R.id.serviceStatus);
        cpuView = (TextView) getActivity().findViewById(R.id.cpu);
        phoneTypeView = (TextView)getActivity().findViewById(R.id.phonetype);
        statusView = (TextView) getActivity().findViewById(R.id.status);
        healthView = (TextView) getActivity().findViewById(R.id.health);
        voltageView = (TextView) getActivity().findViewById(R.id.voltage);
        temperatureView = (TextView) getActivity().findViewById(R.id.temperature);          
        // Built once and reused; applyModeLayout shows it, and onServiceStarted, onStateChanged
        // and onDestroy dismiss it.
        loadingDialog = new EngineLoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingTextView = (TextView) loadingDialog.findViewById(R.id.loadingText);
        loadingTextView.setText(R.string.init);
        // The model name comes from the ro.product.model system property.
        phoneTypeView.setText(SystemProperties.get("ro.product.model"));
        radialProgress = (RadialProgressWidget)getActivity().findViewById(R.id.radialProgressWidget);
    	radialProgress.setTouchEnabled(false);
        // Starts at zero; updateBatteryInfo sets it only for a level above 0, and onResume spins
        // it only after a positive value has been set.
        radialProgress.setCurrentValue(0);
        
        if (getActivity() != null){
			int length = modeLayoutIds.length;
			// Must keep the same order as modeLayoutIds, because the loop below pairs the two
			// arrays by index.
			int[] modeImageIds = new int[] {
					R.id.aimodeImage, R.id.powermodeImage, R.id.gamemodeImage,
					R.id.dailymodeImage, R.id.standbymodeImage,
					R.id.custommodeImage };
			View layout;
			final ImageView diagnoseImg = (ImageView) getActivity().findViewById(R.id.doctorImage);
			if (diagnoseImg != null) {
				// The multiply colour has zero RGB, so every channel is cleared and then replaced
				// by the added chart colour; the icon is drawn flat in the colour for the current
				// displayMode.
				diagnoseImg.setColorFilter(new LightingColorFilter(0xFF000000,
						BatteryConstants.chartColors[BatteryConstants.displayMode]));
			}
			for (int i = 0; i < length; i++) {
				layout = getActivity().findViewById(modeLayoutIds[i]);
				final ImageView modeImg = (ImageView) getActivity()
						.findViewById(modeImageIds[i]);
				if (modeImg != null) {
					modeImg.setColorFilter(new LightingColorFilter(0xFF000000,
							BatteryConstants.chartColors[BatteryConstants.displayMode]));
				}
				layout.setOnClickListener(this);
				layout.setOnLongClickListener(this);
				// The mode number is stored as the tag; updateModeSelection and applyModeLayout
				// unbox it, so it must be set before either runs.
				layout.setTag(modeForLayout(modeLayoutIds[i]));
			}
			// On a first creation modeId still holds 0, which matches no tag (the tags are 1 to
			// 6), so every layout stays deselected until onResume loads the saved id.
			updateModeSelection(modeId);
		}
        
        // prefs is assigned in onCreate, which runs before onActivityCreated.
        boolean runFirst = prefs.getBoolean("RunFirst", false);
        
		Bundle bundle = getArguments();
		boolean disableVersion = prefs.getBoolean("DisableVersion", false);
        // Launch arguments take precedence: RunCustomActivity opens a mode screen, and EXTRA_MODE
        // selects a mode directly. The first-run tip is shown only when there are no arguments.
        if (bundle != null) {
			boolean runCustomActivity = bundle.getBoolean("RunCustomActivity",
					false);
			boolean extraMode = bundle.getBoolean(
					"android.intent.extra.EXTRA_MODE", false);
			if (runCustomActivity && getActivity() != null) {
				int modeType = bundle.getInt(
						"android.intent.extra.MODE_TYPE", 0);
				// Mode type 1 always skips the licence check. For example, an unlicensed type 3
				// shows the promotion dialog, while a licensed type 3 opens ModeActivity.
				if (modeType != 1
						&& !modeChecker.isLicensed(getActivity().getBaseContext(),
								modeType)) {
					PromotionDialog promoDialog = new PromotionDialog(
							getActivity());
					promoDialog.setUpgradeListener(this);
					if (!getActivity().isFinishing()) {
						promoDialog.show();
					}
				} else {
					// Type 6 uses the custom-mode screen; every other type that passes the check
					// opens ModeActivity with the same type.
					if (modeType == 6) {
						Intent modeIntent = new Intent(getActivity(),
								CustomModeActivity.class);
						modeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						modeIntent.putExtra("android.intent.extra.MODE_TYPE",
								modeType);
						startActivity(modeIntent);
					} else {
						Intent modeIntent = new Intent(getActivity(),
								ModeActivity.class);
						modeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						modeIntent.putExtra("android.intent.extra.MODE_TYPE",
								modeType);
						startActivity(modeIntent);
					}
				}
			} else if (extraMode && getActivity() != null) {
				// Applies mode intent extra
				int modeType = bundle.getInt("android.intent.extra.EXTRA_TYPE",
						0);
				if (modeType != 1
						&& !modeChecker.isLicensed(getActivity().getBaseContext(),
								modeType)) {
					PromotionDialog promoDialog = new PromotionDialog(
							getActivity());
					promoDialog.setUpgradeListener(this);
					if (!getActivity().isFinishing()) {
						promoDialog.show();
					}
				} else {
					if (modeType == 6) {
						Intent modeIntent = new Intent(getActivity(),
								CustomModeActivity.class);
						modeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						modeIntent.putExtra("android.intent.extra.MODE_TYPE",
								modeType);
						startActivity(modeIntent);
					} else {
						// selectModeLayout ignores values outside 1 to 6, so a missing EXTRA_TYPE
						// (default 0) that passes the check selects nothing.
						selectModeLayout(modeType);
					}
				}
			}
			// After clearing, later update() calls read EXTRA_MODE as false, so the requested
			// switch is acted on only once.
			bundle.clear();
		} else if (!runFirst && RootChecker.isRooted()) {
			FirstTipDialog tipDialog = new FirstTipDialog(getActivity());
			tipDialog.setListener(this);
			ControllerManager.getInstance().register(this);
			// The DisableVersion preference suppresses the tip even on a first rooted run.
			if (!tipDialog.isShowing() && !getActivity().isFinishing() && !disableVersion) {
				tipDialog.show();
			}
		}
    }
    
    @SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		if (getActivity() != null && !getActivity().isFinishing()){
			// After either request code returns, the icons are recoloured from the current
			// BatteryConstants.displayMode, so a display-mode change made in the launched screen
			// shows up here.
			if(requestCode == 1003 || requestCode == 66539){
				int [] modeImages = new int[]{
						R.id.aimodeImage, R.id.powermodeImage, R.id.gamemodeImage, 
						R.id.dailymodeImage, R.id.standbymodeImage, R.id.custommodeImage};
				final ImageView diagnoseImg = (ImageView) getActivity().findViewById(R.id.doctorImage);
				if (diagnoseImg != null){
					diagnoseImg.setColorFilter(new LightingColorFilter(
						0xFF000000, BatteryConstants.chartColors[BatteryConstants.displayMode]));
				}
				for (int i = 0; i < modeImages.length; i++){
					final ImageView modeImg = (ImageView)getActivity().findViewById(modeImages[i]);
					if (modeImg != null) {
						modeImg.setColorFilter(new LightingColorFilter(0xFF000000, BatteryConstants.chartColors[BatteryConstants.displayMode]));
					}
				}
			} 
		}
		super.onActivityResult(requestCode, resultCode, intent);			
	}
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mainmenulayout, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.menu_help:
                // Display help
                try {
                    Intent i;
                    // The help page is chosen by locale language: Chinese ("zh") gets its own
                    // page, and every other language gets the default one.
                    if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
                        i = new Intent(Intent.ACTION_VIEW,
                                       Uri.parse("http://www.batteryhelp.example/cn/blog/guide"));
                    } else {
                        i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.batteryhelp.example/blog/help"));
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                catch (Exception e) {
                    CustomizeToast.makeText(getActivity().getBaseContext(),
                            R.string.can_not_run_this_app, Toast.LENGTH_SHORT,
                            R.drawable.dialog_alert_icon).show();
                }
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }
        
    /**
     * Maps a mode number to its layout and runs the normal click path. Any value outside 1 to 6
     * does nothing.
     */
    private void selectModeLayout(int modeType) {
        if (modeType == 6) {
            onModeLayoutClick(R.id.customModeLayout);
        } else if (modeType == 4) {
            onModeLayoutClick(R.id.dailymodeLayout);
        } else if (modeType == 3) {
            onModeLayoutClick(R.id.gamemodeLayout);
        } else if (modeType == 2) {
            onModeLayoutClick(R.id.powersaveModeLayout);
        } else if (modeType == 5) {
            onModeLayoutClick(R.id.standbyModeLayout);
        } else if (modeType == 1) {
            onModeLayoutClick(R.id.aimodeLayout);
        }
    }
    
	@Override
	public final void onUpgrade() {
		((BatteryManagerActivity)getActivity()).showFragment(new UpgradeFragment());
	}
	
	/**
	 * Returns true when countRootManagers reports two or more; for example, 1 gives false and 2
	 * gives true.
	 */
	private boolean isModeLimited() {
		boolean ret = false;
		final int managerCount = BatteryUtils.countRootManagers(getActivity().getBaseContext());
		if (managerCount >= 2) {
			ret = true;
		}
		return ret;
	}
	
	private void showLimitDialog() {
		SuperAppDialog dlg = new SuperAppDialog(getActivity());
		// The finishing check keeps the dialog from being shown on an activity window that is
		// going away.
		if (!dlg.isShowing() && !getActivity().isFinishing()) {
			dlg.show();
		}
	}
		
	/**
	 * Click listener common to all mode layouts
	 * 
	 * @param viewId
	 *            Mode layout view id
	 */
	private void onModeLayoutClick(final int viewId) {
		// When rooted, each mode except AI goes through the limit check and then
		// BatteryExec.switchMode with its number. When not rooted, the layout is applied at once
		// through applyModeLayout.
		if (viewId == R.id.powersaveModeLayout) {
			if (RootChecker.isRooted()) {
				if (isModeLimited()) {
					showLimitDialog();
				} else {
					BatteryExec
							.switchMode(2);
				}
			} else {
				applyModeLayout(R.id.powersaveModeLayout);
			}
		} else if (viewId == R.id.aimodeLayout) {
			if (RootChecker.isRooted()) {
				if (isModeLimited()) {
					showLimitDialog();
				} else {
					// AI mode is applied directly only when the saved mode id is already 1;
					// otherwise ModeActivity is launched for type 1.
					final int savedModeId = ModePrefs.getSavedModeId(prefs,
							1);
					if (savedModeId == 1) {
						applyModeLayout(R.id.aimodeLayout);
					} else {
						launchMode(1);
					}
				}
			} else {
				applyModeLayout(R.id.aimodeLayout);
			}
		} else if (viewId == R.id.gamemodeLayout) {
			if (RootChecker.isRooted()) {
				if (isModeLimited()) {
					showLimitDialog();
				} else {
					BatteryExec
							.switchMode(3);
				}
			} else {
				applyModeLayout(R.id.gamemodeLayout);
			}
		} else if (viewId == R.id.dailymodeLayout) {
			if (RootChecker.isRooted()) {
				if (isModeLimited()) {
					showLimitDialog();
				} else {
					BatteryExec
							.switchMode(4);
				}
			} else {
				applyModeLayout(R.id.dailymodeLayout);
			}
		} else if (viewId == R.id.standbyModeLayout) {
			if (RootChecker.isRooted()) {
				if (isModeLimited()) {
					showLimitDialog();
				} else {
					BatteryExec
							.switchMode(5);
				}
			} else {
				applyModeLayout(R.id.standbyModeLayout);
			}
		} else if (viewId == R.id.customModeLayout) {
			if (RootChecker.isRooted()) {
				if (isModeLimited()) {
					showLimitDialog();
				} else {
					BatteryExec.switchMode(6);
				}
			} else {
				applyModeLayout(R.id.customModeLayout);
			}
		}
	}
	
	/**
	 * Posted by onResume after 10 and 60 seconds and removed in onStop; the task classes receive
	 * this fragment so they can update its views.
	 */
	Runnable batteryUpdateTask = new BatteryPhoneUpdateTask(this);
	Runnable minuteUpdateTask = new BatteryPhoneScheduleTask(this);    
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onActivityCreated, so activityManager and prefs are ready when the
        // views are bound.
        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        batteryFilter = new IntentFilter();
		// Registered with batteryReceiver in onResume. ACTION_BATTERY_CHANGED is sticky, so the
		// receiver gets the current state as soon as it is registered.
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		BatteryExec.getInstance().cpufreqUpdateAll();
    }  

    /**
     * The default of 1 covers aimodeLayout and any id not listed, so an unknown layout counts as
     * AI mode.
     */
    private static int modeForLayout(final int layoutId) {
        int mode = 1;
        switch (layoutId) {
            case R.id.powersaveModeLayout: {
                mode = 2;
                break;
            }

            case R.id.gamemodeLayout: {
                mode = 3;
                break;
            }

            case R.id.dailymodeLayout: {
                mode = 4;
                break;
            }

            case R.id.standbyModeLayout: {
                mode = 5;
                break;
            }

            case R.id.customModeLayout: {
                mode = 6;
                break;
            }
        }

        return mode;
    }

	// Refreshes the battery and CPU readouts of the given fragment
	static void updateBatteryInfo(BatteryPhoneManagerFragment fragment) {
		// Both refresh calls must run before the getters below so that the getters return current
		// readings.
		BatteryExec.getInstance().batteryUpdate();
		BatteryExec.getInstance().scalingCurFreq();
		// Integer division truncates; for example, raw 55 with scale 60 gives 5500 / 60 = 91.
		int scaledLevel = BatteryExec.getInstance().getLastBatteryLevel() * 100 / batteryScale;
		int level;
		// The direct reading is taken only when lowAlertSent is set, because the assignment sits
		// after the short-circuit test. A negative result falls back to the scaled level. Values
		// above 100 are clamped, so 104 shows as 100.
		if (BatteryConstants.lowAlertSent && (level = BatteryUtils.readBatteryTemperature()) >= 0) {
			if (level > 100) {
				level = 100;
			}
		} else {
			level = scaledLevel;
		}
		int lastScalingCurFreq = BatteryExec.getInstance().getLastScalingCurFreq();
		int lastPlugType = BatteryExec.getInstance().getLastPlugType();
		int lastBatteryHealth = BatteryExec.getInstance().getLastBatteryHealth();
		int lastBatteryVoltage = BatteryExec.getInstance().getLastBatteryVoltage();
		int lastBatteryTemperature = BatteryExec.getInstance().getLastBatteryTemperature();
		BatteryExec.getInstance().getLastBatteryTechnology();
		int lastBatteryStatus = BatteryExec.getInstance().getLastBatteryStatus();
		BatteryExec.getInstance().scalingGovernor();
		// A frequency of 0 hides the whole CPU row. lastLevel is updated only when the row is
		// visible.
		if (lastScalingCurFreq == 0) {
			fragment.cpuLabelLayout.setVisibility(View.GONE);
		} else {
			fragment.cpuLabelLayout.setVisibility(View.VISIBLE);
			BatteryExec.getInstance().scalingMaxFrequencies();
			int lastScalingMaxFreq = BatteryExec.getInstance().getLastScalingMaxFreq();
			// Shows the current frequency unless it exceeds a known maximum; for example, current
			// 1800000 with max 1500000 shows 1500000, and a max of 0 shows the current value.
			if (lastScalingCurFreq <= lastScalingMaxFreq && lastScalingMaxFreq > 0) {
				fragment.cpuView.setText(BatteryUtils.formatFrequency(lastScalingCurFreq));
			} else if (lastScalingMaxFreq == 0) {
				fragment.cpuView.setText(BatteryUtils.formatFrequency(lastScalingCurFreq));
			} else {
				fragment.cpuView.setText(BatteryUtils.formatFrequency(lastScalingMaxFreq));
			}
			if (fragment.lastLevel != level) {
				fragment.lastLevel = level;
			}
		}
		// A level of 0 or below leaves the widget at its previous value.
		if (level > 0) {
			fragment.radialProgress.setCurrentValue(level);
		}
		fragment.voltageView.setText(lastBatteryVoltage + " " + fragment.getString(R.string.battery_voltage_units));
		// With tempAlertSent set, the text comes from formatFahrenheit; otherwise it comes from
		// formatTenths with the units string appended.
		if (BatteryConstants.tempAlertSent) {
			fragment.temperatureText = BatteryUtils.formatFahrenheit(fragment.getActivity().getBaseContext(),
					lastBatteryTemperature);
			fragment.temperatureView.setText(fragment.temperatureText);
		} else {
			fragment.temperatureText = BatteryUtils.formatTenths(lastBatteryTemperature);
			fragment.temperatureView.setText(fragment.temperatureText
					+ fragment.getString(R.string.battery_temperature_units));
		}
		// Status 2 gets a plug suffix when the plug type is positive: 1 selects the AC text, and
		// any other positive value selects the USB text.
		if (lastBatteryStatus == 2) {
			fragment.statusText = fragment.getString(R.string.battery_status_charging);
			if (lastPlugType > 0) {
				fragment.statusText = fragment.statusText + " "
						+ fragment.getString(lastPlugType == 1 ? R.string.battery_status_charging_ac
								: R.string.battery_status_charging_usb);
			}
		} else if (lastBatteryStatus == 3) {
			fragment.statusText = fragment.getString(R.string.battery_status_discharging);
		} else if (lastBatteryStatus == 4) {
			fragment.statusText = fragment.getString(R.string.battery_status_not_charging);
		} else if (lastBatteryStatus == 5) {
			fragment.statusText = fragment.getString(R.string.battery_status_full);
		} else {
			fragment.statusText = fragment.getString(R.string.battery_status_unknown);
		}
		fragment.statusView.setText(fragment.statusText);
		// Only health 2 uses the title colour; every other value, including unknown ones, is shown
		// in gray.
		if (lastBatteryHealth == 2) {
			fragment.healthText = fragment.getString(R.string.battery_health_good);
			fragment.healthView.setTextColor(fragment.getResources().getColor(R.color.main_title_content));
		} else if (lastBatteryHealth == 3) {
			fragment.healthText = fragment.getString(R.string.battery_health_overheat);
			fragment.healthView.setTextColor(Color.GRAY);
		} else if (lastBatteryHealth == 4) {
			fragment.healthText = fragment.getString(R.string.battery_health_dead);
			fragment.healthView.setTextColor(Color.GRAY);
		} else if (lastBatteryHealth == 5) {
			fragment.healthText = fragment.getString(R.string.battery_health_over_voltage);
			fragment.healthView.setTextColor(Color.GRAY);
		} else if (lastBatteryHealth == 6) {
			fragment.healthText = fragment.getString(R.string.battery_health_unspecified_failure);
			fragment.healthView.setTextColor(Color.GRAY);
		} else {
			fragment.healthText = fragment.getString(R.string.battery_health_unknown);
			fragment.healthView.setTextColor(Color.GRAY);
		}
		fragment.healthView.setText(fragment.healthText);
	}
	
	 /**
	  * If the static application reference is still null, it is first filled from the host
	  * activity. The listener is set before start() so that no state change is missed.
	  */
	 private void registerControlListener() {
			if (BatteryApplication.app != null) {
				BatteryApplication.app.getControlManager().setStateListener(this);
				BatteryApplication.app.getControlManager().start();
			} else {
				BatteryApplication.app = (BatteryApplication) getActivity()
						.getApplication();
				BatteryApplication.app.getControlManager().setStateListener(this);
				BatteryApplication.app.getControlManager().start();
			}
		}

	 /**
	  * Any view other than the scan and sleep layouts goes to onModeLayoutClick. For
	  * currentModeView this matches no branch, so clicking it does nothing.
	  */
	 public void onClick(View v) {
			if (v.getId() == R.id.batteryscanLayout) {
				if (getActivity() != null) {
					((BatteryManagerActivity) getActivity())
							.showFragment(new BatteryScanFragment());
				}
			} else if (v.getId() == R.id.sleepLayout) {
				if (getActivity() != null) {
					((BatteryManagerActivity) getActivity())
							.showFragment(new CpuStatsFragment());
				}
			} else {
				LicenseChecker.listener = this;
				onModeLayoutClick(v.getId());
			}
		}
  
 // Updates selected mode on mode layouts
	 @SuppressWarnings("deprecation")
	 private void updateModeSelection(final int id) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			View layout;
			final int length = modeLayoutIds.length;
			for (int i = 0; i < length; i++) {
				layout = getActivity().findViewById(modeLayoutIds[i]);
				// Unboxing fails if a layout has no tag, so this relies on onActivityCreated
				// having tagged every layout.
				int layoutTag = (Integer)layout.getTag();
				if (layoutTag == id) {
					layout.setSelected(true);
				} else {
					layout.setSelected(false);
				}
			}
			// The text follows the field modeId, not the id argument; every caller shown passes
			// modeId.
			updateModeText();
		}
		
		/**
		 * Only mode 6 with isCustomMode set shows a second name in brackets; every other case
		 * shows the plain underlined mode name.
		 */
		private void updateModeText() {
			if (modeId == 6) {
				BatteryMode curMode;
				if (prefs.getBoolean("isCustomMode", false)) {
					int defaultId = prefs.getInt("DefaultCustomMode", 1);
					int switchId = prefs.getInt("SwitchCustomMode", 1);
					BatteryMode defaultMode = ModePrefs.loadMode(prefs,
							defaultId);
					BatteryMode switchMode = ModePrefs.loadMode(prefs, switchId);
					int type = prefs.getInt("CustomModeType", 1);
					// The schedule applies only when two different modes are configured and both
					// load; otherwise the default mode's name is shown.
					if (defaultId != switchId && defaultMode != null
							&& switchMode != null) {
						if (type == 1) {
							int startHour = prefs.getInt("StartCustomTimeHour",
									0);
							int startMin = prefs
									.getInt("StartCustomTimeMin", 0);
							int endHour = prefs.getInt("EndCustomTimeHour", 0);
							int endMin = prefs.getInt("EndCustomTimeMin", 0);
							Calendar now = Calendar.getInstance();
							Calendar startCal = (Calendar) now.clone();
							Calendar endCal = (Calendar) now.clone();
							startCal.set(Calendar.HOUR_OF_DAY, startHour);
							startCal.set(Calendar.MINUTE, startMin);
							endCal.set(Calendar.HOUR_OF_DAY, endHour);
							endCal.set(Calendar.MINUTE, endMin);
							// A window that wraps past midnight moves the end to the next day; for
							// example, 22:00 to 06:00 becomes today 22:00 to tomorrow 06:00. Equal
							// times give a 24-hour window.
							if (endCal.compareTo(startCal) <= 0) {
								endCal.add(Calendar.DATE, 1);
							}
							// Inside the half-open window [start, end) the switch mode is named;
							// for example, with the window above, 23:00 names the switch mode.
							if (!(now.compareTo(startCal) >= 0 && now
									.compareTo(endCal) < 0)) {
								curMode = defaultMode;
								currentModeView.setText(Html.fromHtml(String.format(
										"<u>%s (%s)</u>", BatteryUtils
												.getModeName(getActivity().getBaseContext(), modeId),
										BatteryUtils.getModeName(getActivity().getBaseContext(),
												curMode.getId()))));
							} else {
								curMode = switchMode;
								currentModeView.setText(Html.fromHtml(String.format(
										"<u>%s (%s)</u>", BatteryUtils
												.getModeName(getActivity().getBaseContext(), modeId),
										BatteryUtils.getModeName(getActivity().getBaseContext(),
												curMode.getId()))));
							}
						} else if (type == 2) {
							curMode = defaultMode;
							currentModeView.setText(Html.fromHtml(String.format(
									"<u>%s (%s)</u>", BatteryUtils
											.getModeName(getActivity().getBaseContext(), modeId),
									BatteryUtils.getModeName(getActivity().getBaseContext(),
											curMode.getId()))));
						}
					} else {
						curMode = defaultMode;
						currentModeView.setText(Html.fromHtml(String.format(
								"<u>%s (%s)</u>",
								BatteryUtils.getModeName(getActivity().getBaseContext(), modeId),
								BatteryUtils.getModeName(getActivity().getBaseContext(),
										curMode.getId()))));
					}
				} else {
					currentModeView.setText(Html.fromHtml(String.format("<u>%s</u>",
							BatteryUtils.getModeName(getActivity().getBaseContext(), modeId))));
				}
			} else {
				currentModeView.setText(Html.fromHtml(String.format("<u>%s</u>",
						BatteryUtils.getModeName(getActivity().getBaseContext(), modeId))));
			}
		}
		
		/**
		 * For every mode but AI, BatteryExec.mode must succeed first; on failure onFinished shows
		 * the promotion dialog and nothing else changes.
		 */
		private void applyModeLayout(final int viewId) {
			if (viewId != R.id.aimodeLayout) {
				if (!BatteryExec.mode(modeForLayout(viewId))) {
					onFinished();
					return;
				}
			}
			Intent statusIntent = new Intent(
					"android.intent.action.BATTERY_MODE_WIDGET_ACTION");
			statusIntent
					.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", false);
			statusIntent.putExtra("android.intent.extra.MODE_TYPE",
					0);
			// Tells widgets that the mode is being disabled before any switch; a second broadcast
			// re-enables it when the mode is unchanged and the service is running.
			getActivity().sendBroadcast(statusIntent);
			CallbackHolder.getInstance().setCallback(this);
			// Rebuilds the service map so that the containsKey checks below see which services are
			// running now.
			updateServiceStatus();
			View layout;
			final int length = modeLayoutIds.length;
			// Stays 0 if viewId matches no mode layout; since the mode ids are 1 to 6, the
			// branches below then treat it as a new mode.
			int newModeId = 0;
			for (int i = 0; i < length; i++) {
				layout = getActivity().findViewById(modeLayoutIds[i]);
				if (layout.getId() == viewId) {
					layout.setSelected(true);
					newModeId = (Integer) layout.getTag();
				} else {
					layout.setSelected(false);
				}
			}
			// A new mode shows the loading dialog, saves the id and updates the text. A running
			// service is told to change mode; otherwise a rooted device restarts the control
			// manager and an unrooted one starts the service.
			if (newModeId != modeId) {
				if (loadingDialog != null
						&& !loadingDialog.isShowing() && !getActivity().isFinishing()) {
					loadingDialog.show();
				}
				modeId = newModeId;
				ModePrefs.saveModeId(prefs, modeId);
				updateModeText();
				if (BatteryApplication.mServiceMap
						.containsKey(getActivity().getPackageName())) {
					CallbackHolder.getInstance().setCallback(this);
					Intent serviceIntent = new Intent(getActivity().getBaseContext(),
							BatteryService.class);
					serviceIntent.putExtra("android.intent.extra.CHANGE_MODE",
							true);
					serviceIntent.putExtra("android.intent.extra.MODE_TYPE",
							modeId);
					getActivity().startService(serviceIntent);
				} else {
					if (RootChecker.isRooted()) {
						((BatteryApplication) getActivity().getApplication()).getControlManager().setRunning(false);
						registerControlListener();
					} else {
						startBatteryService();
					}
				}
				updateServiceStatus();
			} else if (newModeId == modeId) {
				ModePrefs.saveModeId(prefs, modeId);
				// Reselecting the current mode starts the service or control manager if none is
				// running; otherwise it only re-announces the mode to widgets.
				if (!BatteryApplication.mServiceMap
						.containsKey(getActivity().getPackageName())) {
					if (loadingDialog != null
							&& !loadingDialog.isShowing() && !getActivity().isFinishing()) {
						loadingDialog.show();
					}
					if (RootChecker.isRooted()) {
						((BatteryApplication) getActivity().getApplication()).getControlManager().setRunning(false);
						registerControlListener();
					} else {
						startBatteryService();
					}
				} else {
					// The same intent is reused, so these extras overwrite the disable values sent
					// earlier.
					statusIntent.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", true);
					statusIntent.putExtra("android.intent.extra.MODE_TYPE", modeId);
					getActivity().sendBroadcast(statusIntent);
				}
				updateServiceStatus();
			}
		}

		private void startBatteryService() {
			// The callback is set before the service starts, so a start report cannot arrive
			// before it is registered.
			CallbackHolder.getInstance().setCallback(this);
			Intent i = new Intent(getActivity().getBaseContext(),
					BatteryService.class);
			getActivity().startService(i);
		}

		@Override
		public void onResume() {
			super.onResume();
			LicenseChecker.listener = BatteryPhoneManagerFragment.this;
			if (getActivity() != null) {
				StringBuilder builder = new StringBuilder();
				// A default of -1 marks a missing value, and that row then shows "N/A".
				long wifiOnTime = prefs.getLong("WiFiOnTime", -1);
				long wifiActiveTime = prefs.getLong("WiFiRunningTime", -1);
				long screenOnTime = prefs.getLong("ScreenOnTime", -1);
				String signalType = prefs.getString("RadioType", "N/A");
				String dataType = prefs.getString("DataConn", "N/A").trim();
				if (StringUtils.isEmpty(dataType)) {
					dataType = "N/A";
				}
				builder.setLength(0);
				if (wifiOnTime >= 0) {
					// The millisecond value is divided by 1000 first; for example, 90500 becomes
					// 90.
					DurationFormatter.appendMillis(builder, wifiOnTime / 1000);
				} else {
					builder.append("N/A");
				}
				((TextView) getActivity().findViewById(R.id.wifiOnText)).setText(builder
						.toString());
				builder.setLength(0);
				if (wifiActiveTime >= 0) {
					DurationFormatter.appendMillis(builder,
							wifiActiveTime / 1000);
				} else {
					builder.append("N/A");
				}
				((TextView) getActivity().findViewById(R.id.wifiActiveText)).setText(builder
						.toString());
				builder.setLength(0);
				if (screenOnTime >= 0) {
					DurationFormatter.appendMillis(builder, screenOnTime / 1000);
				} else {
					builder.append("N/A");
				}
				((TextView) getActivity().findViewById(R.id.screenOnText)).setText(builder
						.toString());
				builder.setLength(0);
				((TextView) getActivity().findViewById(R.id.dataConnText)).setText(dataType);
				((TextView) getActivity().findViewById(R.id.signalTypeText)).setText(signalType);
			}
			final String cpuState = CpuStateStore.getDeepSleepInfo(getActivity().getBaseContext());
			if (!StringUtils.isEmpty(cpuState)) {
				// A deep-sleep value starting with "0.0" shows the battery_mode label instead of
				// the figure. An empty value leaves the view as it was.
				if (!cpuState.startsWith("0.0")) {
					cpuStatsView
							.setText(String.format("%s: %s", getString(R.string.deep_sleep),
									cpuState));
				} else {
					cpuStatsView.setText(R.string.battery_mode);
				}
			}
			// Reloads the mode from the ModeId preference, defaulting to 1, because another screen
			// may have changed it.
			modeId = prefs.getInt("ModeId", 1);
			updateModeSelection(modeId);
			updateServiceStatus();
			try {
				// Registration failures are logged and do not stop the resume.
				getActivity().registerReceiver(batteryReceiver, batteryFilter);
			} catch (Exception e) {
				Log.e(logTag, "Exception", e);
			}
			// Each task first runs 10 and 60 seconds after resume; onStop removes any posts still
			// pending.
			handler.postDelayed(batteryUpdateTask, 10000);
			handler.postDelayed(minuteUpdateTask, 60000);
			ListenerHolder.getInstance().setListener(this);
			if (radialProgress.getCurrentValue() > 0) {
				// The spin runs only when a positive level has already been shown.
				radialProgress.spin();
			}
		}
	 	    
	    @SuppressWarnings("deprecation")
		private void updateServiceStatus() {
			// The map is shared through BatteryApplication and rebuilt from scratch. It holds the
			// process names of started or client-bound services that are not in persistent
			// processes, up to 999 services.
			BatteryApplication.mServiceMap.clear();
			List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager
					.getRunningServices(999);
			// A null list is treated as empty, so the map ends up empty and the status reads off.
			final int count = serviceInfos == null ? 0 : serviceInfos.size();
			for (int i = 0; i < count; ++i) {
				ActivityManager.RunningServiceInfo si = serviceInfos.get(i);
				if (si.started || si.clientLabel != 0) {
					if ((si.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0) {
						if (!BatteryApplication.mServiceMap.containsKey(si.process)) {
							BatteryApplication.mServiceMap.put(si.process, si.process);
						}
					}
				}
			}
			// The status is on when a service runs in a process named after this package, which is
			// the default process name for an app.
			if (BatteryApplication.mServiceMap.containsKey(getActivity().getPackageName())) {
				serviceStatusView.setText(R.string.on);
				serviceStatusView.setTextColor(getResources().getColor(R.color.main_title_content));
			} else {
				serviceStatusView.setTextColor(Color.GRAY);
				serviceStatusView.setText(R.string.off);
			}
		}
	    
	    @Override
	 	public final void onServiceStarted() {
	 		serviceStatusView.setText(R.string.on);
	 		serviceStatusView.setTextColor(getResources().getColor(R.color.main_title_content));
	 		if (loadingDialog != null
	 				&& loadingDialog.isShowing() && !getActivity().isFinishing()) {
	 			loadingDialog.dismiss();
	 		}
	 		// When an exit was requested, the activity finishes with RESULT_OK once the service is
	 		// up.
	 		if (ExitState.exitRequested && getActivity() != null) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
	 	}
	    
	    @Override
		public final void setLoadingText(String message) {
			loadingTextView.setText(message);
		}
	    
	    @Override
		public final void onStateChanged(final boolean root, final boolean service) {
			if (getActivity() != null) {
				if (!service) {
					startBatteryService();
				}
				if (service) {
					if (loadingDialog != null
							&& loadingDialog.isShowing() && !getActivity().isFinishing()) {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
						}
					}
					CustomizeToast.makeText_2(getActivity().getBaseContext(),
							R.string.please_wait, Toast.LENGTH_LONG).show();
				} else {
					if (!root) {
						CustomizeToast.makeText_2(getActivity().getBaseContext(),
								R.string.root_fails, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	    
		@Override
		public final void onDone() {
		}
		
		private void launchMode(int type) {
			// As in applyModeLayout, every type except 1 must pass BatteryExec.mode before
			// ModeActivity opens.
			if (type != 1) {
				if (!BatteryExec.mode(type)) {
					onFinished();
					return;
				}
			}
			Intent modeIntent = new Intent(getActivity().getBaseContext(),
					ModeActivity.class);
			modeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			modeIntent.putExtra("android.intent.extra.MODE_TYPE", type);
			startActivity(modeIntent);
		}
	  
	    private BroadcastReceiver batteryReceiver = new BatteryPhoneBatteryReceiver(this);

	  
		@Override
		public final void update() {
			final Bundle bundle = getArguments();
			if (bundle != null) {
				// Applies mode intent extra
				boolean extraMode = bundle.getBoolean(
						"android.intent.extra.EXTRA_MODE", false);
				if (extraMode && getActivity() != null) {
					int modeType = bundle.getInt("android.intent.extra.EXTRA_TYPE",
							0);
					selectModeLayout(modeType);
				}
			}
		}
	  
	    @Override
	    public void onStop() {
	        super.onStop();
			try {
				// Unregistering throws if the receiver was never registered; that exception is
				// only logged.
				getActivity().unregisterReceiver(batteryReceiver);
			} catch (Exception e) {
				Log.e(logTag, "Exception", e);
			}
	        handler.removeCallbacks(batteryUpdateTask);
	        handler.removeCallbacks(minuteUpdateTask);	
			// Clears the listener set in onResume, so that callbacks stop while the fragment is
			// stopped.
			ListenerHolder.getInstance().setListener(null);
	    }
	    
	    @Override
	 	public void onDestroy() {
	 		super.onDestroy();
	 		try {
	 			if (loadingDialog != null
	 					&& loadingDialog.isShowing()) {
	 				loadingDialog.dismiss();
	 			}
	 		} catch (Exception e) {
	 		}
	 		// Drops the callback so that no later report reaches a destroyed fragment.
	 		CallbackHolder.getInstance().setCallback(null);
	 	}
	    
	    public final void shareScreenshot(View view, Context context) {
	    	String fileName = "";
			// With external storage ready, the image goes to DCIM/battery under the storage path;
			// otherwise it goes to the app's data directory.
			if (StorageUtils.isExternalStorageReady()) { 
				final File directory = new File(ScreenshotUtils.getStoragePath() + "/DCIM");
				if (!directory.exists()) {					
					try {
						directory.mkdir();
					} catch (Exception e) {
					}
				}
				final File SDCardDirectory = new File(directory + "/battery");
				if (!SDCardDirectory.exists()) {
					try {
						SDCardDirectory.mkdir();
					} catch (Exception e) {
					}
				}   
				fileName = SDCardDirectory.getPath() + "/screenshot_opgscreen.png";
				ScreenshotUtils.saveBitmap(ScreenshotUtils.captureView(view), fileName);
			} else {	
	    	fileName = "/data/data/" + context.getPackageName() + "/screenshot.png";
	    	ScreenshotUtils.saveBitmap(ScreenshotUtils.captureView(view), fileName);
			}
	    	final File imageFile = new File(fileName);
			final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			// If saving produced no file, a text-only share is sent instead of an image.
			if (imageFile.exists()) {
				sharingIntent.setType("image/*");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						context.getString(R.string.share));
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						context.getString(R.string.share_info));
				sharingIntent.putExtra("sms_body", getString(R.string.share_info));				
			} else {
				sharingIntent.setType("text/*");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						context.getString(R.string.share_info));
				sharingIntent.putExtra("sms_body", getString(R.string.share_info));				
			}
			try {
				context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)));				
			} catch (Exception e) {
				// When no chooser can start, message 5 is posted through the handler instead of
				// throwing.
				BatteryPhoneShareHelper.sendMessage(handler, 5);
			}
		}

		@Override
		public final void onProgress2(int type) {
			if (type == 6) {
				applyModeLayout(R.id.customModeLayout);
			} else if (type == 4) {
				applyModeLayout(R.id.dailymodeLayout);
			} else if (type == 3) {
				applyModeLayout(R.id.gamemodeLayout);
			} else if (type == 2) {
				applyModeLayout(R.id.powersaveModeLayout);
			} else if (type == 5) {
				applyModeLayout(R.id.standbyModeLayout);
			} else if (type == 1) {
				applyModeLayout(R.id.aimodeLayout);
			}
		}

		@Override
		public final void onContinue() {
			if (getActivity() != null) {
				final ImageView image = (ImageView) getActivity().findViewById(
						R.id.swipeImage);
				if (image != null) {
					image.setImageResource(R.drawable.ic_swipe_left);
					final Animation animation = AnimationUtils
							.loadAnimation(getActivity().getBaseContext(),
									R.anim.swipe_left_out);
					image.startAnimation(animation);
					// This flag is set only on the continue path; skipping leaves it unchanged.
					BatteryConstants.iconForced = true;
				}
			}
		}

		@Override
		public final void onSkip() {
			if (getActivity() != null) {
				final ImageView image = (ImageView) getActivity().findViewById(
						R.id.swipeImage);
				if (image != null) {
					image.setImageResource(R.drawable.ic_swipe_right);
					final Animation animation = AnimationUtils
							.loadAnimation(getActivity().getBaseContext(),
									R.anim.swipe_right_out);
					image.startAnimation(animation);
				}
			}
		}

		@Override
		public final void onClose() {
			if (getActivity() != null) {
				// Closing the tip shakes the AI mode layout and removes the swipe image from the
				// layout.
				final View v = getActivity().findViewById(R.id.aimodeLayout);
				if (v != null) {
					final Animation animation = AnimationUtils
							.loadAnimation(getActivity().getBaseContext(),
									R.anim.shake);
					v.startAnimation(animation);
				}
				final ImageView image = (ImageView) getActivity().findViewById(
						R.id.swipeImage);
				if (image != null) {
					image.setImageDrawable(null);
					image.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed.
			return false;
		}
		
		@Override
		public final void onFinished() {
			// Used as the failure path whenever BatteryExec.mode returns false.
			PromotionDialog promoDialog = new PromotionDialog(getActivity());
			promoDialog.setUpgradeListener(this);
			if (!getActivity().isFinishing()) {
				promoDialog.show();
			}
		}
		
		@Override
		public void onProgress(int type) {
			OutputStreamWriter osw = new OutputStreamWriter(System.out);
			try {
				osw.close();
			} catch (IOException e) {
			}
			// Stops here if the fragment is detached or its activity is finishing, because every
			// branch below needs the activity.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Types 2 to 5 are applied directly only when the saved id already equals the type;
			// otherwise the mode screen is launched. Type 1 is not handled here.
			if (type == 2) {
				final int savedModeId = ModePrefs.getSavedModeId(prefs,
						2);
				if (savedModeId == 2) {
					applyModeLayout(R.id.powersaveModeLayout);
				} else {
					launchMode(2);
				}
			} else if (type == 3) {
				final int savedModeId = ModePrefs.getSavedModeId(prefs,
						3);
				if (savedModeId == 3) {
					applyModeLayout(R.id.gamemodeLayout);
				} else {
					launchMode(3);
				}
			} else if (type == 5) {
				final int savedModeId = ModePrefs.getSavedModeId(prefs,
						5);
				if (savedModeId == 5) {
					applyModeLayout(R.id.standbyModeLayout);
				} else {
					launchMode(5);
				}
			} else if (type == 4) {
				final int savedModeId = ModePrefs.getSavedModeId(prefs,
						4);
				if (savedModeId == 4) {
					applyModeLayout(R.id.dailymodeLayout);
				} else {
					launchMode(4);
				}
			} else if (type == 6) {
				// An existing custom configuration is applied at once; otherwise the custom-mode
				// screen opens after BatteryExec.mode(6) succeeds.
				if (ModePrefs.isCustomMode(prefs)) {
					applyModeLayout(R.id.customModeLayout);
				} else {
					if (!BatteryExec
							.mode(6)) {
						onFinished();
						return;
					}
					final Intent modeIntent = new Intent(getActivity().getBaseContext(),
							CustomModeActivity.class);
					modeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					modeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					modeIntent.putExtra(
							"android.intent.extra.MODE_TYPE",
							6);
					startActivity(modeIntent);
				}
			}
		}

		@Override
		public void onComplete() {
			OutputStreamWriter osw = new OutputStreamWriter(System.out);
			try {
				osw.close();
			} catch (IOException e) {
			}
			// A promotion dialog is shown on completion, but only while the host activity is still
			// active.
			if (getActivity() != null && !getActivity().isFinishing()) {
				PromotionDialog promoDialog = new PromotionDialog(getActivity());
				promoDialog.setUpgradeListener(this);
				promoDialog.show();
			}
		}  		
	 
}
