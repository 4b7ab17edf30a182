// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.update;

import java.io.File;

/** Follows a DownloadTask: its length and bytes so far, then the file or the stop without one. */
public interface DownloadListener {
	void onDownloadLength(int length);

	void onDownloadProgress(int progress);

	void onDownloadComplete(File file);

	/** The download stopped, cancelled or failed; no file is left. */
	void onDownloadCancelled();
}
