// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.listener;

/** Told when the user asks a running job to stop. */
public interface StopListener {
	void onStop();
}
