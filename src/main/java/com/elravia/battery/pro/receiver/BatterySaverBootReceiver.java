/*
 * Starts the boot-time chain: on BOOT_COMPLETED it runs PrefsCheckTask on a thread, and when
 * RunBoot is set, BootHandler registers this receiver with ControlHolder and initialises the
 * ControlManager. As the registered Updatable, update() starts ModeStartTask at most once per
 * process. As the StateListener, onStateChanged schedules the BatteryService alarm when enable is
 * false and shows a please-wait toast when it is true. The context, prefs, app and debugLog fields
 * are shared with those helper classes.
 */
package com.elravia.battery.pro.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.control.StateListener;
import com.elravia.battery.control.Updatable;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.service.BatteryService;

@SuppressWarnings("deprecation")
public class BatterySaverBootReceiver extends BroadcastReceiver implements Updatable, StateListener {
	/**
	 * Static, so the once-only guard in update() covers every instance in the process; nothing
	 * here resets it.
	 */
	private static boolean started = false;
    boolean debugEnabled = false;
    BatteryApplication app;
    SharedPreferences prefs;
    Context context;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the receiver.
     */
    Handler handler = new BootHandler(this);
    StringBuffer debugLog = new StringBuffer();
    private Thread thread;

    @Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			intent.setAction("");
			Thread thread = new Thread(new PrefsCheckTask(this));
			thread.setPriority(5);
			thread.start();
		}
	}
    
    final void scheduleServiceAlarm() {
		if (context != null) {
			Intent serviceIntent = new Intent(context, BatteryService.class);
			if (Build.VERSION.SDK_INT >= 12) {
				serviceIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			serviceIntent.putExtra("Init", true);
			// A time-derived request code usually keeps successive alarms from sharing one
			// PendingIntent. The 20000 ms delay counts from elapsed realtime and wakes the device.
			PendingIntent pendingIntent = PendingIntent.getService(context, (int)System.currentTimeMillis(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 20000, pendingIntent);
			if (debugEnabled) {
				debugLog.append("server").append("\n");
				CrashLogger.getInstance().writeLog(debugLog.toString());
			}
		}
	}

    @Override
	public final void onStateChanged(boolean state, boolean enable) {
		if (!enable) {
			scheduleServiceAlarm();
		}

		if (enable && context != null) {
			CustomizeToast.makeText_2(context, R.string.please_wait, Toast.LENGTH_LONG).show();
		}
	}

    @Override
	public final void onDone() {
		// do nothing
	}

    @Override
	public final void update() {
		if (started)
			return;
		started = true;
		thread = new Thread(new ModeStartTask(this));
		thread.setPriority(10);
		thread.start();
	}

}
