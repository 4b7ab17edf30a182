// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.update;

/** For the background check: told only when the server named a version. */
public interface UpdateCheckListener {
	void onUpdateAvailable(VersionInfo versionInfo);
}
