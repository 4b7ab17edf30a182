// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.callback;

/** Told when the user cancels what a dialog waits for. */
public interface CancelCallback {
	void onCancel();
}
