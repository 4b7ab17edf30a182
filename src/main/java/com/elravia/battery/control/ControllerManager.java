package com.elravia.battery.control;

import com.elravia.battery.pro.gui.dialog.TipActionListener;

/**
 * Holds the screen that shows the first-run tip, so BaseActivity can pass it the touches that
 * move the tip on.
 */
public final class ControllerManager {
	private static ControllerManager instance;
	private TipActionListener controller;

	public static ControllerManager getInstance() {
		if (instance == null) {
			instance = new ControllerManager();
		}
		return instance;
	}

	public final TipActionListener getController() {
		return controller;
	}

	public final void register(TipActionListener controller) {
		this.controller = controller;
	}
}
