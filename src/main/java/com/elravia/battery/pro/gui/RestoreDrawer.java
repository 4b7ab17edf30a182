package com.elravia.battery.pro.gui;

import android.content.Context;

import com.elravia.battery.pro.drawer.DrawerArrowDrawable;

/**
 * Drawer arrow drawable that holds its RestoreWebViewActivity.
 */
final class RestoreDrawer extends DrawerArrowDrawable {
   final RestoreWebViewActivity activity;

   RestoreDrawer(RestoreWebViewActivity activity, Context context) {
      super(context);
      this.activity = activity;
   }
}
