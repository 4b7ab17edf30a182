/*
 * Gathers processor details for the device. parseCpuInfo reads /proc/cpuinfo and fills this
 * object's public fields from the labelled lines it recognises, leaving null or -1 for any label
 * it does not find. Static helpers classify Build.CPU_ABI as a small integer, count the entries
 * under /sys/devices/system/cpu/ and turn the numeric implementer and part codes into readable
 * names. Parse before reading the fields; a second parse overwrites only the fields present in the
 * new text.
 */
package com.elravia.battery.control;

import android.os.Build;

import com.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;

public final class CpuInfo {
	/**
	 * String fields receive the text after the label as returned by nextLine, so they usually
	 * begin with a space; only processorName is trimmed.
	 */
	public String modelName;
	public String processorName;
	/**
	 * -1 marks a numeric field as not found; parsing sets it through Integer.decode, which accepts
	 * hex such as 0x41 as well as decimal.
	 */
	public int implementer = -1;
	public int architecture = -1;
	public int variant = -1;
	public int part = -1;
	public int revision = -1;
	public String addressSizes;
	public String vendorId;
	public String bogomips;
	public String clflushSize;
	public String cacheAlignment;
	public String cpuFamily;
	public String model;
	public String stepping;
	public String cacheSize;
	public String physicalId;
	public String siblings;
	public String cpuCores;
	public String apicid;
	public String initialApicid;
	public String fpu;
	public String cpuidLevel;
	public String systemType;
	/**
	 * Holds the raw text only when the matching numeric field could not be decoded;
	 * cpuArchitecture works the same way.
	 */
	public String cpuImplementer;
	public String hardware;
	public String cpuModel;
	public String cpuArchitecture;

	/**
	 * Empty or armeabi-family ABIs give 1, any ABI containing x86 gives 2 (x86_64 included), and
	 * mips gives 3; others, such as arm64-v8a, keep the default 1.
	 */
	public final static int getCpuAbiType() {
		int currentAbiType = 1;
		final String cpuAbi = Build.CPU_ABI;
		if (StringUtils.isEmpty(cpuAbi) || cpuAbi.contains("armeabi")) {
			currentAbiType = 1;
		} else if (cpuAbi.contains("x86")) {
			currentAbiType = 2;
		} else if (cpuAbi.contains("mips")) {
			currentAbiType = 3;
		}

		return currentAbiType;
	}

	public static int countCpuCores() {
		CpuDirFilter cpuFilter = new CpuDirFilter();
		File cpuDir = new File("/sys/devices/system/cpu/");
		File[] cpuFiles = cpuDir.listFiles(cpuFilter);
		// listFiles returns null when the directory is missing or unreadable, which yields 0.
		return cpuFiles != null ? cpuFiles.length : 0;
	}

	public final boolean parseCpuInfo() {
		final String path_CPUINFO = "/proc/cpuinfo";
		try {
			// A failure to open the file is printed and reported as false.
			return parseCpuInfo(new FileInputStream(path_CPUINFO));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The /proc/cpuinfo text of input, read as parseCpuInfo() describes.
	 */
	final boolean parseCpuInfo(InputStream input) {
		boolean result;
		Scanner s;

		result = false;
		try {
			s = new Scanner(input);
			// Each pass handles one line. findInLine searches only the rest of the current line
			// and, on a match, moves past the label, so nextLine yields the value. A failed search
			// leaves the position unchanged, so the next label is tried on the same text.
			while (s.hasNext()) {
				if (s.findInLine("Processor\t:") != null) {
					processorName = s.nextLine();
					if (!StringUtils.isEmpty(processorName)) {
						processorName = processorName.trim();
					}
				} else
					if (s.findInLine("model name\t:") != null) {
					modelName = s.nextLine();
				} else
						if (s.findInLine("CPU implementer\t:") != null) {
					// next() reads only the first token and leaves the end of the line unread; on
					// the next pass no label matches it and the final else consumes it. Example:
					// "CPU implementer\t: 0x41" gives 65.
					final String sval = s.next();
					try {
						implementer = Integer.decode(sval);
					} catch (Exception ignore) {
						cpuImplementer = sval;
					}
				} else if (s.findInLine("CPU variant\t:") != null) {
					try {
						variant = Integer.decode(s.next());
					} catch (Exception ignore) {
					}
				} else if (s.findInLine("CPU architecture:") != null) {
					final String sval = s.next();
					try {
						architecture = Integer.decode(sval);
					} catch (Exception ignore) {
						cpuArchitecture = sval;
					}
				} else
							if (s.findInLine("CPU part\t:") != null) {
					try {
						part = Integer.decode(s.next());
					} catch (Exception ignore) {
					}
				} else if (s.findInLine("CPU revision\t:") != null) {
					try {
						revision = Integer.decode(s.next());
					} catch (Exception ignore) {
					}
				} else if (s.findInLine("address sizes\t:") != null) {
					addressSizes = s.nextLine();
				} else if (s.findInLine("vendor_id\t:") != null) {
					vendorId = s.nextLine();
				} else if (s.findInLine("bogomips\t:") != null
						|| s.findInLine("BogoMIPS\t:") != null) {
					bogomips = s.nextLine();
				} else if (s.findInLine("clflush size\t:") != null) {
					clflushSize = s.nextLine();
				} else if (s.findInLine("cache_alignment\t:") != null) {
					cacheAlignment = s.nextLine();
				} else if (s.findInLine("cpu family\t:") != null) {
					cpuFamily = s.nextLine();
				} else if (s.findInLine("model\t\t:") != null) {
					// The two tabs keep "model name" and "cpu model" lines, which have one tab,
					// out of this branch.
					model = s.nextLine();
				} else if (s.findInLine("stepping\t:") != null) {
					stepping = s.nextLine();
				} else if (s.findInLine("cache size\t:") != null) {
					cacheSize = s.nextLine();
				} else if (s.findInLine("physical id\t:") != null) {
					physicalId = s.nextLine();
				} else if (s.findInLine("siblings\t:") != null) {
					siblings = s.nextLine();
				} else if (s.findInLine("apicid\t\t:") != null) {
					// The two tabs keep "initial apicid\t:" lines for their own branch below.
					apicid = s.nextLine();
				} else if (s.findInLine("initial apicid\t:") != null) {
					initialApicid = s.nextLine();
				} else if (s.findInLine("fpu\t\t:") != null) {
					fpu = s.nextLine();
				} else if (s.findInLine("cpuid level\t:") != null) {
					cpuidLevel = s.nextLine();
				} else if (s.findInLine("cpu cores\t:") != null) {
					cpuCores = s.nextLine();
				} else if (s.findInLine("system type\t:") != null) {
					systemType = s.nextLine();
				} else if (s.findInLine("Hardware\t:") != null) {
					hardware = s.nextLine();
				} else if (s.findInLine("cpu model\t:") != null) {
					cpuModel = s.nextLine();
				} else {
					// Without this step an unmatched line would never be consumed, and the loop
					// would keep testing the same text.
					s.nextLine();
				} // skip other entries
			}
			s.close();
			// true means the stream was scanned to the end, not that any field was found; empty
			// input also returns true.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlisted codes come back as text, for example 0x4e gives "unknown (0x4e)", so the result is
	 * never null.
	 */
	public static String getImplementerName(int value) {
		String implName = null;
		switch (value) {
			case 0x41: // 'A'
				implName = "ARM";
				break;
			case 0x56: // 'V'
				implName = "Marvell";
				break;
			case 0x51: // 'Q'
				implName = "Qualcomm";
				break;
			case 0x4D: // 'M'
				implName = "Motorola";
				break;
			case 0x44: // 'D'
				implName = "Digital Equipment Corporation";
				break;
			case 0x69: // 'i'
				implName = "Intel";
				break;
			default:
				implName = "unknown (0x" + Integer.toHexString(value) + ")";
				break;
		}

		return implName;
	}

	/**
	 * Matches on the part number alone, without checking the implementer; unlisted values give hex
	 * in parentheses, for example 0xd07 gives "(0xd07)".
	 */
	public static String getPartName(int value) {
		String partName = null;
		switch (value) {
			case 0xC05:
				partName = "Cortex-A5";
				break;
			case 0xC07:
				partName = "Cortex-A7";
				break;
			case 0xC08:
				partName = "Cortex-A8";
				break;
			case 0xC09:
				partName = "Cortex-A9";
				break;
			case 0xC0F:
				partName = "Cortex-A15";
				break;
			case 0xC14:
				partName = "Cortex-R4";
				break;
			case 0xC15:
				partName = "Cortex-R5";
				break;
			case 0xC20:
				partName = "Cortex-M0";
				break;
			case 0xC21:
				partName = "Cortex-M1";
				break;
			case 0xC23:
				partName = "Cortex-M3";
				break;
			case 0xC24:
				partName = "Cortex-M4";
				break;
			case 0xd03:
				partName = "Cortex-A53";
				break;

			case 0x920:
				partName = "ARM920";
				break;
			case 0x926:
				partName = "ARM926";
				break;
			case 0xA26:
				partName = "ARM1026";
				break;
			case 0xb02:
				partName = "ARM11mpcore";
				break;
			case 0xb36:
				partName = "ARM1136";
				break;
			case 0xb56:
				partName = "ARM1156";
				break;
			case 0xb76:
				partName = "ARM1176";
				break;

			case 0x06f: // 111
				partName = "Snapdragon S4 Pro (Krait)";
				break;
			case 0x04d: // 77
				partName = "Snapdragon S4 Plus (Krait)";
				break;
			case 0x00f: // 15
				partName = "Snapdragon S1 (Scorpion)";
				break;
			case 0x02d: // 45
				partName = "Snapdragon S3 (Scorpion)";
				break;

			default:
				partName = "(0x" + Integer.toHexString(value) + ")";
				break;
		}

		return partName;
	}

	@Override
	public final String toString() {
		return "SOCInfos [modelName=" + modelName + ", processorName="
				+ processorName + ", implementer=" + implementer
				+ ", architecture=" + architecture + ", variant=" + variant
				+ ", part=" + part + ", revision=" + revision
				+ ", addressSizes=" + addressSizes + ", vendorId=" + vendorId
				+ ", bogomips=" + bogomips + ", clflushSize=" + clflushSize
				+ ", cacheAlignment=" + cacheAlignment + ", cpuFamily="
				+ cpuFamily + ", model=" + model + ", stepping=" + stepping
				+ ", cacheSize=" + cacheSize + ", physicalId=" + physicalId
				+ ", siblings=" + siblings + ", cpuCores=" + cpuCores
				+ ", apicid=" + apicid + ", initialApicid=" + initialApicid
				+ ", fpu=" + fpu + ", cpuidLevel=" + cpuidLevel
				+ ", systemType=" + systemType + ", cpuImplementer="
				+ cpuImplementer + ", hardware=" + hardware
				+ ", cpuArchitecture=" + cpuArchitecture + "]";
	}
}
