package com.elravia.battery.control;

import com.elravia.battery.adapter.ListEntry;

/**
 * Told when an app is added to or removed from the filter list.
 */
public interface AppFilterListener {
	public void onItemAdded(ListEntry entry);
	public void onItemRemoved(ListEntry entry);
}
