/*
 * Holds one slider's stream index, stream maximum, label and seek bar; it is stored as the seek
 * bar's tag so that VolumeControlDialog can read it back when the slider is released.
 */
package com.elravia.battery.pro.gui.dialog;

import android.widget.TextView;

import com.elravia.base.ui.widgets.DiscreteSeekBar;

final class VolumeSliderState {
    int index;
    int maxVolume;
    TextView label;
    DiscreteSeekBar seekBar;

    final com.elravia.battery.pro.gui.dialog.VolumeControlDialog owner;

    VolumeSliderState(VolumeControlDialog controlDialog) {
        super();
        owner = controlDialog;
    }
}
