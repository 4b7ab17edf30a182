// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.log;

/** Gets the log upload's answer text, "" when the call failed. */
public interface LogInfoListener {
	void onLogInfoResult(String response);
}
