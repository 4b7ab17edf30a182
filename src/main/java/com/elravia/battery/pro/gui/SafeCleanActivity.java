package com.elravia.battery.pro.gui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.util.CpuLoadCalculator;
import com.common.util.RootChecker;
import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.control.ControlManager;
import com.elravia.battery.control.ItemQueue;
import com.elravia.battery.control.MemoryController;
import com.elravia.battery.control.StatusItem;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;

public class SafeCleanActivity extends Activity implements CleanCallback {

	ControlManager controlManager;
	MemoryController memoryMonitor;
	
	long startTime = 0;
	private long totalMemory;
	Handler handler = new Handler ();
	private Runnable finishRunnable = new SafeCleanRunnable(this);
	ImageView animImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.safecleanamintionlayout);
		if (BatteryApplication.app != null) {
			controlManager = BatteryApplication.app.getControlManager();
		} else {
			controlManager = new ControlManager();
		}
		controlManager.setCleanCallback(this);
		
		totalMemory = MemoryController.readMemTotal()*1024;
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Rect r = getIntent().getSourceBounds(); 
		memoryMonitor = new MemoryController(this);
		animImage = (ImageView)findViewById(R.id.animImage);
		LinearLayout widgetLayout = (LinearLayout)findViewById(R.id.widgetLayout); 
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(r.width(),r.height());
		params.leftMargin = r.left;
		int startCoordY = r.top;
		int resourceId = this.getResources().getIdentifier("status_bar_height","dimen", "android");
		int statusBarHeight = 0;
		if (resourceId > 0) {
			statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
		}
		startCoordY -= statusBarHeight;
		params.topMargin = startCoordY;
        widgetLayout.setLayoutParams(params);
		overridePendingTransition(R.anim.still, R.anim.still); 
		RotateAnimation animation = new RotateAnimation
		(   0, 360,
			Animation.RELATIVE_TO_SELF, .5f,
			Animation.RELATIVE_TO_SELF, .5f );
		animation.setInterpolator( new LinearInterpolator() );
		animation.setRepeatCount( -1 );
		animation.setDuration( 2000 );
		startTime = System.currentTimeMillis();
		animImage.startAnimation( animation );
		handler.postDelayed(finishRunnable, 2000);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	animImage.clearAnimation();
    		overridePendingTransition(R.anim.still, R.anim.still); 
    		finish ();
    		return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	static void startCleaning(SafeCleanActivity activity) {
		activity.memoryMonitor.refreshMemoryInfo();
		activity.lastMemory = activity.memoryMonitor.getAvailMem();
		try {
			// with root the cleaning runs as queued shell commands
			if (!RootChecker.isRooted()) {
				activity.memoryMonitor.cleanAll();
			} else {
				activity.memoryMonitor.killProcesses(cleanState);
				cleanState.add(new StatusItem(11, MemoryController.decryptCommand()));
			}
			if (RootChecker.isRooted()) {
				if (cleanState.isEmpty()) {
					CustomizeToast.makeText(activity.getBaseContext(), R.string.memory_is_currently_in_a_great_state, Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon).show();
					long delayTime = 1000 - (System.currentTimeMillis() - activity.startTime) % 1000;
					activity.handler.postDelayed(activity.checkRunnable, delayTime);
				} else if (activity.controlManager.isOptimized()) {
					activity.onCommandFinished(true);
				} else {
					activity.controlManager.sendCommand("su\r");
				}
			} else {
				activity.showResult();
			}
		} catch (Exception e) {
			Log.e("xx", "xx", e);
		}
	}
	
	final void showResult() {

		memoryMonitor.refreshMemoryInfo();
		long currentMemory = memoryMonitor.getAvailMem();
		
		long memoryReleased = totalMemory-currentMemory;
		if(lastMemory!=-1&&lastMemory < currentMemory){
			memoryReleased = currentMemory-lastMemory;
			double percent = memoryReleased*100.0/totalMemory;
			CustomizeToast.makeText(getBaseContext(), getString(R.string.memory_has_been_released, Formatter.formatFileSize(getBaseContext(), memoryReleased), CpuLoadCalculator.format(percent)+"%" ), Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon).show();
		} else {
			CustomizeToast.makeText(getBaseContext(), R.string.memory_is_currently_in_a_great_state, Toast.LENGTH_SHORT, R.drawable.dialog_ok_icon).show();
		} 
		// wait until the next full second since the animation started
		long currentTime = System.currentTimeMillis();
		long difference = currentTime-startTime;
		long delayTime = 1000-(difference%1000);
		handler.postDelayed(checkRunnable, delayTime);
	}
	long lastMemory = -1;
	Runnable checkRunnable = new AnimationStarter(this);

	@Override
	protected void onStop() {
		super.onStop();
		controlManager.setCleanCallback(null);
	}
	
	@Override
	public final void onCommandFinished(boolean finishCompleted) {
		if (finishCompleted) {
			StatusItem item = null;
			if (!cleanState.isEmpty()) {
				item = cleanState.poll();
			}
			controlManager.sendCommand(item.getLabel()+" \r");
		} else {
			showResult();
		}
	}
	
	public static ItemQueue cleanState = new ItemQueue();

	@Override
	public final void onMemoryCleared() {
		if (!cleanState.isEmpty()) {
			StatusItem item = cleanState.poll();
			controlManager.sendCommand((item.getLabel()+" \r"));
		} else if (cleanState.isEmpty()) {
			showResult();
		}
	}
	
}
