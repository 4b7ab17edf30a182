package com.elravia.battery.pro;

/**
 * Set when the app is to finish the main screen once the service reports that it has started.
 */
public final class ExitState {

	public static boolean exitRequested;
}
