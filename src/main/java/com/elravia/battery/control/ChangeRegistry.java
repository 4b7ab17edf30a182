package com.elravia.battery.control;

/**
 * Holds the screens that reload their quick settings after the customisation changes: the one
 * registered last and the one registered before it.
 */
public final class ChangeRegistry {
	private static ChangeRegistry instance;
	private ActionCallback firstListener;
	private ActionCallback secondListener;

	public static ChangeRegistry getInstance() {
		if (instance == null) {
			instance = new ChangeRegistry();
		}
		return instance;
	}

	public final ActionCallback getFirstListener() {
		return firstListener;
	}

	public final ActionCallback getSecondListener() {
		return secondListener;
	}

	public final void register(ActionCallback listener) {
		if (listener != firstListener) {
			secondListener = firstListener;
			firstListener = listener;
		}
	}
}
