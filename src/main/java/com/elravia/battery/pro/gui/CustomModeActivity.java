/*
 * Lets the user set up a custom schedule that switches between two battery modes, either at fixed
 * clock times or after the screen has been locked for a chosen number of minutes. onCreate loads
 * the stored choices from the default SharedPreferences into wheels, spinners and a seek bar.
 * onItemSelected turns back any pick of an unpaid mode, and saveCustomModeSettings checks the
 * choice and commits it. The buttons then either only save, or start or re-mode BatteryService,
 * with this activity registered through CallbackHolder so that the TaskCallback methods can drive
 * the loading dialog. Whether the service is running is read from the shared static
 * BatteryApplication.mServiceMap, which refreshServiceMap rebuilds.
 */
package com.elravia.battery.pro.gui;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.base.ui.NumericWheelAdapter;
import com.elravia.base.ui.WheelView;
import com.elravia.base.ui.widgets.DiscreteSeekBar;
import com.elravia.battery.adapter.SpinnerAdapter;
import com.elravia.battery.adapter.SpinnerItem;
import com.elravia.battery.control.CallbackHolder;
import com.elravia.battery.control.ListenerHolder;
import com.elravia.battery.control.LicenseKeyLocator;
import com.elravia.battery.control.ModeFailureListener;
import com.elravia.battery.control.StateListener;
import com.elravia.battery.control.TaskCallback;
import com.elravia.battery.format.ActivationChecker;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.item.ModePrefs;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.BatteryExec;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.gui.dialog.EngineLoadingDialog;
import com.elravia.battery.pro.service.BatteryService;
import com.common.util.RootChecker;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class CustomModeActivity  extends ActionBarActivity implements  View.OnClickListener, AdapterView.OnItemSelectedListener, DiscreteSeekBar.OnProgressChangeListener, TaskCallback, ModeFailureListener, StateListener, Runnable{
    
    /**
     * Hour wheels run from 0 to 23 and minute wheels from 0 to 59. They are used only for the
     * definite-time type, and saveCustomModeSettings stores their current items.
     */
    private WheelView startHourWheel;
    private WheelView startMinWheel;
    private WheelView endHourWheel;
    private WheelView endMinWheel;
    
    /**
     * customTypeSpinner position 0 means definite time and position 1 means lock screen. The time
     * spinners apply to position 0 and the screen spinners to position 1. In each mode spinner,
     * the selected position plus one is the mode id.
     */
    private Spinner customTypeSpinner;
    private Spinner startTimeSpinner;
    private Spinner endTimeSpinner;
    private Spinner screenStartSpinner;
    private Spinner screenEndSpinner;
    
    /**
     * Progress runs from 0 to 29 and is turned into a lock interval in minutes by
     * computeIntervalMinutes.
     */
    private DiscreteSeekBar  intervalSeekBar;
    private TextView intervalText;
    
    private Button cancelButton;
    private Button turnOnButton;
    private Button turnOffButton;
    private Button saveTurnOnButton;
    
    /**
     * Read from an intent extra. It decides which buttons are shown, and whether Turn On only
     * saves and closes or also applies the mode.
     */
    private boolean saveModeProfile = false;
    /**
     * Mode id taken from the intent, defaulting to 1. It picks the title and image and is the mode
     * that gets applied.
     */
    private int modeType;
    
    private SharedPreferences prefs;
    
    private SpinnerAdapter customTypeAdapter;
    private SpinnerAdapter startTimeAdapter;
    private SpinnerAdapter endTimeAdapter;
    private SpinnerAdapter screenStartAdapter;
    private SpinnerAdapter screenEndAdapter;
    /**
     * Lock interval bounds in minutes. intervalRange below is derived from these two.
     */
    private static int minInterval = 1;
    private static int maxInterval = 30;
    
    private EngineLoadingDialog loadingDialog;
    private ActivityManager activityManager;
    private TextView loadingText;
    /**
     * customModeType is stored 1-based. customTypeIndex is the matching 0-based spinner position
     * and tracks the current selection, so that onItemSelected can ignore a repeat selection.
     */
    private int customModeType = 1;
    private int customTypeIndex = 0;
    /**
     * 0-based spinner positions for the start and switch modes, converted from the 1-based values
     * in preferences.
     */
    private int defaultCustomMode = 0;
    private int switchCustomMode = 0;
    private int lockInterval;
    /**
     * Static initializers run in textual order, so minInterval and maxInterval are already set
     * here and this evaluates to 29. Moving this line above them would leave it at 0.
     */
    private static int intervalRange = (maxInterval - minInterval);
    private String availableGovernors = "";
    
    private ActivationChecker purchaseManager;
	
    

    /**
     * The paid check runs before any button or wheel setup, so an unpaid mode leaves the screen
     * only partly built and just finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.custommodelayout);
			
			// Flushes the standard output stream.
			OutputStreamWriter outputstreamwriter = new OutputStreamWriter(System.out);
            
            try
            {
                outputstreamwriter.flush();
            }
           
            catch(IOException _ex) { }
            
            // Stores this activity in a static field of LicenseKeyLocator so that its TaskCallback
            // methods can be invoked from there.
            LicenseKeyLocator.taskCallback = this;
            
            /**Default Exception Handler**/
            Thread.setDefaultUncaughtExceptionHandler(CrashLogger.getInstance());
            
            
            purchaseManager = new ActivationChecker();
            
            
            // Used only by refreshServiceMap to list running services.
            activityManager = (ActivityManager)getSystemService(android.content.Context.ACTIVITY_SERVICE);
            
            
            // Created up front but shown only during a mode change. The lookup below requires the
            // dialog's layout to contain R.id.loadingText.
            loadingDialog = new EngineLoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingText = (TextView) loadingDialog.findViewById(R.id.loadingText);
            loadingText.setText(R.string.init);
            
            customTypeSpinner = (Spinner) findViewById(R.id.customTypeSpinner);
            startTimeSpinner = (Spinner) findViewById(R.id.startTimeSpinner);
            endTimeSpinner = (Spinner) findViewById(R.id.endTimeSpinner);
            
            screenStartSpinner = (Spinner) findViewById(R.id.screenStartSpinner);
            screenEndSpinner = (Spinner) findViewById(R.id.screenEndSpinner);
            
            intervalText = (TextView) findViewById(R.id.intervalText);
            intervalSeekBar = (DiscreteSeekBar) findViewById(R.id.intervalSeekBar);
            intervalSeekBar.setOnProgressChangeListener(this);
            
            findViewById(R.id.upImageButton).setOnClickListener(this);
            findViewById(R.id.downImageButton).setOnClickListener(this);
            
            // Converts 16 dp to pixels, truncated by the cast. For example, density 1.5 gives 24
            // and density 2.0 gives 32.
            float density = getResources().getDisplayMetrics().density;
            int TEXT_SIZE = (int)(16 * density);
            
            prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // Default is 2 minutes. With minInterval 1 and intervalRange 29, progress is (2 - 1) *
            // 29 / 29 = 1, and computeIntervalMinutes(1) gives 2 back, so the value round-trips.
            lockInterval = prefs.getInt("CustomModeLockInterval", 2);
            intervalSeekBar.setMax(29);
            intervalSeekBar.setProgress((lockInterval - minInterval) * 29 / intervalRange);
            // Preferences hold 1-based values and the spinners use 0-based positions. The default
            // 1 becomes position 0, the first entry.
            customModeType = prefs.getInt("CustomModeType", 1);
            customTypeIndex = customModeType -1;
            defaultCustomMode = prefs.getInt("DefaultCustomMode", 1) - 1;
            switchCustomMode =  prefs.getInt("SwitchCustomMode", 1) - 1;
            
            
            
            // Mode 1 is let through without a paid check; every other id must pass
            // ActivationChecker.isModePaid.
            modeType = getIntent().getIntExtra("android.intent.extra.MODE_TYPE", 1);
            
            if(modeType != 1){
            	if (!ActivationChecker.isModePaid(getBaseContext(), modeType))
                {
        			// The global listener, when set, is told the flow is over. The return then
        			// skips the rest of the setup.
        			if(ListenerHolder.getInstance().getListener() != null){
    					ListenerHolder.getInstance().getListener().onFinished();
    				}
            		finish();
                    return;
                }
            }
            
            saveModeProfile = getIntent().getBooleanExtra("android.intent.extra.SAVE_MODE_PROFILE", false);
            
            ImageView titleImage = (ImageView) findViewById(R.id.titleImage);
            int image = 0;
            // default is grouped with case 1, so any id outside 1 to 6 shows mode 1's image. The
            // title switch below does the same.
            switch(modeType)
            {
                default:
                case 1:
                    image = R.drawable.aimode_n;
                    break;

                case 2:
                    image = R.drawable.powermode_n;
                    break;

                case 3:
                    image = R.drawable.gamemode_n;
                    break;

                case 4:
                    image = R.drawable.dailymode_n;
                    break;

                case 5:
                    image = R.drawable.standbymode_n;
                    break;
                    
                case 6:
                	image = R.drawable.custommode_n;
                	break;
            }
            titleImage.setImageResource(image);
            TextView titleText = (TextView) findViewById(R.id.titleText);
            int title = 0;
            switch(modeType)
            {
                default:
                case 1:
                    title = R.string.ai_mode;
                    break;

                case 2:
                    title = R.string.powersave_mode;
                    break;

                case 3:
                    title = R.string.game_video_mode;
                    break;

                case 4:
                    title = R.string.daily_mode;
                    break;

                case 5:
                    title = R.string.standby_mode;
                    break;
                    
                case 6:
                	title = R.string.custom_mode;
                	break;
            }
            titleText.setText(title);
            
            findViewById(R.id.helpImage).setOnClickListener(this);
            
            cancelButton = (Button) findViewById(R.id.optCancel);
            turnOnButton = (Button) findViewById(R.id.optTurnOn);
            turnOffButton = (Button) findViewById(R.id.optTurnOff);
            saveTurnOnButton = (Button) findViewById(R.id.saveTurnOn);
            
            cancelButton.setOnClickListener(this);
            turnOnButton.setOnClickListener(this);
            turnOffButton.setOnClickListener(this);
            saveTurnOnButton.setOnClickListener(this);
            
            // The stored time fields default to -1 when nothing has been saved. The wheels use a
            // stored value only when a custom mode was saved, the value is non-negative and the
            // saved type is definite time. Otherwise they fall back to 0:30 for start and 6:30 for
            // end.
            boolean isCustomMode = prefs.getBoolean("isCustomMode", false);
            int startHour = prefs.getInt("StartCustomTimeHour", -1);
            int startMin = prefs.getInt("StartCustomTimeMin", -1);
            int endHour = prefs.getInt("EndCustomTimeHour", -1);
            int endMin = prefs.getInt("EndCustomTimeMin", -1);
            
            
            
            startHourWheel = (WheelView) findViewById(R.id.startHourWheelView);
            startHourWheel.setAdapter(new NumericWheelAdapter(0, 23));
            startHourWheel.setLabel("H");
            startHourWheel.setCyclic(true);
            
            
            if(isCustomMode && startHour >= 0 && customTypeIndex == 0){
            	
            	startHourWheel.setCurrentItem(startHour);
            	
            }else{
            	startHourWheel.setCurrentItem(0);
            	
            }
            
            startMinWheel = (WheelView) findViewById(R.id.startMinWheelView);
            startMinWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
            startMinWheel.setCyclic(true);
            startMinWheel.setLabel("M");
            if(isCustomMode && startMin >= 0 && customTypeIndex == 0){
            	startMinWheel.setCurrentItem(startMin);
            }else{
            	startMinWheel.setCurrentItem(30);
            }
            
            
            endHourWheel = (WheelView) findViewById(R.id.endHourWheelView);
            endHourWheel.setAdapter(new NumericWheelAdapter(0, 23));
            endHourWheel.setCyclic(true);
            endHourWheel.setLabel("H");
            
            
            if(isCustomMode && endHour >= 0 && customTypeIndex == 0){
            	
            	endHourWheel.setCurrentItem(endHour);
            	
            }else{
            	endHourWheel.setCurrentItem(6);
            	
            }
            
            
            endMinWheel = (WheelView) findViewById(R.id.endMinWheelView);
            endMinWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
            endMinWheel.setCyclic(true);
            endMinWheel.setLabel("M");
            if(isCustomMode && endMin >= 0 && customTypeIndex == 0){
            	endMinWheel.setCurrentItem(endMin);
            }else{
            	endMinWheel.setCurrentItem(30);
            }
            
            
            // WheelView exposes TEXT_SIZE as a public field, and each wheel is given the pixel
            // size computed above.
            startHourWheel.TEXT_SIZE = TEXT_SIZE;
            startMinWheel.TEXT_SIZE = TEXT_SIZE;
            endHourWheel.TEXT_SIZE = TEXT_SIZE;
            endMinWheel.TEXT_SIZE = TEXT_SIZE;
            
            
            // Entry order must match customModeType: position 0 (type 1) is definite time and
            // position 1 (type 2) is lock screen.
            customTypeAdapter = new SpinnerAdapter(getBaseContext());
            List<SpinnerItem> types = new ArrayList<SpinnerItem>();
    		types.add(new SpinnerItem(getString(R.string.definite_time)));
    		types.add(new SpinnerItem(getString(R.string.lock_screen)));
    		customTypeAdapter.setItems(types);
    		customTypeSpinner.setAdapter(customTypeAdapter);
    		
    		startTimeAdapter = new SpinnerAdapter(getBaseContext());
    		// Each mode spinner gets its own list from buildModeList, so position p always means
    		// mode id p + 1.
    		startTimeAdapter.setItems(buildModeList());
    		startTimeSpinner.setAdapter(startTimeAdapter);
    		
    		screenStartAdapter = new SpinnerAdapter(getBaseContext());
    		screenStartAdapter.setItems(buildModeList());
    		screenStartSpinner.setAdapter(screenStartAdapter);
    		
    		endTimeAdapter = new SpinnerAdapter(getBaseContext());
    		screenEndAdapter = new SpinnerAdapter(getBaseContext());
    		
    		
    		endTimeAdapter.setItems(buildModeList());
    		endTimeSpinner.setAdapter(endTimeAdapter);
    		
    		screenEndAdapter.setItems(buildModeList());
    		screenEndSpinner.setAdapter(screenEndAdapter);
    		
    		// Listeners are attached before the setSelection calls below. For customTypeSpinner, a
    		// resulting callback with an unchanged index is ignored in onItemSelected.
    		startTimeSpinner.setOnItemSelectedListener(this);
    		screenStartSpinner.setOnItemSelectedListener(this);
    		endTimeSpinner.setOnItemSelectedListener(this);
    		screenEndSpinner.setOnItemSelectedListener(this);
    		customTypeSpinner.setOnItemSelectedListener(this);   		
    		
    		customTypeSpinner.setSelection(customTypeIndex);
    		
    		// Type 1 shows the time layout and any other stored value shows the screen layout,
    		// with the saved modes applied to the visible pair of spinners.
    		if(customModeType == 1){
    			startTimeSpinner.setSelection(defaultCustomMode);
        		endTimeSpinner.setSelection(switchCustomMode);
        		findViewById(R.id.screenLayout).setVisibility(View.GONE);
        		findViewById(R.id.timeLayout).setVisibility(View.VISIBLE);
        		
    		}else{
    			screenStartSpinner.setSelection(defaultCustomMode);
        		screenEndSpinner.setSelection(switchCustomMode);
        		findViewById(R.id.screenLayout).setVisibility(View.VISIBLE);
        		findViewById(R.id.timeLayout).setVisibility(View.GONE);
        		
    		}
    		
            
            
            // Without saveModeProfile only Turn On is shown. With it, Turn Off replaces Turn On
            // only when the app's process is among the running services and the stored ModeId
            // equals this modeType.
            if(!saveModeProfile){
            	
            	saveTurnOnButton.setVisibility(View.GONE);
            	turnOnButton.setVisibility(View.VISIBLE);
            	turnOffButton.setVisibility(View.GONE);
            }else{
            	refreshServiceMap();
            	saveTurnOnButton.setVisibility(View.VISIBLE);
            	int modeId = prefs.getInt("ModeId", 1);
            	
            	if(BatteryApplication.mServiceMap.containsKey(getPackageName())){
					if(modeId == modeType){
						turnOnButton.setVisibility(View.GONE);
						turnOffButton.setVisibility(View.VISIBLE);
						
					} else {
						turnOnButton.setVisibility(View.VISIBLE);
						turnOffButton.setVisibility(View.GONE);
					}
				}else {
					turnOnButton.setVisibility(View.VISIBLE);
					turnOffButton.setVisibility(View.GONE);
					
				}
            }
      
            // Called after the spinners have adapters, because the label reads screenEndSpinner's
            // selection.
            updateIntervalLabel();
            overridePendingTransition(R.anim.popupwindow_down, R.anim.still);
            
            if(modeType != 1){
            	availableGovernors = BatteryExec.availableGovernors(modeType);
            }
		}
    
    /**
     * Returns five entries in mode-id order 1 to 5, so the mode spinners offer no entry for id 6.
     * The paid checks in onItemSelected rely on position p matching id p + 1.
     */
    private List buildModeList(){
		List<SpinnerItem> items = new ArrayList<SpinnerItem>();
        items.add(new SpinnerItem(getString(R.string.ai_mode)));
        items.add(new SpinnerItem(getString(R.string.powersave_mode)));
        items.add(new SpinnerItem(getString(R.string.game_video_mode)));
        items.add(new SpinnerItem(getString(R.string.daily_mode)));
        items.add(new SpinnerItem(getString(R.string.standby_mode)));
		return items;
	}

    /**
     * Empty implementation required by Runnable.
     */
    @Override
    public void run(){
    }
	
    /**
     * Clears the shared static map and refills it with the process names of up to 999 running
     * services, each used as both key and value. Callers then test containsKey(getPackageName())
     * to decide whether the app's service is up.
     */
    private void refreshServiceMap(){
		   BatteryApplication.mServiceMap.clear();
	        List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(999);

	        int count = list != null ? list.size() : 0;
	        for(int i = 0; i < count; i++)
	        {
	            android.app.ActivityManager.RunningServiceInfo serviceInfo = (android.app.ActivityManager.RunningServiceInfo)list.get(i);
	            // && binds tighter than ||. A service is skipped when it is neither started nor
	            // has a client label, when flag bit 8 is set, or when its process is already in
	            // the map, which keeps each process once.
	            if(!serviceInfo.started && serviceInfo.clientLabel == 0 || (serviceInfo.flags & 8) != 0 || BatteryApplication.mServiceMap.containsKey(serviceInfo.process))
	                continue;
	            BatteryApplication.mServiceMap.put(serviceInfo.process, serviceInfo.process);
	            
	        }
	}

	@Override
	public void onClick(View v) {
        // Each branch closes with the same slide-up exit animation wherever the activity finishes.
        if(v.getId() == R.id.optCancel) {
            finish();
            overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
        }  else if(v.getId() == R.id.optTurnOn) {
        	// In save-only use, a successful save closes the screen and reports modeType to the
        	// listener through onProgress2; nothing is started. Otherwise the mode is applied
        	// right away after the save.
        	if(!saveModeProfile){
        		if(saveCustomModeSettings()){
        			finish();
		            overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
		            if(ListenerHolder.getInstance().getListener() != null){
		            	ListenerHolder.getInstance().getListener().onProgress2(modeType);
		            }
        		}
        		
        		
        	}else{
        		if(saveCustomModeSettings()){
        			refreshServiceMap();
        			applyModeChange();
        			
        		}
        	
        	}
           
        } else if(v.getId() == R.id.saveTurnOn) {
        	if(saveModeProfile){
        		if(saveCustomModeSettings()){
        			Intent widgetIntent = new Intent("android.intent.action.BATTERY_MODE_WIDGET_ACTION");
        			widgetIntent.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", false);
        			widgetIntent.putExtra("android.intent.extra.MODE_TYPE", 0);
        			sendBroadcast(widgetIntent);
        			int modeId = prefs.getInt("ModeId", 1);
        			if(modeId == modeType) {
						refreshServiceMap();
						
						if(BatteryApplication.mServiceMap.containsKey(getPackageName())){
							startModeChange();
						}else{
							CustomizeToast.makeText(getBaseContext(), R.string.saved_successfully, Toast.LENGTH_SHORT).show();
						}
						refreshServiceMap();
						
					} else {
						
						CustomizeToast.makeText(getBaseContext(), R.string.saved_successfully, Toast.LENGTH_SHORT).show();
					}
        		}
        
        	}else{
        		
        		// In this branch, saving happens only when the service is not running. When it is
        		// running, the mode is applied without calling saveCustomModeSettings.
        		refreshServiceMap();
        		if(!BatteryApplication.mServiceMap.containsKey(getPackageName())){
        			boolean result = saveCustomModeSettings();
                	if(result){
                		finish();
        	            overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
                	}
        		}else{
        			applyModeChange();
        		}
        		
        	}
        } else if(v.getId() == R.id.optTurnOff){
        	// Stops the service before closing; the stored settings are left in place.
        	stopService(new Intent(getBaseContext(), BatteryService.class));
        	finish();
            overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
        } else if(v.getId() == R.id.upImageButton){
        	// Steps by one and clamps to intervalRange (29), which matches setMax(29). The label
        	// is refreshed explicitly because onProgressChanged ignores changes that did not come
        	// from the user.
        	int progress = intervalSeekBar.getProgress() + 1;
			if(progress > intervalRange){
				progress = intervalRange;
			}
			intervalSeekBar.setProgress(progress);
			updateIntervalLabel();
        }else if(v.getId() == R.id.downImageButton){
        	// Steps down by one, clamped at 0, the lowest progress value.
        	int progress = intervalSeekBar.getProgress() - 1;
			if(progress < 0){
				progress = 0;
			}
			intervalSeekBar.setProgress(progress);
			updateIntervalLabel();
        }else if (v.getId() == R.id.helpImage) {
        	try {
        		Intent intent = null;
        		// A language of "zh" selects the first page and anything else selects the second.
        		// If no activity can open the link, the exception is caught and turned into a
        		// toast.
        		String language = getResources().getConfiguration().locale.getLanguage();
        		if("zh".equals(language)){
        			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/cn/blog/2014/05/cpu-and-cpu-frequency-introduction/"));
        		}else{
        			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.help.example/proguide/cpuGovernor.html"));
        		}
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (Exception e) { 
			    CustomizeToast.makeText(getBaseContext(), R.string.can_not_run_this_app, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			}
        }
        
    }
	
	
	
	/**
	 * Back finishes with the exit animation and then still passes the event to super, so the
	 * default back handling also runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.still, R.anim.popupwindow_up);
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

	/**
	 * A change of schedule type swaps the layouts with a fade-in and resets all four mode spinners
	 * to position 0, so modes picked under the old type are dropped. In a mode spinner, positions
	 * 1 to 4 are checked against paid mode ids 2 to 5; for example, position 3 calls isModePaid
	 * with 4, and an unpaid result shows a toast and reverts to position 0. Position 0 is never
	 * checked.
	 */
	@SuppressWarnings("rawtypes")
    @Override
    public void onItemSelected(AdapterView parent, View view, int index, long arg3) {
        if(parent.getId() == R.id.customTypeSpinner){
    		if(customTypeIndex != index){
    			customTypeIndex = index;
    			
    			if(customTypeIndex == 0){
    				findViewById(R.id.screenLayout).setVisibility(View.GONE);
    				findViewById(R.id.timeLayout).setVisibility(View.VISIBLE);
    				View timeLayout = findViewById(R.id.timeLayout);
    				timeLayout.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in));
    			} else {
    				findViewById(R.id.screenLayout).setVisibility(View.VISIBLE);
    				findViewById(R.id.timeLayout).setVisibility(View.GONE);
    				findViewById(R.id.screenLayout).startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in));
    			}
			
				screenStartSpinner.setSelection(0);
	    		startTimeSpinner.setSelection(0);
	    		
	    		screenEndSpinner.setSelection(0);
	    		endTimeSpinner.setSelection(0);
    		}
    	} else if (parent.getId() == R.id.startTimeSpinner) {
    		if(index == 1){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 2)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				startTimeSpinner.setSelection(0);
    			}
    			
    		}else if(index == 2){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 3)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				startTimeSpinner.setSelection(0);
    			}
    		}else if(index == 3){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 4)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				startTimeSpinner.setSelection(0);
    			}
    		}else if(index == 4){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 5)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				startTimeSpinner.setSelection(0);
    			}
    		}
    	} else if(parent.getId() == R.id.screenStartSpinner){
    		if(index == 1){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 2)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				screenStartSpinner.setSelection(0);
    			}
    			
    		}else if(index == 2){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 3)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				screenStartSpinner.setSelection(0);
    			}
    		}else if(index == 3){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 4)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				screenStartSpinner.setSelection(0);
    			}
    		}else if(index == 4){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 5)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				screenStartSpinner.setSelection(0);
    			}
    		}
    		
    	}else if(parent.getId() == R.id.endTimeSpinner) {
    		if(index == 1){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 2)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				endTimeSpinner.setSelection(0);
    			}
    			
    		}else if(index == 2){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 3)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				endTimeSpinner.setSelection(0);
    			}
    		}else if(index == 3){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 4)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				endTimeSpinner.setSelection(0);
    			}
    		}else if(index == 4){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 5)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				endTimeSpinner.setSelection(0);
    			}
    		}
    	}else if(parent.getId() == R.id.screenEndSpinner){
    		// Refreshed first because the interval label names the mode chosen in this spinner.
    		updateIntervalLabel();
    		if(index == 1){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 2)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				screenEndSpinner.setSelection(0);
    			}
    			
    		}else if(index == 2){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 3)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				screenEndSpinner.setSelection(0);
    			}
    		}else if(index == 3){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 4)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				screenEndSpinner.setSelection(0);
    			}
    		}else if(index == 4){
    			if (!ActivationChecker.isModePaid(getBaseContext(), 5)) {
    				CustomizeToast.makeText(getBaseContext(), R.string.this_mode_has_not_been_paid, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
    				screenEndSpinner.setSelection(0);
    			}
    		}
    	}
        
    }

    @Override
    public void onNothingSelected(AdapterView adapterview)
    {
    }
    
    
    /**
     * Makes sure BatteryApplication.app is set, then registers this activity as state listener
     * before calling start, so that onStateChanged can reach it.
     */
    private void registerControlManager(){
    	if (BatteryApplication.app != null) {
			BatteryApplication.app.getControlManager().setStateListener(this);
			BatteryApplication.app.getControlManager().start();
		}else{
			BatteryApplication.app = ((BatteryApplication)getApplication());
			BatteryApplication.app.getControlManager().setStateListener(this);
			BatteryApplication.app.getControlManager().start();
		}
    	
    }
    
    /**
     * Registers the callback before starting the service so the service can report back through
     * TaskCallback. The dialog is shown only if it is not already up and the activity is not
     * finishing. The intent carries CHANGE_MODE true and this modeType.
     */
    private void startModeChange(){
		loadingText.setText(R.string.changing_mode);
		
		CallbackHolder.getInstance().setCallback(this);
		if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing())
            loadingDialog.show();
		Intent service = new Intent(getBaseContext(), BatteryService.class);
        service.putExtra("android.intent.extra.CHANGE_MODE", true);
        service.putExtra("android.intent.extra.MODE_TYPE", modeType);
        startService(service);
	}
    
    /**
     * Tells the widget to disable, then stores modeType as the active ModeId. A running service
     * gets a mode-change request. Otherwise a rooted device has the control manager reset and
     * restarted, and onStateChanged later starts the service; on a device that is not rooted the
     * service is started directly. The map is refreshed at the end either way.
     */
    private void applyModeChange(){
    	Intent widgetIntent = new Intent("android.intent.action.BATTERY_MODE_WIDGET_ACTION");
		widgetIntent.putExtra("android.intent.extra.EXTRA_MODE_ENABLE", false);
		widgetIntent.putExtra("android.intent.extra.MODE_TYPE", 0);
		sendBroadcast(widgetIntent);
		int modeId = prefs.getInt("ModeId", 1);
		
		if(modeId != modeType){
			// When the mode differs from the stored one, the dialog is shown before saving, even
			// if startModeChange will go on to show it.
			if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing())
	            loadingDialog.show();
			ModePrefs.saveModeId(prefs, modeType);
			
			if(BatteryApplication.mServiceMap.containsKey(getPackageName())){
				startModeChange();
			}else{
				if(RootChecker.isRooted()){
					((BatteryApplication)getApplication()).getControlManager().setRunning(false);
					registerControlManager();
				}else{
					startBatteryService();
				}
			}
			
			
			refreshServiceMap();
		}else if(modeId == modeType){
			ModePrefs.saveModeId(prefs, modeType);
			if(BatteryApplication.mServiceMap.containsKey(getPackageName())){
				startModeChange();
			}else{
				// When the mode is unchanged and the service is not running, the dialog is shown
				// here; when it is running, startModeChange shows it instead.
				if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing())
		            loadingDialog.show();
				if(RootChecker.isRooted()){
					((BatteryApplication)getApplication()).getControlManager().setRunning(false);
					registerControlManager();
				}else{
					startBatteryService();
				}
			}
			
			refreshServiceMap();
		}
    }
    
    /**
     * The callback is registered before startService so that onServiceStarted and setLoadingText
     * reach this activity.
     */
    private void startBatteryService(){
    	CallbackHolder.getInstance().setCallback(this);
    	startService(new Intent(getBaseContext(), BatteryService.class));
    }
    
    /**
     * For mode ids 1 to 5 on a rooted device, opens ModeActivity with the save and custom-save
     * flags so the missing profile for that mode can be created; devices that are not rooted get a
     * toast. Any other id does nothing.
     */
    private void openModeEditor(int modeType){
		if(modeType == 1){
			if (RootChecker.isRooted()) {
				Intent intent = new Intent(getBaseContext(), ModeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("android.intent.extra.MODE_TYPE", 1);
				intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true);
    			intent.putExtra("android.intent.extra.CUSTOM_SAVE_MODE_PROFILE", true);
				startActivity(intent);
			}else{
				CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			} 
		}else if(modeType == 2){
			if (RootChecker.isRooted()) {
				Intent intent = new Intent(getBaseContext(), ModeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("android.intent.extra.MODE_TYPE", 2);
				intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true);
    			intent.putExtra("android.intent.extra.CUSTOM_SAVE_MODE_PROFILE", true);
				startActivity(intent);
			}else{
				CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			} 
		}else if(modeType == 4){
			if (RootChecker.isRooted()) {
				Intent intent = new Intent(getBaseContext(), ModeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("android.intent.extra.MODE_TYPE", 4);
				intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true);
    			intent.putExtra("android.intent.extra.CUSTOM_SAVE_MODE_PROFILE", true);
				startActivity(intent);
			}else{
				CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			} 
		}else if(modeType == 3){
			if (RootChecker.isRooted()) {
				Intent intent = new Intent(getBaseContext(), ModeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("android.intent.extra.MODE_TYPE", 3);
				intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true);
    			intent.putExtra("android.intent.extra.CUSTOM_SAVE_MODE_PROFILE", true);
				startActivity(intent);
			}else{
				CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			} 
		}else if(modeType == 5){
			if (RootChecker.isRooted()) {
				Intent intent = new Intent(getBaseContext(), ModeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("android.intent.extra.MODE_TYPE", 5);
				intent.putExtra("android.intent.extra.SAVE_MODE_PROFILE", true);
    			intent.putExtra("android.intent.extra.CUSTOM_SAVE_MODE_PROFILE", true);
				startActivity(intent);
			}else{
				CustomizeToast.makeText(getBaseContext(), R.string.only_supports_root_user, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
			} 
		}
	}
    
    /**
     * Returns true only after the editor has been committed. A false return means a toast was
     * shown or a mode editor was opened. commit writes synchronously, so later reads of prefs in
     * the same click see the new values.
     */
    private boolean saveCustomModeSettings(){
    	
    	String currentKernelVersion = System.getProperty("os.version");
		// A null os.version is replaced with "" before the comparison below.
		if(currentKernelVersion == null){
			currentKernelVersion = "";
		}
		String storedKernelVersion = ModePrefs.getKernelVersion(prefs);
		
		// The save is refused when a kernel version is stored and differs from the one the device
		// is now running.
		if(!"".equals(storedKernelVersion) && !storedKernelVersion.equals(currentKernelVersion)){
			CustomizeToast.makeText(getBaseContext(), R.string.your_kernel_version_is_different, Toast.LENGTH_LONG, R.drawable.dialog_alert_icon).show();
			return false;
		}
    	
    	int startIndex = 0;
		int endIndex = 0;
		
		// Converts the selected positions of the visible pair of spinners to 1-based mode ids; for
		// example, position 2 becomes mode 3.
		if(customTypeSpinner.getSelectedItemPosition() == 0){
			startIndex = startTimeSpinner.getSelectedItemPosition() + 1;
			
		} else {
			startIndex = screenStartSpinner.getSelectedItemPosition() + 1;
		}
		
		if(customTypeSpinner.getSelectedItemPosition() == 0){
			endIndex = endTimeSpinner.getSelectedItemPosition() + 1;
			
		} else {
			endIndex = screenEndSpinner.getSelectedItemPosition() + 1;
		}
		SharedPreferences.Editor editor;
		int savedModeId = ModePrefs.getSavedModeId(prefs, startIndex);
		// -1 means the mode has no saved profile. The start mode is checked first, so a single
		// attempt opens at most one editor.
		if(savedModeId == -1){
			openModeEditor(startIndex);
			return false;
		}
		
		savedModeId = ModePrefs.getSavedModeId(prefs, endIndex);
		if(savedModeId == -1){
			openModeEditor(endIndex);
			return false;
		}else{
			 editor = prefs.edit();
			 editor.putBoolean("isCustomMode", true);
			 editor.putInt("CustomModeType", customTypeSpinner.getSelectedItemPosition()+1);
			 // The definite-time type stores the wheel times and the lock-screen type stores the
			 // interval, so the fields of the other type keep their old values.
			 if(customTypeSpinner.getSelectedItemPosition() == 0){
				 editor.putInt("DefaultCustomMode", startTimeSpinner.getSelectedItemPosition()+1);
				 editor.putInt("SwitchCustomMode", endTimeSpinner.getSelectedItemPosition()+1);
				 editor.putInt("StartCustomTimeHour", startHourWheel.getCurrentItem());
				 editor.putInt("EndCustomTimeHour", endHourWheel.getCurrentItem());
				 editor.putInt("StartCustomTimeMin", startMinWheel.getCurrentItem());
				 editor.putInt("EndCustomTimeMin", endMinWheel.getCurrentItem());
			 } else {
				 editor.putInt("DefaultCustomMode", screenStartSpinner.getSelectedItemPosition()+1);
				 editor.putInt("SwitchCustomMode", screenEndSpinner.getSelectedItemPosition()+1);
				 // Progress is saved as minutes; for example, progress 4 becomes 1 + 29 * 4 / 29 =
				 // 5.
				 editor.putInt("CustomModeLockInterval", computeIntervalMinutes(intervalSeekBar.getProgress()));
			 }
			 
			 editor.commit();
			 return true;
			 
		}
		
    }
    
    /**
     * Called by the control manager. When no mode change is in progress, the service is started
     * whether or not the control manager reports it as running. During a mode change, the dialog
     * is dismissed with any exception ignored and a please-wait toast is shown. When not running
     * and not changing, a root-failure toast follows the start.
     */
    @Override
    public final void onStateChanged(boolean running, boolean changingMode) {
        if(!changingMode)
        	startBatteryService();
        
        if (changingMode) {

            if (loadingDialog != null && loadingDialog.isShowing()
                    && !isFinishing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) { }
            }
            
            CustomizeToast.makeText(getBaseContext(), R.string.please_wait, Toast.LENGTH_LONG).show();
        } else if(!running) {
            CustomizeToast.makeText(getBaseContext(), R.string.root_fails, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public final void onDone() {
    }

	/**
	 * Finishes the activity when the task reports it is done.
	 */
	@Override
	public void notifyDone() {
		finish();
	}

	/**
	 * Dismisses the dialog, rebuilds the map, then shows Turn Off when the app's process is among
	 * running services and Turn On otherwise.
	 */
	@Override
	public final void onServiceStarted() {
		if (loadingDialog != null && loadingDialog.isShowing()
                && !isFinishing()) {
            loadingDialog.dismiss();
        }
		refreshServiceMap();
		if(!BatteryApplication.mServiceMap.containsKey(getPackageName())){
			turnOffButton.setVisibility(View.GONE);
			turnOnButton.setVisibility(View.VISIBLE);
		}else {
			turnOffButton.setVisibility(View.VISIBLE);
			turnOnButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void setLoadingText(String s) {
		loadingText.setText(s);
		
	}
	
	/**
	 * Dismisses the dialog whenever the activity stops, so it is not left showing over a stopped
	 * screen.
	 */
	@Override
	protected void onStop(){
    	super.onStop();
    	if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
		// Only drag changes refresh the label here, because the up and down buttons refresh it
		// themselves after setProgress.
		if(fromUser){
			updateIntervalLabel();
		}
	}
	
	@Override
	public void onStartProgressTouch(DiscreteSeekBar seekBar) {
		
		
	}

	/**
	 * Refreshes the label once more when a drag ends.
	 */
	@Override
	public void onStopProgressTouch(DiscreteSeekBar seekBar) {
		updateIntervalLabel();
	}
	
	/**
	 * Builds the text "switch_to <mode name> interval (N minutes)". The mode name comes from
	 * screenEndSpinner's position plus one and N from computeIntervalMinutes.
	 */
	private void updateIntervalLabel(){
		int progress = intervalSeekBar.getProgress();
    	String text = new StringBuilder(getString(R.string.switch_to)).append(" ").append(BatteryUtils.getModeName(getBaseContext(), screenEndSpinner.getSelectedItemPosition()+1)).append(" ")
        		  .append(getString(R.string.interval)).append(" (").append(computeIntervalMinutes(progress)).append(getString(R.string.minutes)).append(")").toString();
		intervalText.setText(text);
	}
	
	/**
	 * Maps progress 0..29 linearly onto minInterval..maxInterval with integer division. With a
	 * range of 29 this is progress + 1: 0 gives 1 and 29 gives 30. The divisor 29 is the same
	 * value passed to setMax.
	 */
	private static int computeIntervalMinutes(int progress){
    	return minInterval + (intervalRange * progress) / 29;
    }

}
