package com.elravia.battery.pro.gui;

import android.content.Context;

import com.elravia.battery.pro.drawer.DrawerArrowDrawable;

/**
 * Drawer arrow drawable that holds its PayWebViewActivity.
 */
final class PayDrawer extends DrawerArrowDrawable {
   final PayWebViewActivity activity;

   PayDrawer(PayWebViewActivity activity, Context context) {
      super(context);
      this.activity = activity;
   }
}
