/*
 * Contract shared by rows: return their ModeItem and refresh from current state.
 */
package com.elravia.battery.slider;

import com.elravia.battery.item.ModeItem;

public interface RowHost {
    ModeItem getSetting();

    void refresh();
}
