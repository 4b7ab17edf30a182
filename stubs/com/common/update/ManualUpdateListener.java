// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.update;

/** For a check the user asked for: told the server's version, or the error (UpdateChecker.ERROR_*). */
public interface ManualUpdateListener {
	void onUpdateFound(VersionInfo versionInfo);

	void onUpdateError(int errorCode);
}
