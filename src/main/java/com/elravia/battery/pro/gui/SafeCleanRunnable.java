package com.elravia.battery.pro.gui;

/**
 * Runs SafeCleanActivity.access$2400 on the held activity when invoked.
 */
final class SafeCleanRunnable implements Runnable {

    final SafeCleanActivity activity;

    SafeCleanRunnable(SafeCleanActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        SafeCleanActivity.access$2400(this.activity);
    }

}
