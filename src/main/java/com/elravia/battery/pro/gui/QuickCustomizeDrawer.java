package com.elravia.battery.pro.gui;

import android.content.Context;

import com.elravia.battery.pro.drawer.DrawerArrowDrawable;

/**
 * Drawer arrow drawable that holds its QuickCustomizeActivity.
 */
final class QuickCustomizeDrawer extends DrawerArrowDrawable {
    final QuickCustomizeActivity activity;

    QuickCustomizeDrawer(QuickCustomizeActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
