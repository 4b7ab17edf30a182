/*
 * Adds setup to RowHost. createView builds and returns the row's view from a window, inflater,
 * item, context, embedded flag and text colour, and two setters attach a Marker and a
 * DialogListener.
 */
package com.elravia.battery.slider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.elravia.battery.control.Marker;
import com.elravia.battery.item.ModeItem;
import com.elravia.battery.pro.gui.dialog.DialogListener;

public interface SettingRow extends RowHost {
    View createView(Window window, LayoutInflater layoutInflater,
            ModeItem setting, Context context, boolean embedded,
            int textColor);

    void setChangeListener(Marker onChange);

    void setRowListener(DialogListener dialogListener);
}
