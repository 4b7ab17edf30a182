package com.elravia.battery.pro.gui;

import android.content.Context;

import com.elravia.battery.pro.drawer.DrawerArrowDrawable;

/**
 * Drawer arrow drawable that holds its BatteryOptimizeActivity.
 */
final class BatteryOptimizeDrawer extends DrawerArrowDrawable {
    final BatteryOptimizeActivity activity;

    BatteryOptimizeDrawer(BatteryOptimizeActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
