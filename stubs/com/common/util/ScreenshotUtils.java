// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public final class ScreenshotUtils {

	private ScreenshotUtils() {
	}

	/** The view drawn onto a new bitmap of its size; null while it has no size. */
	public static Bitmap captureView(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes the bitmap as PNG to path; false when there is none or writing fails. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Root folder of the external storage. */
	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
