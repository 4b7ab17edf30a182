package com.elravia.battery.pro.gui;

/**
 * Starts the cleaning on the held activity when invoked.
 */
final class SafeCleanRunnable implements Runnable {

    final SafeCleanActivity activity;

    SafeCleanRunnable(SafeCleanActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        SafeCleanActivity.startCleaning(this.activity);
    }

}
