// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.report;

/** Gets a report's answer text ("" when the call failed) and whether events were due with it. */
public interface UpdateListener {
	void onUpdateResult(String response, boolean event);
}
