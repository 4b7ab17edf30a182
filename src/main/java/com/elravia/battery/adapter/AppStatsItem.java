/*
 * Holds one app row for AppConsumptionAdapter. The title and description are fixed at
 * construction, and the type decides which description line the adapter shows (1, 2 or 4).
 */
package com.elravia.battery.adapter;

public final class AppStatsItem implements ListEntry{
    private int type;
    private int launches;
    public final String title; // Label
    public final String description;
    private int wakeups;
    public AppStatsItem(final int type, final String title, final String description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }
    @Override
    public final boolean isSection() {
        return false;
    }
    public final int getLaunches() {
        return launches;
    }
    public final int getWakeups() {
        return wakeups;
    }
    public final int getType() {
        return type;
    }

}
