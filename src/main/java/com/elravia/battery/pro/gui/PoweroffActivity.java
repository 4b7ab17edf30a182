/*
 * An empty FragmentActivity subclass with no members of its own.
 */
package com.elravia.battery.pro.gui;

import android.support.v4.app.FragmentActivity;

public class PoweroffActivity extends FragmentActivity {
}
