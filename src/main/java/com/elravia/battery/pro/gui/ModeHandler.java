package com.elravia.battery.pro.gui;

import android.os.Handler;

/**
 * Holds its ModeActivity. No message handling is defined here.
 */
final class ModeHandler extends Handler {
    final ModeActivity activity;

    ModeHandler(ModeActivity activity) {
        this.activity = activity;
    }
}
