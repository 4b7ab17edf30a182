package com.elravia.battery.pro.gui;

import android.content.Context;

import com.elravia.battery.pro.drawer.DrawerArrowDrawable;

/**
 * Drawer arrow drawable that holds its GetOneFreeActivity.
 */
final class GetOneFreeDrawer extends DrawerArrowDrawable {
    final GetOneFreeActivity activity;

    GetOneFreeDrawer(GetOneFreeActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
