/*
 * Lazily created shared instance, built on the first getInstance call and reused after that, that
 * exposes its CleanupCallback handler through getHandler.
 */
package com.elravia.battery.control;

public final class CleanupManager {
    public static CleanupManager instance;
    private CleanupCallback handler;

    public static CleanupManager getInstance() {
        if (instance == null) instance = new CleanupManager();
        return instance;
    }

    public final CleanupCallback getHandler() {
        return this.handler;
    }
}
