/*
 * Settings screen that loads boolean preferences into static BatteryConstants flags and the
 * matching toggles, writes them back when a row or toggle is clicked, and sends broadcasts so the
 * notification updates. onActivityCreated must run first, because it finds every view and builds
 * the two wipe dialogs; onResume then refreshes the mode rows, registers the battery receiver and
 * installs this fragment as the control callback, and onPause removes both. The mode rows and the
 * wipe rows share one flow. Clicks check root and charge state, then either open a mode editor or
 * queue shell commands in commandQueue. onChargeStateChanged sends the queued commands one at a
 * time.
 */
package com.elravia.battery.pro.gui.fragment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.LightingColorFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.analytics.Analytics;
import com.common.util.RootChecker;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.TextToggleButton;
import com.elravia.battery.control.ActivityRegistry;
import com.elravia.battery.control.ControlCallback2;
import com.elravia.battery.control.LicenseChecker;
import com.elravia.battery.control.StatusItem;
import com.elravia.battery.control.ItemQueue;
import com.elravia.battery.control.StatusListener;
import com.elravia.battery.control.TweakManager;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.item.ModePrefs;
import com.elravia.battery.pro.BatteryConstants;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.BatteryManagerActivity;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.CustomModeActivity;
import com.elravia.battery.pro.gui.ModeActivity;
import com.elravia.battery.pro.gui.dialog.BeepPopupDialog;
import com.elravia.battery.pro.gui.dialog.FloatationAnimationDialog;
import com.elravia.battery.pro.gui.dialog.FloatationContentDialog;
import com.elravia.battery.pro.gui.dialog.FloatationWindowDialog;
import com.elravia.battery.pro.gui.dialog.NotificationStyleDialog;
import com.elravia.battery.pro.gui.dialog.PromotionDialog;
import com.elravia.battery.pro.gui.dialog.SuperAppDialog;
import com.elravia.battery.pro.gui.dialog.UpgradeListener;

import java.io.File;
import java.util.List;

public class SettingsFragment extends Fragment implements OnClickListener,
		StatusListener, ControlCallback2, UpgradeListener {
	/**
	 * Tag for the Log.e calls in onPause and onResume when registering or unregistering the
	 * receiver throws.
	 */
	private final String logTag = "AdvancedActivity";
	/**
	 * Filled only by the btnWipeOK branch of onClick. The first item is sent at once, each later
	 * item is sent by one onChargeStateChanged(true), and onChargeStateChanged(false) drops
	 * whatever is left.
	 */
	private ItemQueue commandQueue = new ItemQueue();
	/**
	 * Divisor that turns the last reported level into a percentage; with 100, a level of 87 gives
	 * 87 * 100 / 100 = 87, using integer division.
	 */
	static int MAX_BATTERY_LEVEL = 100;

    private TextView aiModeText;
    private TextView powersaveModeText;
    private TextView gameModeText;
    private TextView dailyModeText;
    private TextView standbyModeText;
    private TextView customModeText;

    private TextToggleButton bootToggle;
    private TextToggleButton immersiveModeToggle;
    private TextToggleButton fTempToggle;
    private TextToggleButton defenseToggle;
    private TextToggleButton listModeToggle;
    private TextToggleButton notificationToggle;
    private TextToggleButton onepercentToggle;

    /**
     * wipeDialog asks for confirmation before the wipe commands are queued. wipeInfoDialog shows a
     * single message whose text is set in wipeInfoText just before each show.
     */
    private Dialog wipeDialog;
    private Dialog wipeInfoDialog;
    private TextView wipeInfoText;
    TextView batteryStatusText;
    /**
     * Its existence decides, while charging, between the confirm or wait path and the unplug
     * message in the wipe row handler.
     */
    private File batteryFile;

    /**
     * Opens the system battery settings screen in a new task; built once in onActivityCreated.
     */
    private Intent settingsIntent;
    private SharedPreferences prefs;
    private Editor prefsEditor;
    /**
     * Built in onActivityCreated and used by each registerReceiver call in onResume.
     */
    private IntentFilter intentFilter;

	/**
	 * The view is inflated without attaching it to the container. Every lookup goes through
	 * getActivity().findViewById, which finds these views only once the fragment's view is in the
	 * activity, so the lookups happen in onActivityCreated and later, not here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settingslayout, null);
		return view;
	}

	/**
	 * Only results for request codes 1003 and 66539 repaint the mode icons, and only while the
	 * activity is alive; every result still reaches super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(getActivity() != null && !getActivity().isFinishing() && (requestCode == 1003 || requestCode == 66539)){
			refreshModeImages();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Repaints the six mode icons. Called once during setup and again after the matching activity
	 * results, so a changed chart color shows without rebuilding the screen. An icon id missing
	 * from the layout is skipped.
	 */
	private void refreshModeImages(){
		int[] images = {
				R.id.aimodeImage,
				R.id.powermodeImage,
				R.id.gamemodeImage,
				R.id.dailymodeImage,
				R.id.standbymodeImage,
				R.id.custommodeImage,
		};
		for(int i=0; i<images.length; i++){
			ImageView imageView = (ImageView) getActivity().findViewById(images[i]);
			if(imageView != null){
				// Multiplying by 0xff000000 zeroes the RGB channels, and the added chart color
				// becomes the icon's RGB, so each icon is drawn in the current chart color while
				// keeping its alpha. BatteryConstants.displayMode must be a valid index into
				// chartColors.
				imageView.setColorFilter(new LightingColorFilter(0xff000000, BatteryConstants.chartColors[BatteryConstants.displayMode]));
			}
		}
	}
	
	/**
	 * Does all one-time setup: reads preferences into the static flags, finds and checks the
	 * toggles, wires click listeners, builds the dialogs and decides whether the one-percent
	 * option is enabled. Its early return means the last two lines run only when the proc value
	 * could not be used.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings);
        TweakManager.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        // Holds the battery-changed action plus a custom wipe action; batteryReceiver gets both
        // once onResume registers it.
        intentFilter = new IntentFilter();
    	intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    	intentFilter.addAction("android.intent.action.WIPE_BATTERY");
    	refreshModeImages();
        getActivity().findViewById(R.id.tipsRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.ringPromptsRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.floatationAnimationRelativeLayout).setOnClickListener(this);
    	// Each BatteryConstants flag mirrors one preference key. The apply methods write the same keys
    	// back, so keys and defaults must stay matched in both places.
    	BatteryConstants.soundEnabled = prefs.getBoolean(BatteryConstants.showNotificationKey, true);
        // The boot toggle state lives in fullAlertSent under key RunBoot, default off;
        // applyBootMode writes the same key.
        BatteryConstants.fullAlertSent = prefs.getBoolean("RunBoot", false);
        BatteryConstants.freeMemoryAlertSent = prefs.getBoolean(BatteryConstants.freeMemoryKey, false);
        BatteryConstants.tempAlertSent = prefs.getBoolean(BatteryConstants.fahrenheitTempKey, false);
        BatteryConstants.defenseTipShown = prefs.getBoolean(BatteryConstants.defenseTipsKey, true);
        BatteryConstants.lowAlertSent = prefs.getBoolean(BatteryConstants.onePercentKey, false);
        // Key Cloud, default true; no control in this fragment writes it back.
        BatteryConstants.showTempOnIcon = prefs.getBoolean("Cloud", true);
        
        BatteryConstants.showImportantInfo = prefs.getBoolean("CloudDefence", true);
        // The list-mode toggle state lives in animateEnabled under key ListMode; applyListMode
        // writes it back.
        BatteryConstants.animateEnabled = prefs.getBoolean("ListMode", true);
        // Default for isImmersiveMode is on for KitKat and later and off below; the row is also
        // hidden below KitKat, so there the flag can only hold a value saved earlier.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        	BatteryConstants.chargeAlertSent = prefs.getBoolean("isImmersiveMode", true);
        }else{
        	BatteryConstants.chargeAlertSent = prefs.getBoolean("isImmersiveMode", false);
        }
        bootToggle = (TextToggleButton) getActivity().findViewById(R.id.bootToggleButton);
        onepercentToggle = (TextToggleButton) getActivity().findViewById(R.id.onepercentToggleButton);
        immersiveModeToggle = (TextToggleButton) getActivity().findViewById(R.id.immersiveModeToggleButton);
        // Each toggle is set from its flag only after the flag has been read above; moving these
        // lines before the reads would show stale or default values.
        immersiveModeToggle.setChecked(BatteryConstants.chargeAlertSent);
        immersiveModeToggle.setOnClickListener(this);
        defenseToggle = (TextToggleButton) getActivity().findViewById(R.id.defenseToggleButton);
        defenseToggle.setOnClickListener(this);
        defenseToggle.setChecked(BatteryConstants.defenseTipShown);

        listModeToggle = (TextToggleButton) getActivity().findViewById(R.id.listModeToggleButton);
        listModeToggle.setOnClickListener(this);
        listModeToggle.setChecked(BatteryConstants.animateEnabled);

        fTempToggle = (TextToggleButton) getActivity().findViewById(R.id.fTempToggleButton);
        fTempToggle.setOnClickListener(this);
        fTempToggle.setChecked(BatteryConstants.tempAlertSent);
        onepercentToggle.setOnClickListener(this);
        bootToggle.setOnClickListener(this);
        aiModeText = (TextView)getActivity().findViewById(R.id.aiModeText);
        powersaveModeText = (TextView)getActivity().findViewById(R.id.powersaveModeText);
        gameModeText = (TextView)getActivity().findViewById(R.id.gameModeText);
        standbyModeText = (TextView)getActivity().findViewById(R.id.standbyModeText);
        customModeText = (TextView)getActivity().findViewById(R.id.customModeText);
        dailyModeText = (TextView)getActivity().findViewById(R.id.dailyModeText);

        getActivity().findViewById(R.id.immersiveModeRelativeLayout).setOnClickListener(this);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
        	getActivity().findViewById(R.id.immersiveModeRelativeLayout).setVisibility(View.GONE);
        }
        getActivity().findViewById(R.id.fTempRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.notificationRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.floatingWindowRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.listModeRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.defenseRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.onepercentLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.contentWindowRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.aiModeRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.powersaveModeRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.gameModeRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.dailyModeRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.standbyModeRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.bootRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.customModeRelativeLayout).setOnClickListener(this);
        getActivity().findViewById(R.id.notificationTypeRelativeLayout).setOnClickListener(this);
        // Checked from lowAlertSent, which is read from onePercentKey; its enabled state is
        // decided at the end of this method.
        onepercentToggle.setChecked(BatteryConstants.lowAlertSent);
        batteryStatusText = (TextView)getActivity().findViewById(R.id.batterystatus);
        getActivity().findViewById(R.id.wipeBatteryRelativeLayout).setOnClickListener(this);
        // Both dialogs are created once per onActivityCreated and reused; their widths are set
        // after setContentView so they span the screen width.
        wipeDialog = new Dialog(getActivity(), R.style.DimDialog);
        wipeInfoDialog = new Dialog(getActivity(), R.style.DimDialog);
        wipeDialog.setContentView(R.layout.wipedialoglayout);
        wipeInfoDialog.setContentView(R.layout.wipeinfochargedialoglayout);
        wipeDialog.findViewById(R.id.btnWipeOK).setOnClickListener(this);
        wipeDialog.findViewById(R.id.btnWipeCancel).setOnClickListener(this);
        wipeInfoDialog.findViewById(R.id.btnWipeChargeOK).setOnClickListener(this);
        // Found through the decor view of wipeInfoDialog; every caller of showWipeInfoDialog sets
        // its text first.
        wipeInfoText = (TextView)wipeInfoDialog.getWindow().getDecorView().findViewById(R.id.wipeInfo);
        wipeDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wipeInfoDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        notificationToggle = (TextToggleButton) getActivity().findViewById(R.id.notificationToggleButton);
        notificationToggle.setOnClickListener(this);
        notificationToggle.setChecked(BatteryConstants.soundEnabled);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context as well.
        settingsIntent = new Intent(Intent.ACTION_MAIN);    
        settingsIntent.setClassName("com.android.settings", "com.android.settings.BatterySettings");
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Path comes from TweakManager's third command.
        batteryFile = new File(TweakManager.getInstance().getThirdCommand());
        // One-element out array; readProcFile fills value[0].
        long[] value=new long[1];
        // The one-percent option is only offered when the proc value can be read and is at most 115
        if(new File(BatteryConstants.chargeCounterPath1).exists()){
	        try {
				BatteryExec.readProcFile(BatteryConstants.chargeCounterPath1,BatteryConstants.floatingWindowFlags, null, value, null);
				// For example a read value of 100 enables the row and toggle, while 120 disables
				// both.
				if(value[0] <=115l){
		        	getActivity().findViewById(R.id.otherLayout).setEnabled(true);
		        	onepercentToggle.setEnabled(true);
		        }else{
		        	getActivity().findViewById(R.id.otherLayout).setEnabled(false);
		        	onepercentToggle.setEnabled(false);
		        }
		        // Skips the fallback below, so the disabling there runs only if the file is
		        // missing or the read threw.
		        return;
			} catch (Exception e) {
			}
        }
   	 	// Reached when the proc file is missing or reading it threw.
   	 	getActivity().findViewById(R.id.otherLayout).setEnabled(false);
     	onepercentToggle.setEnabled(false);
    }

    /**
     * Undoes onResume: clears the control callback first, then unregisters the receiver.
     * unregisterReceiver throws if the receiver is not registered, which happens if registration
     * failed in onResume, so that is logged rather than allowed to crash.
     */
    @Override
    public void onPause() {
        super.onPause();
        BatteryApplication.app.getControlManager().setCallback((ControlCallback2)null);
        try{
        	getActivity().unregisterReceiver(batteryReceiver);
        }catch(Exception e){
        	Log.e(logTag, "Exception", e);
        }
    }
    
    /**
     * Index i holds the triangle for mode id i + 1, so the order must match the ids 1 to 6 used by
     * the mode rows and the ModeId preference.
     */
    private int[] triangleIds = {
    		R.id.aitriangle,
    		R.id.powersavetriangle,
    		R.id.gametriangle,
    		R.id.dailytriangle,
    		R.id.standbytriangle,
    		R.id.customtriangle
    		};
    
    /**
     * Runs on every return to the screen. It sets the license listener, marks each mode row
     * configured or not, rebuilds the running-service map, highlights the active mode, re-syncs
     * the boot toggle and registers the receiver.
     */
    @Override
	public void onResume()
	{
		super.onResume();
		LicenseChecker.listener = this;
		// A mode counts as configured when ModePrefs returns the same id that was asked for;
		// dailyModeID == 4, for example, marks the daily row configured.
		int aiModeID = ModePrefs.getSavedModeId(prefs, 1);
    	int powersaveModeID = ModePrefs.getSavedModeId(prefs, 2);
    	int gameModeID = ModePrefs.getSavedModeId(prefs, 3);
    	int dailyModeID = ModePrefs.getSavedModeId(prefs, 4);
    	// The custom mode uses its own boolean check instead of an id comparison.
    	boolean customModeSet = ModePrefs.isCustomMode(prefs);
    	int standyModeID = ModePrefs.getSavedModeId(prefs, 5);

        if(aiModeID == 1) {
            aiModeText.setText(R.string.configured);
        } else {
            aiModeText.setText(R.string.unconfigured);
        }

        if(customModeSet) {
        	customModeText.setText(R.string.configured);
        }else{
        	customModeText.setText(R.string.unconfigured);
        }

        if(dailyModeID == 4) {
            dailyModeText.setText(R.string.configured);
        } else {
            dailyModeText.setText(R.string.unconfigured);
        }

        if(gameModeID == 3) {
            gameModeText.setText(R.string.configured);
        } else {
            gameModeText.setText(R.string.unconfigured);
        }

        if(standyModeID == 5) {
        	standbyModeText.setText(R.string.configured);
        } else {
            standbyModeText.setText(R.string.unconfigured);
        }
    	
        if(powersaveModeID == 2) {
        	powersaveModeText.setText(R.string.configured);
        } else {
        	powersaveModeText.setText(R.string.unconfigured);
        }
		// The shared map is rebuilt from scratch each resume, so processes that stopped since the
		// last visit drop out.
		BatteryApplication.mServiceMap.clear();
    	ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    	// At most 999 entries are returned; a null list is treated as zero services.
    	List<RunningServiceInfo> services = am.getRunningServices(999);
    	int count = services != null ? services.size(): 0;
        for (int i = 0; i < count; i++) {
            RunningServiceInfo runningServiceInfo = services.get(i);
            // Only services that were started or have a client label count, and services in
            // persistent processes are skipped. Key and value are both the process name, so
            // several services in one process give one entry.
            if (runningServiceInfo.started || runningServiceInfo.clientLabel != 0) {
                if ((runningServiceInfo.flags&RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0) {
                    continue;
                }
                if(!BatteryApplication.mServiceMap.containsKey(runningServiceInfo.process)){
                    BatteryApplication.mServiceMap.put(runningServiceInfo.process, runningServiceInfo.process);
                }
            }
        }
    	// ModeId defaults to 1. For example, ModeId 3 turns only gametriangle green; a value
    	// outside 1 to 6 leaves all six plain.
    	int modeid = prefs.getInt("ModeId", 1);
    	for(int i=0; i<triangleIds.length; i++){
	    	ImageView imageView = (ImageView)getActivity().findViewById(triangleIds[i]);
	    	if( i == (modeid-1) ){
	    		imageView.setImageResource(R.drawable.triangle_green);
	    	}else{
	    		imageView.setImageResource(R.drawable.triangle);
	    	}
    	}
        // Re-synced on every resume because fullAlertSent is static and may have changed while the
        // screen was away.
        bootToggle.setChecked(BatteryConstants.fullAlertSent);
        try{
        	// Paired with the unregister in onPause; a failure is logged and leaves the receiver
        	// unregistered.
        	getActivity().registerReceiver(batteryReceiver, intentFilter);
        }catch(Exception e){
        	Log.e(logTag, "Exception", e);
        }
       
       // This also installs this fragment as the control callback, so charge-state events start
       // arriving only after the receiver is registered.
       updateWipeVisibility();
	}
    
    /**
     * The wipe section is visible only when the control manager reports optimized. If
     * BatteryApplication.app is null the method returns before setting the callback, so no
     * charge-state or calibration events reach this fragment.
     */
    final void updateWipeVisibility(){
    	if(BatteryApplication.app == null ) return;
        if (!BatteryApplication.app.getControlManager().isOptimized()) {
            getActivity().findViewById(R.id.wipeLinearLayout).setVisibility(View.GONE);
        }else{
        	 getActivity().findViewById(R.id.wipeLinearLayout).setVisibility(View.VISIBLE);
        }
        BatteryApplication.app.getControlManager().setCallback(this);
    }
    
    /**
     * Shows the info dialog only if it exists, is not already showing and the activity is not
     * finishing; callers set wipeInfoText first.
     */
    private void showWipeInfoDialog(){
    	 if(wipeInfoDialog != null  && !wipeInfoDialog.isShowing() && !getActivity().isFinishing()){
     		wipeInfoDialog.show();
         }
    }
    
    /**
     * Written by both wipe handlers. batteryLevel is not reset when the reported level is 0, so it
     * keeps its last value.
     */
    int batteryStatus;
    int batteryLevel = 0;
    
    /**
     * Handles every click in the fragment. The three wipe-dialog buttons are checked first; all
     * other ids go through the switch.
     */
    @Override
	public void onClick(View view) {
    	// Set on every click as well as in onResume.
    	LicenseChecker.listener = this;
    	// Recomputes status and level the same way as the wipe row, so a charge change while the
    	// dialog is open is seen; commands are queued only when charging or full at level 100.
    	if (view.getId() == R.id.btnWipeOK){
    			BatteryExec.getInstance().batteryUpdate();
    			batteryStatus = BatteryExec.getInstance().getLastBatteryStatus();
    		    if (BatteryExec.getInstance().getLastBatteryLevel() != 0) {
    		    	batteryLevel = (BatteryExec.getInstance().getLastBatteryLevel() * 100) / MAX_BATTERY_LEVEL;
    		    }
    		    // With this flag set, a non-negative value from
    		    // BatteryUtils.readBatteryTemperature replaces the level, capped at 100; for
    		    // example 105 becomes 100, and a negative value keeps the computed percentage.
    		    if(BatteryConstants.lowAlertSent){
    		    	int temp = BatteryUtils.readBatteryTemperature();
    	    		if(temp>=0){
    	    			batteryLevel = temp>100 ? 100 : temp;
	    	    	}
    		    }
    		    if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || batteryStatus == BatteryManager.BATTERY_STATUS_FULL ) {
    		    	if (batteryLevel == 100) {
    		    		// Commands are queued; the first is sent now, the rest from onChargeStateChanged
    		    		if(!BatteryApplication.app.getControlManager().isOptimized()){
    	        			// When not optimized, a su item goes ahead of the first command, so
    	        			// the queue holds two items and the second waits for
    	        			// onChargeStateChanged(true); otherwise only the first command is
    	        			// queued.
    	        			StatusItem suItem = new StatusItem(1, "su");
    	        			commandQueue.add(suItem);
    	        			StatusItem item = new StatusItem(8, TweakManager.getInstance().getFirstCommand());
    	    		        commandQueue.add(item);
    		        	}else{
    		        		StatusItem wipeItem = new StatusItem(8, TweakManager.getInstance().getFirstCommand());
    		        		commandQueue.add(wipeItem);
    		        	}
    		        	if(!commandQueue.isEmpty())
    			        {
    			        	StatusItem tempItem = commandQueue.poll();
    			        	// The command is sent as its label followed by a carriage return.
    			        	BatteryApplication.app.getControlManager().sendCommand(tempItem.getLabel()+'\r');
    			        }
    		        	// wipeDialog is dismissed only on this path. On the other two paths the
    		        	// info dialog is closed if showing and the confirm dialog stays open.
    		        	wipeDialog.dismiss();
    	        	}else{
    	        		if(wipeInfoDialog != null  && wipeInfoDialog.isShowing() && !getActivity().isFinishing()){
    	        			wipeInfoDialog.dismiss();
    	                }
    	        	}
    		    }else{
            		if(wipeInfoDialog != null && wipeInfoDialog.isShowing() && !getActivity().isFinishing()){
            			wipeInfoDialog.dismiss();
                    }
            	}
        }else if(view.getId() == R.id.btnWipeCancel){
        	if(wipeDialog != null  && wipeDialog.isShowing() && !getActivity().isFinishing()){
	        	wipeDialog.dismiss();
            }
        }else if(view.getId() == R.id.btnWipeChargeOK){
        	if(wipeInfoDialog != null  && wipeInfoDialog.isShowing() && !getActivity().isFinishing()){
        		wipeInfoDialog.dismiss();
            }
        }else{
			// Row handlers flip their toggle themselves before applying it. Toggle-button handlers
			// apply whatever isChecked reports after the button's own click.
			switch (view.getId()) {
				case R.id.listModeToggleButton:
					applyListMode();
					break;
				// Each mode row runs the same two checks: no root shows a toast, and hasRootLevel
				// shows SuperAppDialog. This row then opens ModeActivity for type 1 directly,
				// while the other rows call BatteryExec.setMode with ids 2 to 6.
				case R.id.aiModeRelativeLayout:
				{
					if(!RootChecker.isRooted()){
						CustomizeToast.makeText(getActivity().getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
						return;
					}
					if(hasRootLevel()){
						showRootRequiredDialog();
						return;
					}
					Intent intent = new Intent(getActivity().getBaseContext(), ModeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("android.intent.extra.MODE_TYPE", 1);
					intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true);
					getActivity().startActivity(intent);
				}
					break;
				case R.id.powersaveModeRelativeLayout:
				{
					if(!RootChecker.isRooted()){
						CustomizeToast.makeText(getActivity().getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
						return;
					}
					if(hasRootLevel()){
						showRootRequiredDialog();
						return;
					}
					BatteryExec.setMode(2);
				}
					break;
				case R.id.gameModeRelativeLayout:
				{
					if(!RootChecker.isRooted()){
						CustomizeToast.makeText(getActivity().getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
						return;
					}
					if(hasRootLevel()){
						showRootRequiredDialog();
						return;
					}
					BatteryExec.setMode(3);
				}
					break;
				case R.id.dailyModeRelativeLayout:
				{
					if(!RootChecker.isRooted()){
						CustomizeToast.makeText(getActivity().getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
						return;
					}
					if(hasRootLevel()){
						showRootRequiredDialog();
						return;
					}
					BatteryExec.setMode(4);
				}
					break;
				case R.id.standbyModeRelativeLayout:
				{
					if(!RootChecker.isRooted()){
						CustomizeToast.makeText(getActivity().getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
						return;
					}
					if(hasRootLevel()){
						showRootRequiredDialog();
						return;
					}
					BatteryExec.setMode(5);
				}
					break;
				case R.id.customModeRelativeLayout:
				{
					if(!RootChecker.isRooted()){
						CustomizeToast.makeText(getActivity().getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
						return;
					}
					if(hasRootLevel()){
						showRootRequiredDialog();
						return;
					}
					BatteryExec.setMode(6);
				}
					break;
				case R.id.bootRelativeLayout:
					// Flips the toggle and then saves through applyBootMode, the same path the
					// toggle button uses.
					bootToggle.setChecked(!bootToggle.isChecked()?true:false);
					applyBootMode();
					break;
				case R.id.bootToggleButton:
					applyBootMode();
					break;
				case R.id.listModeRelativeLayout:
					listModeToggle.setChecked(!listModeToggle.isChecked()?true:false);
					applyListMode();
					break;
				case R.id.immersiveModeRelativeLayout:
					immersiveModeToggle.setChecked(!immersiveModeToggle.isChecked()?true:false);
					applyImmersiveMode();
					break;
				case R.id.immersiveModeToggleButton:
					applyImmersiveMode();
					break;
				case R.id.notificationRelativeLayout:
					notificationToggle.setChecked(!notificationToggle.isChecked());
					applyNotificationMode();
					break;
				case R.id.notificationToggleButton:
					applyNotificationMode();
					break;
				// A new dialog is built on each click, so isShowing is false here and only the
				// finishing check can block it.
				case R.id.notificationTypeRelativeLayout:
				{
					NotificationStyleDialog dialog = new NotificationStyleDialog(getActivity());
					if(!dialog.isShowing() && !getActivity().isFinishing()){
						dialog.show();
					}
				}
					break;
				case R.id.ringPromptsRelativeLayout:
				{
					BeepPopupDialog popupDialog = new BeepPopupDialog(getActivity());
					if(!popupDialog.isShowing() && !getActivity().isFinishing()){
						popupDialog.show();
					}
				}
					break;
				case R.id.defenseRelativeLayout:
					defenseToggle.setChecked(!defenseToggle.isChecked()?true:false);
					applyDefenseMode();
					break;
				case R.id.defenseToggleButton:
					applyDefenseMode();
					break;
				case R.id.tipsRelativeLayout:
					// The cast requires the host activity to be a BatteryManagerActivity.
					if(getActivity() != null && !getActivity().isFinishing()){
						((BatteryManagerActivity) getActivity()).showFragment(new SaveInfoFragment());
					}
	                break;
				// If the probe below throws, the dialog is not shown and a not-supported toast
				// appears instead.
				case R.id.floatingWindowRelativeLayout:
                    try {
                        // Throws on devices where running tasks cannot be queried
                        ((ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(2);
                        FloatationWindowDialog dialog = new FloatationWindowDialog(getActivity());
                        if(!dialog.isShowing() && !getActivity().isFinishing()){
                            dialog.show();
                        }
                    } catch (Exception e) {
                        Log.e("e", "e", e);
                        CustomizeToast.makeText(getActivity().getBaseContext(), R.string.your_phone_does_not_support_this_setting, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
                    }
				    break;
				case R.id.contentWindowRelativeLayout:
				{
					FloatationContentDialog dialog = new FloatationContentDialog(getActivity());
					if(!dialog.isShowing() && !getActivity().isFinishing()){
						dialog.show();
					}
				}
					break;
				case R.id.floatationAnimationRelativeLayout:
				{
					FloatationAnimationDialog dialog = new FloatationAnimationDialog(getActivity());
					if(!dialog.isShowing() && !getActivity().isFinishing()){
						dialog.show();
					}
				}
					break;
				// Chooses a message or the confirm dialog. Not charging gives the plug-in message.
				// Charging with batteryFile present gives the confirm dialog at level 100 and the
				// wait message below it. Charging without the file gives the unplug message. For
				// example, charging at 97 with the file present shows the wait message.
				case R.id.wipeBatteryRelativeLayout:
					BatteryExec.getInstance().batteryUpdate();
					batteryStatus = BatteryExec.getInstance().getLastBatteryStatus();
				    if (BatteryExec.getInstance().getLastBatteryLevel() != 0) {
				    	batteryLevel = (BatteryExec.getInstance().getLastBatteryLevel() * 100) / MAX_BATTERY_LEVEL;
				    }
				    if(BatteryConstants.lowAlertSent){
				    	int temp = BatteryUtils.readBatteryTemperature();
			    		if(temp>=0){
			    			batteryLevel = temp>100 ? 100 : temp;
		    	    	}
				    }
				    if (batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING && batteryStatus != BatteryManager.BATTERY_STATUS_FULL ) {
				    	wipeInfoText.setText(R.string.plugin_your_phone_to_the_charger);
				    	showWipeInfoDialog();
				    }else{
				    	if(batteryFile.exists()){
				    			if (batteryLevel == 100) {			    				
				        			if(wipeDialog != null && !wipeDialog.isShowing() && !getActivity().isFinishing()){
				        				wipeDialog.show();
				                    }
				            	
				        		} else {
				        			wipeInfoText.setText(R.string.wait_till_100_shown);
				        			showWipeInfoDialog();
				        		}
				    	}else{
				    		wipeInfoText.setText(R.string.please_unplug_your_phone);
				    		showWipeInfoDialog();
				    	}
				    }
					break;
				// Acts only when onActivityCreated enabled the toggle. It flips the toggle, saves
				// it to onePercentKey and broadcasts UPDATE_NOTIFICATION; otherwise it shows a
				// not-supported toast.
				case R.id.onepercentLayout:	
					if(onepercentToggle.isEnabled()){
							    onepercentToggle.setChecked(!onepercentToggle.isChecked()?true:false);
							    BatteryConstants.lowAlertSent = onepercentToggle.isChecked();
							  	Editor editor = prefs.edit();
					    		editor.putBoolean(BatteryConstants.onePercentKey, BatteryConstants.lowAlertSent);
					    		editor.commit();
					    		Intent intent = new Intent("android.intent.action.UPDATE_NOTIFICATION");
					    		getActivity().sendBroadcast(intent);
					}else{
						CustomizeToast.makeText(getActivity().getBaseContext(), R.string.your_phone_does_not_support, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
					}
					break;
				// Same save and broadcast as the row, but without the flip or the enabled check.
				case R.id.onepercentToggleButton:
					BatteryConstants.lowAlertSent = onepercentToggle.isChecked();
					Editor editor = prefs.edit();
		    		editor.putBoolean(BatteryConstants.onePercentKey, BatteryConstants.lowAlertSent);
		    		editor.commit();
		    		Intent intent = new Intent("android.intent.action.UPDATE_NOTIFICATION");
		    		getActivity().sendBroadcast(intent);
					break;
				case R.id.fTempRelativeLayout:
					fTempToggle.setChecked(!fTempToggle.isChecked()?true:false);
            		applyFTempMode();
            		break;
 				case R.id.fTempToggleButton:
 					applyFTempMode();
 					break;
				default:
					break;
			}
		}
	}
	 
	 /**
	  * Saves the flag and then restarts BatteryManagerActivity, since the new mode takes effect
	  * only on a fresh activity. The early null return avoids using a detached fragment.
	  */
	 private void applyImmersiveMode(){
		 if(getActivity() == null) return;
		 BatteryConstants.chargeAlertSent = immersiveModeToggle.isChecked();
	    	Editor editor = prefs.edit();
    		editor.putBoolean("isImmersiveMode", BatteryConstants.chargeAlertSent);
    		editor.commit();
    		getActivity().finish();
    		startActivity(new Intent(getActivity(),BatteryManagerActivity.class));
    		CustomizeToast.makeText(getActivity(), R.string.succeed, Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon).show();
	 }
	 
	 /**
	  * After saving, it tells the registered list-mode listener, if any, and opens the secondary
	  * sliding menu when the application instance exists.
	  */
	 private void applyListMode(){
		 BatteryConstants.animateEnabled = listModeToggle.isChecked();
		 Editor editor = prefs.edit();
    	 editor.putBoolean("ListMode", BatteryConstants.animateEnabled);
    	 editor.commit();
    	 if(ActivityRegistry.getInstance().getListModeListener() != null)
    		ActivityRegistry.getInstance().getListModeListener().onChanged(BatteryConstants.animateEnabled);
    	 if(BatteryApplication.app != null)
    		BatteryApplication.app.getSlidingMenu().showSecondaryMenu(true);
	 }

	 private void applyDefenseMode(){
		 BatteryConstants.defenseTipShown = defenseToggle.isChecked();
		 Editor editor = prefs.edit();
  		 editor.putBoolean(BatteryConstants.defenseTipsKey, BatteryConstants.defenseTipShown);
  		 editor.commit();
	 }
	 /**
	  * Saves the fahrenheit flag and broadcasts UPDATE_NOTIFICATION_STYLE rather than
	  * UPDATE_NOTIFICATION.
	  */
	 private void applyFTempMode(){
		 BatteryConstants.tempAlertSent = fTempToggle.isChecked();
		 Editor editor = prefs.edit();
  		 editor.putBoolean(BatteryConstants.fahrenheitTempKey, BatteryConstants.tempAlertSent);
  		 editor.commit();
  		 Intent intent1 = new Intent("android.intent.action.UPDATE_NOTIFICATION_STYLE");
 		 getActivity().sendBroadcast(intent1);
	 }
	 /**
	  * Reads the toggle after any flip done by the caller and stores it under RunBoot.
	  */
	 private void applyBootMode(){
		 Editor editor = prefs.edit();
		 BatteryConstants.fullAlertSent = bootToggle.isChecked();
		 editor.putBoolean("RunBoot", BatteryConstants.fullAlertSent);
		 editor.commit();
	 }
	 /**
	  * Keeps its editor in the prefsEditor field. Both branches send the same UPDATE_NOTIFICATION
	  * broadcast, and analytics logs 1 when enabled and 0 when disabled.
	  */
	 private void applyNotificationMode(){
		 BatteryConstants.soundEnabled = notificationToggle.isChecked();
		 prefsEditor = prefs.edit();
		 prefsEditor.putBoolean(BatteryConstants.showNotificationKey, BatteryConstants.soundEnabled);
		 prefsEditor.commit();
		 if (BatteryConstants.soundEnabled == false) {
			Intent myintent1 = new Intent("android.intent.action.UPDATE_NOTIFICATION");
			getActivity().sendBroadcast(myintent1);
		 } else {
			Intent myintent1 = new Intent("android.intent.action.UPDATE_NOTIFICATION");
			getActivity().sendBroadcast(myintent1);
		 }
		 Analytics.getInstance().logEvent("EventBatteryStatusBar", BatteryConstants.soundEnabled?1:0);
	 }
	
	/**
	 * Success means the reported command equals TweakManager's first command, the same command the
	 * wipe flow queues; any other string shows the failure toast.
	 */
	@Override
	public final void onCalibrationResult(String cmd) {
		if (TweakManager.getInstance().getFirstCommand().equals(cmd)) {
			CustomizeToast.makeText(getActivity().getBaseContext(), R.string.calibration_succeeded, Toast.LENGTH_LONG, R.drawable.dialog_ok_icon).show();
		}else{
			CustomizeToast.makeText(getActivity().getBaseContext(), R.string.calibrafion_failed, Toast.LENGTH_LONG, R.drawable.dialog_error_icon).show();
		}
	}

	/**
	 * Only logs the type and content; nothing else reacts to these messages.
	 */
	@Override
	public final void onLogMessage(String type, String content) {
		Log.e("type", "type="+type);
		Log.e("content", "content="+content);
	}
	
	/**
	 * Drives the rest of the queue. For example, a not-optimized wipe queues su and the first
	 * command, the OK click sends su, the next charging event sends the first command, and a
	 * discharging event before that drops it.
	 */
	@Override
	public final void onChargeStateChanged(boolean batteryCharging) {
		if(batteryCharging){
        	if(!commandQueue.isEmpty()){
        			StatusItem tempItem = commandQueue.poll();
        			BatteryApplication.app.getControlManager().sendCommand(tempItem.getLabel()+'\r');
        	}
		}else{
			if(!commandQueue.isEmpty()){
     		  commandQueue.clear();
     		}
		}
	}
	
	/**
	 * True when BatteryUtils counts two or more root managers; mode rows then show SuperAppDialog
	 * instead of continuing.
	 */
	private boolean hasRootLevel(){
		return BatteryUtils.countRootManagers(getActivity().getBaseContext()) >= 2;
	}

	/**
	 * Built fresh each time, so only the finishing check can stop it from showing.
	 */
	private void showRootRequiredDialog(){
		SuperAppDialog dialog = new SuperAppDialog(getActivity());
		if(!dialog.isShowing() && !getActivity().isFinishing()){
			dialog.show();
		}
	}
	
	/**
	 * Reached through the upgrade listener that onComplete sets on PromotionDialog; the cast
	 * requires a BatteryManagerActivity host.
	 */
	@Override
	public final void onUpgrade() {
		 ((BatteryManagerActivity) getActivity()).showFragment(new UpgradeFragment());
	}
	
	/**
	 * Type 6 opens CustomModeActivity and any other type opens ModeActivity, both with the same
	 * flags and extras. It returns early when the fragment is detached or the activity is
	 * finishing.
	 */
	@Override
	public void onProgress(int modeType) {
		if(getActivity() == null || getActivity().isFinishing()) return;
		if(modeType != 6){
			Intent intent = new Intent(getActivity().getBaseContext(), ModeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("android.intent.extra.MODE_TYPE", modeType);
			intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true);
			getActivity().startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity().getBaseContext(), CustomModeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("android.intent.extra.MODE_TYPE", modeType);
			intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * Shows PromotionDialog with this fragment as its upgrade listener, which leads to onUpgrade.
	 */
	@Override
	public void onComplete() {
		PromotionDialog promotionDialog = new PromotionDialog(getActivity());
		promotionDialog.setUpgradeListener(this);
		if(!getActivity().isFinishing()){
			promotionDialog.show();
		}
	}
	
	/**
	 * Created with the fragment instance and registered only between onResume and onPause, using
	 * intentFilter.
	 */
	private final BroadcastReceiver batteryReceiver = new BatteryStatusReceiver(this);
}
