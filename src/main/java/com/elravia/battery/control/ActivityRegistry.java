package com.elravia.battery.control;

/**
 * Holds the screen that switches between list and grid when the list mode setting changes.
 */
public final class ActivityRegistry {
	private static ActivityRegistry instance;
	private ToggleCallback listModeListener;

	public static ActivityRegistry getInstance() {
		if (instance == null) {
			instance = new ActivityRegistry();
		}
		return instance;
	}

	public final ToggleCallback getListModeListener() {
		return listModeListener;
	}

	public final void register(ToggleCallback listener) {
		this.listModeListener = listener;
	}
}
