package com.elravia.battery.adapter;

/**
 * Lets a list adapter tell section headings from data rows within one list.
 */
public interface ListEntry {
    public boolean isSection();
}
