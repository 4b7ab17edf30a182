/*
 * Device administration receiver that leaves every default DeviceAdminReceiver behavior unchanged.
 */
package com.elravia.battery.pro.receiver;

import android.app.admin.DeviceAdminReceiver;

public class LockDeviceAdminReceiver extends DeviceAdminReceiver {

}
