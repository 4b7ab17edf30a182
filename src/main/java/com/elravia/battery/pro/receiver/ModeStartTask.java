/*
 * Runs on the thread started by update(): it prepares TweakManager's battery path, reads the
 * ModeId preference (default 1) and scans running services into BatteryApplication.mServiceMap. It
 * acts only when no qualifying service runs in a process named after this package. In that case,
 * on a rooted device it applies the saved mode through the application's ControlManager, subject
 * to the checks below; otherwise it schedules the BatteryService alarm. With debugEnabled, each
 * step appends to debugLog and rewrites the whole accumulated log. Any exception is printed and
 * ends the run.
 */
package com.elravia.battery.pro.receiver;

import android.app.ActivityManager;
import android.content.Context;

import com.common.util.RootChecker;
import com.elravia.battery.control.TweakManager;
import com.elravia.battery.item.ModePrefs;
import com.elravia.battery.logging.CrashLogger;
import com.elravia.battery.pro.BatteryApplication;
import com.elravia.battery.pro.license.LicenseVerifier;

import java.util.List;

final class ModeStartTask implements Runnable {
	final BatterySaverBootReceiver receiver;
	
	ModeStartTask(BatterySaverBootReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
    public final void run() {
		try {
            if (receiver.debugEnabled) {
            	receiver.debugLog.append("startThread").append("\n");
            	CrashLogger.getInstance().writeLog(receiver.debugLog.toString());
            }
            
            TweakManager.getInstance();
        	TweakManager.initBatteryPath();
            
            // Depends on receiver.prefs having been set by PrefsCheckTask; a null there throws and
            // lands in the catch below.
            int modeType = receiver.prefs.getInt("ModeId", 1);
    		if (receiver.debugEnabled) {
                receiver.debugLog.append("modeType=").append(modeType).append("\n");
                CrashLogger.getInstance().writeLog(receiver.debugLog.toString());
    		}
    		
    		new LicenseVerifier();
    		if (receiver.debugEnabled) {
    			receiver.debugLog.append("context=").append((receiver.context == null)).append("\n");
        		CrashLogger.getInstance().writeLog(receiver.debugLog.toString());
    		}

            if (receiver.context != null) {
            	// Cleared first so the map holds only this scan's processes; entries are keyed and
            	// valued by process name, so duplicates collapse.
            	BatteryApplication.mServiceMap.clear();
            	ActivityManager manager = (ActivityManager) receiver.context.getSystemService(Context.ACTIVITY_SERVICE);
            	List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(999);
            	int m = runningServiceInfos != null ? runningServiceInfos.size() : 0;
            	for (int index=0; index<m; index++) {
            		ActivityManager.RunningServiceInfo service = runningServiceInfos.get(index);
            		// Counts services that are started or have a client label, and skips those in
            		// persistent processes.
            		if ((service.started || service.clientLabel != 0) && (service.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == 0) {
            			if (!BatteryApplication.mServiceMap.containsKey(service.process)) {
            				BatteryApplication.mServiceMap.put(service.process, service.process);
            			}
            		}
            	}
            	// An app's default process is named after its package, so any qualifying service
            	// there skips all mode handling.
            	if (!BatteryApplication.mServiceMap.containsKey(receiver.context.getPackageName())) {
            		if (receiver.debugEnabled) {
        				receiver.debugLog.append("mServiceMap is ematy\n");
        				CrashLogger.getInstance().writeLog(receiver.debugLog.toString());
        			}
            		if (RootChecker.isRooted()) {
            			if (modeType != 6) {
            				// Worked cases: ModeId 1 with saved id 1 applies without a license
            				// check and returns. ModeId 3 with saved id 3 applies only if licensed
            				// for level 3. A saved id that differs applies nothing.
            				if (modeType == 1 && ModePrefs.getSavedModeId(receiver.prefs, modeType) == modeType) {
                        		BatteryApplication.app.getControlManager().applyMode();
                        		return;
                            }
                        	if (ModePrefs.getSavedModeId(receiver.prefs, modeType) == modeType) {
                        		if (LicenseVerifier.isLicensedForLevel(receiver.context, modeType)) {
                                	BatteryApplication.app.getControlManager().applyMode();
                    			}
                        	}
            			} else {
            				// Mode 6 ignores the saved id and needs the custom-mode flag plus a
            				// license for level 6.
            				if (ModePrefs.isCustomMode(receiver.prefs)) {
                				if (LicenseVerifier.isLicensedForLevel(receiver.context, modeType)) {
                					BatteryApplication.app.getControlManager().applyMode();
                				}
                			}
            			}
            		} else {
            			receiver.scheduleServiceAlarm();
            		}
            	} else {
            		if (receiver.debugEnabled) {
        				receiver.debugLog.append("mServiceMap is no ematy\n");
        				CrashLogger.getInstance().writeLog(receiver.debugLog.toString());
        			}
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
