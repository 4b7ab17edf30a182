// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

import android.os.Environment;

/** External storage (the SD card) and the data partition; a(), b(), d(), e() keep the library's short names. */
public final class StorageUtils {

	private StorageUtils() {
	}

	public static boolean isExternalStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Total bytes of the external storage. */
	public static long a() {
		return Environment.getExternalStorageDirectory().getTotalSpace();
	}

	/** Bytes of the external storage that the app may still use. */
	public static long b() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/** Total bytes of the data partition. */
	public static long d() {
		return Environment.getDataDirectory().getTotalSpace();
	}

	/** Bytes of the data partition that the app may still use. */
	public static long e() {
		return Environment.getDataDirectory().getUsableSpace();
	}
}
