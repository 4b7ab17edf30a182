/*
 * Drives a tablet screen that shows live battery and CPU readings and lets the user pick one of
 * six power modes. Readings come from the BatteryExec singleton: batteryRunnable calls the static
 * updateBatteryInfo every 10 seconds, and cpuRunnable refreshes CPU frequency data every 60
 * seconds, both through the shared handler. A tap on a mode goes through onClick and
 * applyModeLayout, which depend on RootChecker and the root-manager count, into either
 * BatteryExec.switchMode or switchToMode. switchToMode selects the layout, saves the mode id and
 * then signals BatteryService, starts it, or starts the control manager, showing a loading dialog
 * that onServiceStarted dismisses. The order of calls matters: onActivityCreated must tag the mode
 * layouts before updateModeSelection casts those tags, and onResume posts the runnables and
 * registers the receiver that onStop removes.
 */
package com.elravia.battery.pro.gui.tablet;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.RootChecker;
import com.common.util.ScreenshotUtils;
import com.common.util.StorageUtils;
import com.common.util.StringUtils;
import com.common.util.BatteryPhoneShareHelper;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.RadialProgressWidget;
import com.elravia.battery.control.CpuStateStore;
import com.elravia.battery.control.ProgressListener;
import com.elravia.battery.control.ListenerHolder;
import com.elravia.battery.control.Updatable;
import com.elravia.battery.control.CallbackHolder;
import com.elravia.battery.control.LicenseChecker;
import com.elravia.battery.control.StatusListener;
import com.elravia.battery.control.ControllerManager;
import com.elravia.battery.control.ModeFailureListener;
import com.elravia.battery.control.StateListener;
import com.elravia.battery.control.LicenseChecker2;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.item.BatteryMode;
import com.elravia.battery.item.ModePrefs;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.ExitState;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.gui.CustomModeActivity;
import com.elravia.battery.pro.gui.ModeActivity;
import com.elravia.battery.pro.gui.dialog.FirstTipDialog;
import com.elravia.battery.pro.gui.dialog.TipActionListener;
import com.elravia.battery.pro.gui.dialog.EngineLoadingDialog;
import com.elravia.battery.pro.gui.dialog.PromotionDialog;
import com.elravia.battery.pro.gui.dialog.SuperAppDialog;
import com.elravia.battery.pro.gui.dialog.UpgradeListener;
import com.elravia.battery.pro.gui.fragment.CpuStatsFragment;
import com.elravia.battery.pro.gui.fragment.UpgradeFragment;
import com.elravia.battery.pro.service.BatteryService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment that acts as the listener for several control-layer callbacks: mode progress, service
 * status, state changes, tip dialog actions and upgrade prompts. Most callbacks end in
 * switchToMode, openModeActivity or a PromotionDialog.
 */
public class BatteryTabletManagerFragment extends Fragment 
        implements View.OnClickListener, ProgressListener, Updatable, StatusListener,
        ModeFailureListener, StateListener, TipActionListener, UpgradeListener {

    /**
     * Divisor used in updateBatteryInfo to scale the cached level (level * 100 / batteryScale). At
     * 100 the level passes through unchanged, for example 57 * 100 / 100 = 57. It is static, so
     * every instance shares it, and a value of zero would make that division throw.
     */
    static int batteryScale = 100;
    private SharedPreferences prefs;
    private EngineLoadingDialog loadingDialog;

    private final String logTag = "BatteryTabletManagerFragment";

    /**
     * Runs batteryRunnable and cpuRunnable. shareScreenshot also passes it to
     * BatteryPhoneShareHelper when no share chooser can be started.
     */
    Handler handler = new TabletHandler(this);
    
    /**
     * Mode id in the range 1 to 6, using the mapping in getModeId. onResume reloads it from the
     * "ModeId" preference (default 1), and switchToMode compares a newly tapped mode against it to
     * decide whether the mode really changed.
     */
    private int currentMode;
    /**
     * Written only by updateBatteryInfo, and only on the branch where the current CPU frequency is
     * nonzero.
     */
    int batteryLevel;
    /**
     * These views are package-private because the static updateBatteryInfo writes to them through
     * its fragment argument.
     */
    TextView healthView;
    TextView voltageView;
    TextView temperatureView;
    TextView cpuView;
    TextView statusView;
    private TextView serviceStatusView;
    private TextView currentModeView;
    private TextView phoneTypeView;
    private TextView loadingTextView;
    /**
     * Six mode layouts, in the same order as the image id arrays in onActivityResult and
     * initModeLayouts. initModeLayouts indexes both arrays with the same i, so the arrays must
     * keep the same length and order.
     */
    private int[] modeLayoutIds = { R.id.aimodeLayout ,
                        R.id.powersaveModeLayout , 
                        R.id.gamemodeLayout , 
                        R.id.dailymodeLayout ,
                        R.id.standbyModeLayout ,
                        R.id.customModeLayout};
    /**
     * Built in onCreate with only ACTION_BATTERY_CHANGED. onResume registers batteryReceiver with
     * it.
     */
    private IntentFilter batteryIntentFilter;
    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering in onResume delivers the current state at
     * once.
     */
    private BroadcastReceiver batteryReceiver = new BatteryChangeReceiver(this);

    /**
     * Used only by refreshServiceStatus to list the running services.
     */
    private ActivityManager activityManager;
    private TextView cpuStatsTextView;
    /**
     * Display-only radial gauge holding the battery percentage. Touch is disabled in
     * onActivityCreated, and onResume starts its spin only once the value is above 0.
     */
    RadialProgressWidget progressWidget;

    /**
     * Refreshes the battery views and then reposts itself 10 seconds later. Because it reschedules
     * itself, only the removeCallbacks call in onStop ends the loop.
     */
    Runnable batteryRunnable = new Runnable() {

        @Override
        public void run() {
            updateBatteryInfo(BatteryTabletManagerFragment.this);
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * Refreshes all CPU frequency data once a minute by reposting itself. onStop removes it in the
     * same way as batteryRunnable.
     */
    Runnable cpuRunnable = new Runnable() {
        @Override
        public void run() {
            BatteryExec.getInstance().cpufreqUpdateAll();
            handler.postDelayed(this, 60000);
        }
    };

    /**
     * Last formatted temperature, status and health strings, kept on the fragment after
     * updateBatteryInfo sets the views.
     */
    String temperatureText;
    String statusText;

    String healthText;

    private int orientation;
    /**
     * Row holding the CPU frequency. updateBatteryInfo hides it whenever the current frequency
     * reads 0.
     */
    View cpuLabelLayout;   
    private LicenseChecker2 licenseChecker;

    /**
     * Reapplies the mode icon tint when results come back for request codes 1003 or 66539. The
     * color comes from BatteryConstants.chartColors indexed by displayMode, so the icons show the
     * value current at that moment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires a live, non-finishing activity before any findViewById call on it.
        if (getActivity() != null && !getActivity().isFinishing()
                && (requestCode == 1003 || requestCode == 66539)) {
            int[] imageId = {R.id.aimodeImage, 
                            R.id.powermodeImage, 
                            R.id.gamemodeImage, 
                            R.id.dailymodeImage, 
                            R.id.standbymodeImage, 
                            R.id.custommodeImage};
            
            for (int i = 0; i < imageId.length; i++) {
                ImageView imageView = (ImageView) getActivity().findViewById(imageId[i]);
                // An icon that is missing from the current layout is skipped instead of failing.
                if (imageView != null) {
                    // A LightingColorFilter multiplies each pixel by the first color and then adds
                    // the second. Multiplying by black zeroes the RGB, so every visible pixel
                    // takes exactly the chart color while its alpha is kept.
                    imageView.setColorFilter(new LightingColorFilter(Color.BLACK, 
                            BatteryConstants.chartColors[BatteryConstants.displayMode]));
                }
            }
        }
        // Other request codes, and a finishing activity, fall through here with no tint change.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Builds the state that does not depend on views. The first cpufreqUpdateAll fills the CPU
     * data now, because cpuRunnable first runs a minute after onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

        batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        BatteryExec.getInstance().cpufreqUpdateAll();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is inflated without a parent, so the root's own layout parameters are not
        // resolved against the container and the view is not attached here.
        return inflater.inflate(R.layout.batterytablemanagerlayout, null);
    }


    /**
     * Looks up every view through the activity, so it depends on this fragment's view already
     * being in the activity hierarchy. Several lookups are used without a null check, so a missing
     * id throws NullPointerException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        setHasOptionsMenu(true);
        
        licenseChecker = new LicenseChecker2();
        // Registers this fragment as the control manager's Updatable. update() then reads the
        // EXTRA_MODE arguments.
        BatteryApplication.app.getControlManager().setUpdatable(this);
        
        orientation = getResources().getConfiguration().orientation;
        
        // Landscape lays the modes out in a row and gives the weight layout weight 1.2. Portrait
        // stacks them with weight 2.0. Any other orientation value keeps the inflated layout.
        // onConfigurationChanged repeats the same rule.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout modeLayout = (LinearLayout) getActivity().findViewById(R.id.modeLayout);
            modeLayout.setOrientation(LinearLayout.HORIZONTAL);   
            LinearLayout weightLayout = (LinearLayout) getActivity().findViewById(R.id.weightLayout);
            weightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.2F));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            LinearLayout modeLayout = (LinearLayout) getActivity().findViewById(R.id.modeLayout);
            modeLayout.setOrientation(LinearLayout.VERTICAL); 
            LinearLayout weightLayout = (LinearLayout) getActivity().findViewById(R.id.weightLayout);
            weightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                            LinearLayout.LayoutParams.WRAP_CONTENT, 2.0F));
        }
        
        cpuLabelLayout = getActivity().findViewById(R.id.cpuLabelLinearLayout);
        cpuStatsTextView = (TextView) getActivity().findViewById(R.id.cpuStatsText);
        View sleepLayout = getActivity().findViewById(R.id.sleepLayout);
        sleepLayout.setOnClickListener(this);
        currentModeView = (TextView) getActivity().findViewById(R.id.currentMode);
        currentModeView.setClickable(true);
        currentModeView.setOnClickListener(this);
        serviceStatusView = (TextView) getActivity().findViewById(R.id.serviceStatus);
        cpuView = (TextView) getActivity().findViewById(R.id.cpu);
        phoneTypeView = (TextView) getActivity().findViewById(R.id.phonetype);
        statusView = (TextView) getActivity().findViewById(R.id.status);
        healthView = (TextView) getActivity().findViewById(R.id.health);
        voltageView = (TextView) getActivity().findViewById(R.id.voltage);
        temperatureView = (TextView) getActivity().findViewById(R.id.temperature);
        loadingDialog = new EngineLoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        // The loading dialog's text view starts at the init string. switchToMode resets it to that
        // string, and setLoadingText replaces it.
        loadingTextView = (TextView) loadingDialog.findViewById(R.id.loadingText);
        loadingTextView.setText(R.string.init);
        // Reads the device model from the system property. SystemProperties is a hidden platform
        // class, not public SDK.
        phoneTypeView.setText(SystemProperties.get("ro.product.model"));
        getActivity().findViewById(R.id.toggleMode).setOnClickListener(this);
        progressWidget = (RadialProgressWidget) getActivity().findViewById(R.id.radialProgressWidget);
        progressWidget.setTouchEnabled(false);
        // Starts the gauge at 0, so onResume does not spin it until a positive capacity has been
        // set.
        progressWidget.setCurrentValue(0);
        // Must run before any updateModeSelection call, because it stores the Integer tags that
        // method casts.
        initModeLayouts();

        // The first-tip dialog below appears only while the "RunFirst" preference is false or
        // unset. Nothing in this method writes that preference.
        boolean isFirstRun = prefs.getBoolean("RunFirst", false);
        Bundle extras = getArguments();
        boolean isDisableVersion = prefs.getBoolean("DisableVersion", false);
        
        // Any arguments bundle, even an empty one, takes this branch, so the first-tip dialog is
        // only possible when the fragment has no arguments at all.
        if (extras != null) {
            boolean switchCustom = extras.getBoolean("RunCustomActivity", false);
            boolean modeEnable = extras.getBoolean("android.intent.extra.EXTRA_MODE", false);
            // The labeled block lets an unlicensed request leave with break, after showing the
            // promotion dialog, without launching anything. For example, RunCustomActivity=true
            // with MODE_TYPE 3 on an unlicensed device shows only the dialog. When licensed, it
            // starts ModeActivity with MODE_TYPE 3.
            launchMode: {
                if (switchCustom && 
                        getActivity() != null) {
                    int modeType = extras.getInt("android.intent.extra.MODE_TYPE", 0);
                    // Mode 1 skips the license check. Every other value, including the default 0
                    // used when the extra is missing, must pass isLicensed.
                    if (modeType != 1) {
                        if (!LicenseChecker2.isLicensed(getActivity().getBaseContext(), modeType)) {
                            PromotionDialog dialog = new PromotionDialog(getActivity());
                            dialog.setUpgradeListener(this);
                            if (!getActivity().isFinishing()) {
                                dialog.show();
                            }
                            break launchMode;
                        }
                    }
                    // Mode 6 opens the custom mode editor, and every other licensed value opens
                    // ModeActivity. In both cases MODE_TYPE is forwarded.
                    if (modeType == 6) {
                        Intent intent = new Intent(getActivity(), CustomModeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("android.intent.extra.MODE_TYPE", modeType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ModeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("android.intent.extra.MODE_TYPE", modeType);
                        startActivity(intent);
                    }
                } else if (modeEnable && 
                        getActivity() != null) {
                    // This path reads a different key, EXTRA_TYPE, from the MODE_TYPE key used by
                    // the RunCustomActivity path.
                    int modeType = extras.getInt("android.intent.extra.EXTRA_TYPE", 0);
                    if (modeType != 1) {
                        if (!LicenseChecker2.isLicensed(getActivity().getBaseContext(), modeType)) {
                            PromotionDialog dialog = new PromotionDialog(getActivity());
                            dialog.setUpgradeListener(this);
                            if (!getActivity().isFinishing()) {
                                dialog.show();
                            }
                            break launchMode;
                        }
                    } 
                    // Mode 6 still opens the custom editor, but other modes are applied at once
                    // through launchModeFromExtra instead of opening an activity.
                    if (modeType == 6) {
                        Intent intent = new Intent(getActivity(), CustomModeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("android.intent.extra.MODE_TYPE", modeType);
                        startActivity(intent);
                    } else {
                        launchModeFromExtra(modeType);
                    }
                }
            }
            // Empties the arguments bundle, so the same request is not acted on again if the
            // fragment is created again. update(), which reads the same keys, then finds them
            // absent.
            extras.clear();
        } else if (!isFirstRun && RootChecker.isRooted()) {
            FirstTipDialog dialog = new FirstTipDialog(getActivity());
            dialog.setListener(this);
            // Registration with ControllerManager happens even when the dialog is not shown below.
            ControllerManager.getInstance().register(this);
            // The dialog is also withheld while the "DisableVersion" preference is true or the
            // activity is finishing.
            if (!dialog.isShowing() && 
                    !getActivity().isFinishing() && 
                    !isDisableVersion) {
                dialog.show();
            }            
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mainmenulayout, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }    
    
    /**
     * Handles only the help item and hands every other item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.menu_help:
                try {
                    Intent intent;
                    // The language of the current locale picks the help page: "zh" gets one page
                    // and every other language gets the other.
                    if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
                        intent = new Intent("android.intent.action.VIEW", 
                                Uri.parse("http://www.vendor.example/cn/blog/guide"));
                    } else {
                        intent = new Intent("android.intent.action.VIEW", 
                                Uri.parse("http://www.vendor.example/blog/help"));
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);  
                } catch (Exception e) {
                    CustomizeToast.makeText(getActivity().getBaseContext(), R.string.can_not_run_this_app,
                            Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
                }
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    
    /**
     * Splits a value in tenths into a whole part and one decimal digit: 367 gives "36.7", 5
     * gives "0.5", and -15 gives "-1.5".
     */
    static String formatTemperature(int temper) {
        return BatteryUtils.formatTenths(temper);
    }

    /**
     * Ties each mode layout to its mode id through the view tag, routes its clicks to onClick,
     * tints its icon, and then highlights the current mode. The layouts themselves are not
     * null-checked, so each id must exist in the inflated layout.
     */
    private void initModeLayouts() {

        int pos = modeLayoutIds.length;
        int[] modeImage = {R.id.aimodeImage,
                R.id.powermodeImage,
                R.id.gamemodeImage,
                R.id.dailymodeImage,
                R.id.standbymodeImage,
                R.id.custommodeImage};

        for (int i = 0; i < pos; i++) {
            View layout = getActivity().findViewById(modeLayoutIds[i]);
            ImageView imageView = (ImageView) getActivity().findViewById(modeImage[i]);
            if (imageView != null) {
                imageView.setColorFilter(new LightingColorFilter(Color.BLACK, 
                        BatteryConstants.chartColors[BatteryConstants.displayMode]));
            }
            layout.setOnClickListener(this);
            layout.setTag(Integer.valueOf(getModeId(modeLayoutIds[i])));
        }
        updateModeSelection(currentMode);
    }

    /**
     * Maps a mode layout id to a mode id from 1 (aimode) to 6 (custom). Any id it does not know,
     * including non-mode views, maps to 1.
     */
    private static int getModeId(int mode) {
        int modeId = 1;
        switch (mode) {
            case R.id.aimodeLayout:
                modeId = 1;
                break;

            case R.id.powersaveModeLayout:
                modeId = 2;
                break;
            case R.id.gamemodeLayout:
                modeId = 3;
                break;
            case R.id.dailymodeLayout:
                modeId = 4;
                break;
            case R.id.standbyModeLayout:
                modeId = 5;
                break;
            case R.id.customModeLayout:
                modeId = 6;
                break;
            default:
                modeId = 1;
                break;
        }

        return modeId;
    }

    /**
     * Static refresh that writes into the given fragment. It asks BatteryExec to re-read battery
     * and CPU frequency data, then reads the cached "last" values. It assumes the fragment's views
     * have been looked up, because none are null-checked.
     */
    static void updateBatteryInfo(BatteryTabletManagerFragment fragment) {
        BatteryExec.getInstance().batteryUpdate();
        BatteryExec.getInstance().scalingCurFreq();
        // Integer division truncates. With batteryScale at 100, the cached level is used as-is.
        int level = BatteryExec.getInstance().getLastBatteryLevel() * 100 / batteryScale;
        int capacity;
        // The real-capacity read happens only when lowAlertSent is set. A negative read falls
        // back to the scaled level, and a read above 100 is clamped to 100.
        if (BatteryConstants.lowAlertSent && (capacity = BatteryUtils.readBatteryTemperature()) >= 0) {
            if (capacity > 100) {
                capacity = 100;
            }
        } else {
            capacity = level;
        }
        int curFreq = BatteryExec.getInstance().getLastScalingCurFreq();
        int plugType = BatteryExec.getInstance().getLastPlugType();
        int health = BatteryExec.getInstance().getLastBatteryHealth();
        int voltage = BatteryExec.getInstance().getLastBatteryVoltage();
        int temperature = BatteryExec.getInstance().getLastBatteryTemperature();
        BatteryExec.getInstance().getLastBatteryTechnology();
        int status = BatteryExec.getInstance().getLastBatteryStatus();
        BatteryExec.getInstance().scalingGovernor();
        // A zero frequency hides the CPU row and skips reading the maximum frequency.
        if (curFreq == 0) {
            fragment.cpuLabelLayout.setVisibility(View.GONE);
        } else {
            fragment.cpuLabelLayout.setVisibility(View.VISIBLE);
            BatteryExec.getInstance().scalingMaxFrequencies();
            int maxFreq = BatteryExec.getInstance().getLastScalingMaxFreq();
            // The displayed frequency is capped at the maximum when a positive maximum is known.
            // For example, current 1800000 with maximum 1500000 shows the maximum. A maximum of 0
            // shows the current value, and a negative maximum also falls to the capped branch.
            if (curFreq <= maxFreq && maxFreq > 0) {
                fragment.cpuView.setText(BatteryUtils.formatFrequency(curFreq));
            } else if (maxFreq == 0) {
                fragment.cpuView.setText(BatteryUtils.formatFrequency(curFreq));
            } else {
                fragment.cpuView.setText(BatteryUtils.formatFrequency(maxFreq));
            }
            if (fragment.batteryLevel != capacity) {
                fragment.batteryLevel = capacity;
            }
        }
        // A capacity of zero or less leaves the gauge at its previous value.
        if (capacity > 0) {
            fragment.progressWidget.setCurrentValue(capacity);
        }
        // The voltage is shown as the raw cached integer followed by the units string.
        fragment.voltageView.setText(voltage + " " + fragment.getString(R.string.battery_voltage_units));
        // When tempAlertSent is set, the Fahrenheit formatter is used and no units string is
        // appended. Otherwise the tenths formatter output gets the units resource appended.
        if (BatteryConstants.tempAlertSent) {
            fragment.temperatureText = BatteryUtils.formatFahrenheit(fragment.getActivity().getBaseContext(),
                    temperature);
            fragment.temperatureView.setText(fragment.temperatureText);
        } else {
            fragment.temperatureText = formatTemperature(temperature);
            fragment.temperatureView.setText(fragment.temperatureText
                    + fragment.getString(R.string.battery_temperature_units));
        }
        // The status codes match the platform BatteryManager values: 2 charging, 3 discharging, 4
        // not charging and 5 full. Anything else reads as unknown.
        if (status == 2) {
            fragment.statusText = fragment.getString(R.string.battery_status_charging);
            // When charging, a positive plug type adds a suffix: 1 gives the AC string, and any
            // other positive value gives the USB string. For example, status 2 with plug type 2
            // shows the charging text, a space and the USB text.
            if (plugType > 0) {
                fragment.statusText = fragment.statusText + " "
                        + fragment.getString(plugType == 1 ? R.string.battery_status_charging_ac
                        : R.string.battery_status_charging_usb);
            }
        } else if (status == 3) {
            fragment.statusText = fragment.getString(R.string.battery_status_discharging);
        } else if (status == 4) {
            fragment.statusText = fragment.getString(R.string.battery_status_not_charging);
        } else if (status == 5) {
            fragment.statusText = fragment.getString(R.string.battery_status_full);
        } else {
            fragment.statusText = fragment.getString(R.string.battery_status_unknown);
        }
        fragment.statusView.setText(fragment.statusText);
        // The health codes follow BatteryManager: 2 good, 3 overheat, 4 dead, 5 over voltage and 6
        // unspecified failure. Every other code shows unknown. Only good keeps the normal text
        // color, and every other case is grey.
        if (health == 2) {
            fragment.healthText = fragment.getString(R.string.battery_health_good);
            fragment.healthView.setTextColor(fragment.getResources().getColor(R.color.main_title_content));
        } else if (health == 3) {
            fragment.healthText = fragment.getString(R.string.battery_health_overheat);
            fragment.healthView.setTextColor(Color.GRAY);
        } else if (health == 4) {
            fragment.healthText = fragment.getString(R.string.battery_health_dead);
            fragment.healthView.setTextColor(Color.GRAY);
        } else if (health == 5) {
            fragment.healthText = fragment.getString(R.string.battery_health_over_voltage);
            fragment.healthView.setTextColor(Color.GRAY);
        } else if (health == 6) {
            fragment.healthText = fragment.getString(R.string.battery_health_unspecified_failure);
            fragment.healthView.setTextColor(Color.GRAY);
        } else {
            fragment.healthText = fragment.getString(R.string.battery_health_unknown);
            fragment.healthView.setTextColor(Color.GRAY);
        }
        fragment.healthView.setText(fragment.healthText);
    }

    /**
     * Android calls this only when the activity is kept alive across the change instead of being
     * recreated. It reapplies the orientation rule from onActivityCreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = getResources().getConfiguration().orientation;
        if (getActivity() != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout weightLayout = (LinearLayout) getActivity().findViewById(R.id.weightLayout);
                weightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.2F));
                LinearLayout modeLayout = (LinearLayout) getActivity().findViewById(R.id.modeLayout);
                modeLayout.setOrientation(LinearLayout.HORIZONTAL);

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
                LinearLayout weightLayout = (LinearLayout) getActivity().findViewById(R.id.weightLayout);
                weightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        2.0F));
                LinearLayout modeLayout = (LinearLayout) getActivity().findViewById(R.id.modeLayout);
                modeLayout.setOrientation(LinearLayout.VERTICAL);

            }       
        }

    }

    /**
     * Makes sure the static BatteryApplication.app is set, taking it from the activity when it is
     * null. It then registers this fragment as the state listener and starts the control manager,
     * whose outcome comes back through onStateChanged.
     */
    private void bindControlManager() {
        if (BatteryApplication.app != null) {

            BatteryApplication.app.getControlManager().setStateListener(this);
            BatteryApplication.app.getControlManager().start();
        } else {
            BatteryApplication.app = (BatteryApplication) getActivity().getApplication();
            BatteryApplication.app.getControlManager().setStateListener(this);
            BatteryApplication.app.getControlManager().start();
        }
    }

    /**
     * The sleep row opens the CPU statistics fragment. Every other clicked view goes to
     * applyModeLayout, where ids that are not mode layouts, such as the current-mode label and the
     * toggle button, match no branch and change nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sleepLayout) {
            if (getActivity() != null) {
                Fragment fragment = new CpuStatsFragment();
                ((BatteryManagerActivity)getActivity()).showFragment(fragment);
            }
        } else {
            // The listener is a static field, so it holds whichever fragment handled the most
            // recent click.
            LicenseChecker.listener = this;
            applyModeLayout(view.getId());
        }
    }

    /**
     * Each mode follows the same pattern. On a rooted device, two or more root managers show the
     * SuperAppDialog, and otherwise BatteryExec.switchMode gets the mode id. On a device that is
     * not rooted, switchToMode runs directly. For example, a rooted device with one root manager
     * tapping game mode calls switchMode(3).
     */
    private void applyModeLayout(int viewId) {
        if (viewId == R.id.powersaveModeLayout) {          
            if (RootChecker.isRooted()) {
                if (isPowerSaveOn()) {
                    showNoRootDialog();
                } else {
                    BatteryExec.switchMode(2);
                }
            } else {
                switchToMode(R.id.powersaveModeLayout);
            }
        } else if (viewId == R.id.aimodeLayout) {
            if (RootChecker.isRooted()) {
                if (isPowerSaveOn()) {
                    showNoRootDialog();
                } else {
                    // The aimode case differs: when rooted, it only switches directly if the saved
                    // mode id for slot 1 is still 1. Otherwise it opens ModeActivity for mode 1.
                    int modeId = ModePrefs.getSavedModeId(prefs, 1);
                    if (modeId == 1) {
                        switchToMode(R.id.aimodeLayout);
                    } else {
                        openModeActivity(1);
                    }

                }
            } else {
                switchToMode(R.id.aimodeLayout);
            }

        } else if (viewId == R.id.gamemodeLayout) {
            if (RootChecker.isRooted()) {
                if (isPowerSaveOn()) {
                    showNoRootDialog();
                } else {
                    BatteryExec.switchMode(3);
                }
            } else {
                switchToMode(R.id.gamemodeLayout);
            }

        } else if (viewId == R.id.dailymodeLayout) {
            if (RootChecker.isRooted()) {
                if (isPowerSaveOn()) {
                    showNoRootDialog();
                } else {
                    BatteryExec.switchMode(4);
                }
            } else {
                switchToMode(R.id.dailymodeLayout);
            }

        } else if (viewId == R.id.standbyModeLayout) {
            if (RootChecker.isRooted()) {
                if (isPowerSaveOn()) {
                    showNoRootDialog();
                } else {
                    BatteryExec.switchMode(5);
                }
            } else {
                switchToMode(R.id.standbyModeLayout);
            }

        } else if (viewId == R.id.customModeLayout) {
            if (RootChecker.isRooted()) {
                if (isPowerSaveOn()) {
                    showNoRootDialog();
                } else {
                    BatteryExec.switchMode(6);
                }
            } else {
                switchToMode(R.id.customModeLayout);
            }
        }
    }
    
    /**
     * Returns true when BatteryUtils counts two or more root managers on the device.
     */
    private boolean isPowerSaveOn() {
        return BatteryUtils.countRootManagers(getActivity().getBaseContext()) >= 2;
    }
    
    /**
     * The dialog is withheld while the activity is finishing, because showing a window for a
     * finishing activity can fail.
     */
    private void showNoRootDialog() {
        SuperAppDialog dialog = new SuperAppDialog(getActivity());
        
        if (!dialog.isShowing() && 
                !getActivity().isFinishing()) {
            dialog.show();
        }
    }
    
    /**
     * Writes the underlined mode name into the label. For the custom mode (6), when the
     * "isCustomMode" preference is set, the label also shows in parentheses which saved mode is
     * currently in effect.
     */
    private void updateModeLabel() {
        if (currentMode == 6) {
            if (prefs.getBoolean("isCustomMode", false)) {
                int defaultMode = prefs.getInt("DefaultCustomMode", 1);
                int switchMode = prefs.getInt("SwitchCustomMode", 1);
                BatteryMode defBatteryMode = ModePrefs.loadMode(prefs, defaultMode);
                BatteryMode switchBatteryMode = ModePrefs.loadMode(prefs, switchMode);
                // Custom type 1 is a daily time window that chooses between the switch mode and
                // the default mode. Type 2 always shows the default. Any other type leaves the
                // label text unchanged.
                int customMode = prefs.getInt("CustomModeType", 1);
                if (defaultMode != switchMode && 
                        defBatteryMode != null &&
                        switchBatteryMode != null) {
                    if (customMode == 1) {
                        int startHour = prefs.getInt("StartCustomTimeHour", 0);
                        int startMin = prefs.getInt("StartCustomTimeMin", 0);
                        int endHour = prefs.getInt("EndCustomTimeHour", 0);
                        int endMin = prefs.getInt("EndCustomTimeMin", 0);
                        // All three calendars share today's date and the current seconds, and only
                        // the hour and minute of the two bounds are replaced. For example, with
                        // bounds 08:00 to 18:00 at 12:00, the switch mode name is shown, and at
                        // 19:00 the default mode name is shown.
                        Calendar cal = Calendar.getInstance();
                        Calendar startTime = (Calendar) cal.clone();
                        Calendar endTime = (Calendar) cal.clone();
                        startTime.set(Calendar.HOUR_OF_DAY, startHour);
                        startTime.set(Calendar.MINUTE, startMin);
                        endTime.set(Calendar.HOUR_OF_DAY, endHour);
                        endTime.set(Calendar.MINUTE, endMin);
                        // An end time at or before the start time is moved to the next day, or the
                        // start to the previous day when now is before today's end time, so the
                        // window can run past midnight. For example, 22:00 to 06:00 becomes today
                        // 22:00 to tomorrow 06:00, and at 23:30 the switch mode is shown. Equal
                        // start and end times give a 24-hour window.
                        if (endTime.compareTo(startTime) <= 0) {
                            if (cal.compareTo(endTime) < 0) {
                                startTime.add(Calendar.DAY_OF_MONTH, -1);
                            } else {
                                endTime.add(Calendar.DAY_OF_MONTH, 1);
                            }
                        }
                        if (cal.compareTo(startTime) >= 0 && cal.compareTo(endTime) < 0) {
                            String showText = String.format("<u>%s (%s)</u>", 
                                    BatteryUtils.getModeName(getActivity().getBaseContext(), currentMode), 
                                    BatteryUtils.getModeName(getActivity().getBaseContext(), switchBatteryMode.getId()));
                            currentModeView.setText(Html.fromHtml(showText));
                        } else {
                            String showText = String.format("<u>%s (%s)</u>", 
                                    BatteryUtils.getModeName(getActivity().getBaseContext(), currentMode), 
                                    BatteryUtils.getModeName(getActivity().getBaseContext(), defBatteryMode.getId()));
                            currentModeView.setText(Html.fromHtml(showText));
                        }
                    } else if (customMode == 2){
                        String showText = String.format("<u>%s (%s)</u>", 
                                BatteryUtils.getModeName(getActivity().getBaseContext(), currentMode), 
                                BatteryUtils.getModeName(getActivity().getBaseContext(), defBatteryMode.getId()));
                        currentModeView.setText(Html.fromHtml(showText));
                    }
                } else {
                    String showText = String.format("<u>%s (%s)</u>", 
                            BatteryUtils.getModeName(getActivity().getBaseContext(), currentMode), 
                            BatteryUtils.getModeName(getActivity().getBaseContext(), defBatteryMode.getId()));
                    currentModeView.setText(Html.fromHtml(showText));
                }
            } else {
                currentModeView.setText(Html.fromHtml(String.format("<u>%s</u>", BatteryUtils.getModeName(getActivity().getBaseContext(), currentMode))));
            }
        } else {
            currentModeView.setText(Html.fromHtml(String.format("<u>%s</u>", BatteryUtils.getModeName(getActivity().getBaseContext(), currentMode))));
        }
    }


    /**
     * Marks as selected only the layout whose tag equals modeId and clears the rest, then
     * refreshes the label. The tag cast requires initModeLayouts to have run first.
     */
    private void updateModeSelection(int modeId) {
        int count = modeLayoutIds.length;
        for (int j = 0; j < count; j++) {
            View layout = getActivity().findViewById(modeLayoutIds[j]);
            int tag = ((Integer) (layout.getTag())).intValue();
            if (tag == modeId) {
                layout.setSelected(true);
            } else {
                layout.setSelected(false);
            }
        }
        updateModeLabel();
    }

    /**
     * Takes a layout id, not a mode id. The aimode layout always proceeds, while other modes need
     * BatteryExec.mode to accept the mapped id, or else onFinished shows the promotion dialog.
     */
    private void switchToMode(int modeId) {        
        if ((modeId == R.id.aimodeLayout) || BatteryExec.mode(getModeId(modeId))) {
            // Broadcasts "mode disabled" with mode type 0 before the switch. The same intent
            // object is reused for the "enabled" broadcast when the mode has not changed.
            Intent intent = new Intent("android.intent.action.BATTERY_MODE_WIDGET_ACTION");
            intent.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", false);
            intent.putExtra("android.intent.extra.MODE_TYPE", 0);
            getActivity().sendBroadcast(intent);
            loadingTextView.setText(R.string.init);
            CallbackHolder.getInstance().setCallback(this);
            BatteryUtils.sendModeEvent(modeId);
            // Refreshes the shared service map before the decisions below, which test it for this
            // package.
            refreshServiceStatus();
            int[] modeLayouts = modeLayoutIds;
            int len = modeLayouts.length;
            int newMode = 0;
            // Selects the tapped layout and reads its tag as the new mode id. newMode stays 0 only
            // if the id matches none of the six layouts.
            for (int i = 0; i < len; i++) {
                View mode = getActivity().findViewById(modeLayouts[i]);
                if (mode.getId() == modeId) {
                    mode.setSelected(true);
                    newMode = (Integer) mode.getTag();
                } else {
                    mode.setSelected(false);
                }
            }
            // A real mode change shows the loading dialog, saves the new id and relabels. If the
            // service is running, it receives CHANGE_MODE with the mode. Otherwise a rooted device
            // restarts the control manager and a device that is not rooted starts the plain
            // service. For example, current 4 and a tap on game mode with the service running
            // sends MODE_TYPE 3.
            if (newMode != currentMode) {
                if (loadingDialog != null && !loadingDialog.isShowing() && 
                        !getActivity().isFinishing()) {
                    loadingDialog.show();
                }
                currentMode = newMode;
                ModePrefs.saveModeId(prefs, currentMode);
                updateModeLabel();
                if (BatteryApplication.mServiceMap.containsKey(
                        getActivity().getPackageName())) {
                    CallbackHolder.getInstance().setCallback(this);
                    Intent service = new Intent(getActivity().getBaseContext(), BatteryService.class);
                    service.putExtra("android.intent.extra.CHANGE_MODE", true);
                    service.putExtra("android.intent.extra.MODE_TYPE", currentMode);
                    getActivity().startService(service);
                } else {
                    if (RootChecker.isRooted()) {
                        ((BatteryApplication) getActivity().getApplication()).getControlManager().setRunning(false);
                        bindControlManager();
                    } else {
                        startBatteryService();
                    }
                }
                refreshServiceStatus();
            } else if (newMode == currentMode) {
                if (!BatteryApplication.mServiceMap.containsKey(
                        getActivity().getPackageName())) {
                    if (loadingDialog != null && !loadingDialog.isShowing() && 
                            !getActivity().isFinishing()) {
                        loadingDialog.show();
                    }
                    if (RootChecker.isRooted()) {
                        ((BatteryApplication) getActivity().getApplication()).getControlManager().setRunning(false);
                        bindControlManager();
                    } else {
                        startBatteryService();
                    }
                } else {
                    intent.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", true);
                    intent.putExtra("android.intent.extra.MODE_TYPE", currentMode);
                    getActivity().sendBroadcast(intent);
                }
                refreshServiceStatus();
            }
        } else {
            onFinished();
        }

    }
    
    /**
     * Registers the callback before starting the service, so it is already in place when the
     * service reports back. The intent carries no mode extras.
     */
    private void startBatteryService() {
        CallbackHolder.getInstance().setCallback(this);
        Intent service = new Intent(getActivity().getBaseContext(), BatteryService.class);
        getActivity().startService(service);
    }

    /**
     * Restores the screen state every time it becomes visible. It must stay paired with onStop,
     * which removes the posted runnables, the receiver and the listener added here.
     */
    @Override
    public void onResume() {
        super.onResume();

        String cpuInfo = CpuStateStore.getDeepSleepInfo(getActivity().getBaseContext());
        if (!StringUtils.isEmpty(cpuInfo)) {
            // Deep-sleep text starting with "0.0" is replaced by the battery mode string. An empty
            // value leaves the view as it was.
            if (!cpuInfo.startsWith("0.0")) {
                cpuStatsTextView.setText(Html.fromHtml(String.format("<u>%s</u>", cpuInfo)));
            } else {
                cpuStatsTextView.setText(R.string.battery_mode);
            }
        }
        currentMode = prefs.getInt("ModeId", 1);
        updateModeSelection(currentMode);
        refreshServiceStatus();
        try {
            // Registration is wrapped so that a failure is only logged. onStop guards its
            // unregister the same way.
            getActivity().registerReceiver(batteryReceiver, batteryIntentFilter);
        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
        }
        // Each runnable is first posted with its full delay, so the first periodic refresh comes
        // 10 or 60 seconds after resume.
        handler.postDelayed(batteryRunnable, 10000);
        handler.postDelayed(cpuRunnable, 60000);
        ListenerHolder.getInstance().setListener(this);
        if (progressWidget.getCurrentValue() > 0) {
            progressWidget.spin();
        }
    }

    /**
     * Rebuilds the shared static BatteryApplication.mServiceMap from the running services and
     * shows the service as on or off. The map is cleared first, so it holds only what is running
     * now.
     */
    private void refreshServiceStatus() {
        BatteryApplication.mServiceMap.clear();
        // The argument is the maximum number of services to return.
        List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(999);
        int size = runningService != null ? runningService.size() : 0;
        for (int i = 0; i < size; i++) {
            ActivityManager.RunningServiceInfo serviceInfo = runningService.get(i);
            // Only services that are started or have a client label, and that are not in a
            // persistent process, are recorded. They are keyed by process name, so duplicates
            // collapse.
            if (serviceInfo.started || serviceInfo.clientLabel != 0) {
                if ((serviceInfo.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0) {
                    if (!BatteryApplication.mServiceMap.containsKey(serviceInfo.process)) {
                        BatteryApplication.mServiceMap.put(serviceInfo.process, serviceInfo.process);
                    } 
                }
            }
        }

        // The lookup uses the package name, so a service running in a separately named process
        // does not count as on.
        if (BatteryApplication.mServiceMap.containsKey(
                getActivity().getPackageName())) {
            serviceStatusView.setText(R.string.on);
            serviceStatusView.setTextColor(getResources().getColor(R.color.main_title_content));
        } else {
            serviceStatusView.setTextColor(Color.GRAY);
            serviceStatusView.setText(R.string.off);
        }
    }

    /**
     * Called once the service is up. It shows the on state, dismisses the loading dialog and, when
     * an exit was requested, finishes the activity with RESULT_OK.
     */
    @Override
    public final void onServiceStarted() {
        serviceStatusView.setText(R.string.on);
        serviceStatusView.setTextColor(getResources().getColor(R.color.main_title_content));
        if (loadingDialog != null && loadingDialog.isShowing() && 
                !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
        if (ExitState.exitRequested && 
                getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public final void setLoadingText(String text) {
        loadingTextView.setText(text);
    }

    /**
     * With retry false, the service is always started, and the root-failure toast is added only
     * when root is false. With retry true, the loading dialog is dismissed and a "please wait"
     * toast is shown instead.
     */
    @Override
    public final void onStateChanged(boolean root, boolean retry) {
        if (getActivity() != null) {
            if (!retry) {
                startBatteryService();
            }
            if (retry) {
                if (loadingDialog != null && loadingDialog.isShowing() && !getActivity().isFinishing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
                CustomizeToast.makeText(getActivity().getBaseContext(), R.string.please_wait,
                        Toast.LENGTH_LONG).show();
            } else if (!root) {
                CustomizeToast.makeText(getActivity().getBaseContext(), R.string.root_fails,
                        Toast.LENGTH_LONG).show();
            }
        }
   
    }

    @Override
    public final void onDone() {
    }

    /**
     * Opens the mode editor for modeId. Mode 1 always opens, while other modes need
     * BatteryExec.mode to accept the id, or else the promotion dialog is shown.
     */
    private void openModeActivity(int modeId) {
        if ((modeId == 1) || BatteryExec.mode(modeId)) {
            
            Intent intent = new Intent(getActivity().getBaseContext(), ModeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("android.intent.extra.MODE_TYPE", modeId);
            startActivity(intent);
        } else {
            onFinished();
        }       
    }
    
    /**
     * Applies a mode requested through the EXTRA_MODE and EXTRA_TYPE arguments. After
     * onActivityCreated has cleared the arguments bundle, this finds nothing to do.
     */
    @Override
    public final void update() {
        Bundle extras = getArguments();
        if (extras != null) {
            boolean modeEnable = extras.getBoolean("android.intent.extra.EXTRA_MODE", false);
            if (modeEnable && 
                    getActivity() != null) {
                int modeType = extras.getInt("android.intent.extra.EXTRA_TYPE", 0);
                launchModeFromExtra(modeType);
            }
        }
    }
    
    /**
     * Stops both periodic refreshes, unregisters the receiver and clears the shared listener,
     * undoing what onResume set up.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(batteryRunnable);
        handler.removeCallbacks(cpuRunnable);
        try {
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
        }
        ListenerHolder.getInstance().setListener(null);
    }

    /**
     * Dismisses the loading dialog so its window does not outlive the activity, and clears the
     * shared callback so it no longer refers to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();            
            }
        } catch (Exception e) {
            
        }
        CallbackHolder.getInstance().setCallback(null);
    }
    
    
    /**
     * Saves a bitmap of targetView and offers it through a share chooser. It uses a DCIM/battery
     * folder when external storage is ready, and otherwise the app's private data directory.
     */
    public final void shareScreenshot(View targetView, final Context context) {
        String filePath = null;
        if (StorageUtils.isExternalStorageReady()) {
            File localFile = new File(ScreenshotUtils.getStoragePath() + "/DCIM");
            // Folder creation failures are ignored. The later exists check on the saved file
            // decides what gets shared.
            if (!localFile.exists()) {
                try {
                    localFile.mkdir();
                } catch (Exception localException) {
                }
            }
            File subfile = new File(localFile + "/battery");
            if (!subfile.exists()) {
                try {
                    subfile.mkdir();
                } catch (Exception e) {
                }
            }
            filePath = subfile.getPath() + "/screenshot_opgscreen.png";
            ScreenshotUtils.saveBitmap(ScreenshotUtils.captureView(targetView),
                    filePath);
        } else {
            filePath = "/data/data/" + context.getPackageName() + "/screenshot.png";
            ScreenshotUtils.saveBitmap(ScreenshotUtils.captureView(targetView),
                    filePath);
        }
        File file = new File(filePath);

        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND); 
        // If the screenshot file exists, an image with subject, text and SMS body is shared.
        // Otherwise only the text is shared.
        if (file.exists()) {
            mailIntent.setType("image/*");
            mailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    context.getString(R.string.share));
            mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            mailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_info));
            mailIntent.putExtra("sms_body", getString(R.string.share_info));
        } else {
            mailIntent.setType("text/*");
            mailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_info));
            mailIntent.putExtra("sms_body", getString(R.string.share_info));
        }

        try {
            context.startActivity(Intent.createChooser(mailIntent,
                    context.getString(R.string.share)));
        } catch (Exception e) {
            // If no chooser can be started, message code 5 is handed to the helper with the
            // fragment's handler.
            BatteryPhoneShareHelper.sendMessage(handler, 5);
        }
    }
    
    /**
     * Maps mode ids 1 to 6 to their layouts and runs the same path as a tap, including the root
     * checks. Any other id does nothing.
     */
    private void launchModeFromExtra(int modeId) {
        if (modeId == 6) {
            applyModeLayout(R.id.customModeLayout);
        } else if (modeId == 4) {
            applyModeLayout(R.id.dailymodeLayout);
        } else if (modeId == 3) {
            applyModeLayout(R.id.gamemodeLayout);
        } else if (modeId == 2) {
            applyModeLayout(R.id.powersaveModeLayout);
        } else if (modeId == 5) {
            applyModeLayout(R.id.standbyModeLayout);
        } else if (modeId == 1) {
            applyModeLayout(R.id.aimodeLayout);
        }
    }

    /**
     * Uses the same id-to-layout mapping as launchModeFromExtra but calls switchToMode directly,
     * which skips the root and root-manager checks.
     */
    @Override
    public final void onProgress2(int type) {
        if (type == 6) {
            switchToMode(R.id.customModeLayout);
        } else if (type == 4) {
            switchToMode(R.id.dailymodeLayout);
        } else if (type == 3) {
            switchToMode(R.id.gamemodeLayout);
        } else if (type == 2) {
            switchToMode(R.id.powersaveModeLayout);
        } else if (type == 5) {
            switchToMode(R.id.standbyModeLayout);
        } else if (type == 1) {
            switchToMode(R.id.aimodeLayout);
        }
    }

    /**
     * Assumes the host is a BatteryManagerActivity, which shows the upgrade screen.
     */
    @Override
    public final void onUpgrade() {
        BatteryManagerActivity managerActivity = (BatteryManagerActivity) getActivity();
        UpgradeFragment fragment = new UpgradeFragment();
        managerActivity.showFragment(fragment);
    }

    @Override
    public final void onContinue() {
        onSkip();
    }
    /**
     * Plays the swipe-out animation on the cover image if it exists. It then sets the static icon
     * flags so the icon is no longer forced and is marked hidden.
     */
    @Override
    public final void onSkip() {
        if (getActivity() != null) {
            ImageView coverView = (ImageView) getActivity().findViewById(R.id.swipeImage);
            if (coverView != null) {
                coverView.setImageResource(R.drawable.ic_swipe_right);
                Animation swipeAnim = AnimationUtils.loadAnimation(getActivity().getBaseContext(), 
                        R.anim.swipe_right_out);
                coverView.startAnimation(swipeAnim);
            }
            BatteryConstants.iconForced = false;
            BatteryConstants.iconHidden = true;
        }
    }
    /**
     * Draws attention to the aimode layout with a shake and removes the cover image from view.
     */
    @Override
    public final void onClose() {
        if (getActivity() != null) {
            View aimode = getActivity().findViewById(R.id.aimodeLayout);
            if (aimode != null) {
                Animation shake = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.shake);
                aimode.startAnimation(shake);
            }
            ImageView coverView = (ImageView) getActivity().findViewById(R.id.swipeImage);
            if (coverView != null) {
                coverView.setImageDrawable(null);
                coverView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the promotion dialog with this fragment as the upgrade listener, so choosing upgrade
     * reaches onUpgrade.
     */
    @Override
    public final void onFinished() {
        PromotionDialog dialog = new PromotionDialog(getActivity());
        dialog.setUpgradeListener(this);
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }
    @Override
    public void onProgress(int level) {
        OutputStreamWriter out = new OutputStreamWriter(System.out);
        try {
            out.close();
        } catch (IOException e) {

        }
        // Levels 2 to 5 switch directly when the saved id for that slot equals the level, and
        // otherwise open ModeActivity for it. For example, level 3 with saved id 3 switches to
        // game mode. Level 1 and unknown levels are ignored.
        if (getActivity() != null && !getActivity().isFinishing()) {        
            if (level == 2) {
                int modeId = ModePrefs.getSavedModeId(prefs, 2);
                if (modeId == 2) {
                    switchToMode(R.id.powersaveModeLayout);
                } else {
                    openModeActivity(2);
                }
            } else if (level == 3) {
                int modeId = ModePrefs.getSavedModeId(prefs, 3);
                if (modeId == 3) {
                    switchToMode(R.id.gamemodeLayout);
                } else {
                    openModeActivity(3);
                }
            } else if (level == 5) {
                int modeId = ModePrefs.getSavedModeId(prefs, 5);
                if (modeId == 5) {
                    switchToMode(R.id.standbyModeLayout);
                } else {
                    openModeActivity(5);
                }
            } else if (level == 4) {
                int modeId = ModePrefs.getSavedModeId(prefs, 4);
                if (modeId == 4) {
                    switchToMode(R.id.dailymodeLayout);
                } else {
                    openModeActivity(4);
                }
            } else if (level == 6) {
                // For level 6, an existing custom configuration is applied at once. Otherwise
                // BatteryExec.mode(6) must pass before the custom editor opens, or else the
                // promotion dialog is shown.
                if (ModePrefs.isCustomMode(prefs)) {
                    switchToMode(R.id.customModeLayout);
                } else {
                    boolean ret = BatteryExec.mode(6);
                    if (!ret) {
                        onFinished();
                    } else {                        
                        Intent intent = new Intent(getActivity().getBaseContext(), CustomModeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("android.intent.extra.MODE_TYPE", 6);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onComplete() {
        OutputStreamWriter out = new OutputStreamWriter(System.out);
        try {
            out.close();
        } catch (IOException e) {

        }
        // Shows the promotion dialog only while the activity is alive and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            PromotionDialog dialog = new PromotionDialog(getActivity());
            dialog.setUpgradeListener(this);
            dialog.show();
        }
    }
}
