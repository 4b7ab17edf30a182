package com.elravia.battery.control;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core folders under /sys/devices/system/cpu: "cpu" followed by digits.
 */
public final class CpuDirFilter implements FileFilter {
	public final boolean accept(File file) {
		return file.getName().matches("cpu[0-9]+");
	}
}
