/*
 * Reports whether app op 24 is allowed for this package, calling AppOpsManager's checkOp through
 * reflection on KitKat and later. Before KitKat, or when the reflective call throws, the answer is
 * true.
 */
package com.elravia.battery.format;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * The Class PermissionChecker.
 */
public final class PermissionChecker {

	/**
	 * check AppOp
	 * @param context
	 * @return
	 */
	private static boolean checkAppOp(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) context.
                    getSystemService(Context.APP_OPS_SERVICE);
            Method method = null;
            try {
                // The method is looked up by name and signature at run time. Any lookup, cast or
                // invoke failure is caught and treated as allowed.
                method = appOps.getClass().getMethod("checkOp", int.class, int.class, String.class);
                // op 24, checked through the hidden checkOp method
                int property = (Integer) method.invoke(appOps, 24,
                        Binder.getCallingUid(), context.getPackageName());

                // Only MODE_ALLOWED counts; every other mode the call returns gives false.
                return property == AppOpsManager.MODE_ALLOWED;
            }
            catch (Exception mE) {
            }
        }

        return true;
    }
    
    /**
     * return true if allow
     * @param context
     * @return
     */
    public static boolean isAppOpAllowed(Context context) {
		// checkAppOp repeats this version check, so either layer alone gives the same result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return checkAppOp(context);
		}
		else {
			return true;
		}
    }
}
