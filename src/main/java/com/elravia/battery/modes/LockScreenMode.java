/*
 * Locks the screen through the device policy manager, using the app's device admin receiver as the
 * admin component. lockNow throws SecurityException when the app lacks the permission, and
 * lockScreen then shows a toast instead. isAdminActive and getAdminComponent let callers check
 * for, and request, activation beforehand.
 */
package com.elravia.battery.modes;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.Toast;

import com.elravia.base.ui.CustomizeToast;
import com.elravia.battery.pro.R;
import com.elravia.battery.pro.receiver.LockDeviceAdminReceiver;

public final class LockScreenMode {

	private Context context;
	private DevicePolicyManager policyManager;
	private ComponentName adminComponent;

	private static LockScreenMode instance;

	/**
	 * The Context given on the first call is kept for the singleton's lifetime; later arguments
	 * are ignored.
	 */
	public static LockScreenMode getInstance(Context context) {
		if (instance == null) {
			instance = new LockScreenMode(context);
		}
		return instance;
	}

	private LockScreenMode(Context context) {
		this.context = context;
		adminComponent = new ComponentName(context, LockDeviceAdminReceiver.class);
		policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public final void lockScreen() {
		try {
			policyManager.lockNow();
		} catch (SecurityException e) {
			CustomizeToast.makeText(context, R.string.no_permissions, Toast.LENGTH_SHORT, R.drawable.dialog_alert_icon).show();
		}
	}

	public final ComponentName getAdminComponent() {
		return adminComponent;
	}

	public final boolean isAdminActive() {

		return policyManager.isAdminActive(adminComponent);
	}

}
