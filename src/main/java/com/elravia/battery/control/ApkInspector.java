/*
 * Reads entries of an APK, which is a zip archive, at a given path without extracting it. It
 * reports the size of the META-INF/CERT.RSA entry, how many of four ABI folders hold a non-empty
 * libonebattery.so, and a hash value for that library's entry in one chosen ABI. Each method opens
 * its own ZipFile and swallows every lookup failure, so a missing archive or entry yields 0. Each
 * method closes the archive through closeQuietly before returning.
 */
package com.elravia.battery.control;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.ZipFile;

public class ApkInspector {

	public static int getCertSize(String apkPath) {

		int data = 0;

		// flushes the writer over the standard output stream
		OutputStreamWriter osw = new OutputStreamWriter(System.out);
		try {
			osw.flush();
		} catch (IOException e) {
		} finally {
		}

		if (apkPath != null) {
			File apkFile = new File(apkPath);
			ZipFile zf = null;
			try {
				zf = new ZipFile(apkFile);
				// A missing entry makes getEntry return null, and the resulting exception is
				// caught, leaving data at 0; getSize() is -1 when the archive records no size, and
				// that value passes through the cast unchanged.
				data = (int) zf.getEntry("META-INF/CERT.RSA").getSize();
			} catch (Exception e) {
				// noop
			}
			closeQuietly(zf);
		}
		return data;
	}

	/**
	 * Returns 0 to 4, one for each of the armeabi, armeabi-v7a, x86 and mips folders whose
	 * libonebattery.so entry has a size above zero.
	 */
	public static int countNativeLibs(String apkPath) {
		int count = 0;

		OutputStreamWriter osw = new OutputStreamWriter(System.out);
		try {
			osw.flush();
		} catch (IOException e) {
		} finally {
		}

		if (apkPath != null) {
			File apkFile = new File(apkPath);
			boolean sucess;
			ZipFile zf = null;
			try {
				zf = new ZipFile(apkFile);
			} catch (Exception e) {
				zf = null;
			}

			if (zf != null) {
				sucess = false;
				try {
					sucess = zf.getEntry("lib/armeabi/libonebattery.so")
							.getSize() > 0L;
				} catch (Exception e) {
				}
				if (sucess) {
					++count;
				}
			}
			// These lookups also run when the archive failed to open; the call on a null zf then
			// throws and is caught, so each folder counts as absent.
			sucess = false;
			try {
				sucess = zf.getEntry("lib/armeabi-v7a/libonebattery.so")
						.getSize() > 0L;
			} catch (Exception e) {
			}
			if (sucess) {
				++count;
			}
			sucess = false;
			try {
				sucess = zf.getEntry("lib/x86/libonebattery.so").getSize() > 0L;
			} catch (Exception e) {
			}

			if (sucess) {
				++count;
			}

			sucess = false;
			try {
				sucess = zf.getEntry("lib/mips/libonebattery.so").getSize() > 0L;
			} catch (Exception e) {
			}
			
			if (sucess) {
				++count;
			}
			closeQuietly(zf);
		}
		return count;
	}

	public static int getNativeLibHash(String apkPath, int abi) {
		int data = 0;

		OutputStreamWriter osw = new OutputStreamWriter(System.out);
		try {
			osw.flush();
		} catch (IOException e) {
		} finally {
		}

		if (apkPath != null) {
			File apkFile = new File(apkPath);
			ZipFile zf = null;
			try {
				zf = new ZipFile(apkFile);
			} catch (Exception e) {
				zf = null;
			}

			// abi selects the folder: 1 armeabi, 2 armeabi-v7a, 3 x86, 4 mips; any other value
			// returns 0. These codes differ from CpuInfo.getCpuAbiType, where 2 means x86.
			if (abi == 1) {
				if (zf != null) {
					try {
						data = zf.getEntry("lib/armeabi/libonebattery.so")
								.hashCode();
					} catch (Exception e) {
					}
				}
			} else if (abi == 2) {
				try {
					data = zf.getEntry("lib/armeabi-v7a/libonebattery.so")
							.hashCode();
				} catch (Exception e) {
				}
			} else if (abi == 3) {
				try {
					data = zf.getEntry("lib/x86/libonebattery.so").hashCode();
				} catch (Exception e) {
				}
			} else if (abi == 4) {
				try {
					data = zf.getEntry("lib/mips/libonebattery.so").hashCode();
				} catch (Exception	 e) {
				}
			}
			closeQuietly(zf);
		}
		return data;
	}

	/**
	 * Ignores close errors so callers can still return the value they computed.
	 */
	private static void closeQuietly(ZipFile zf) {
		if (zf != null) {
			try {
				zf.close();
			} catch (IOException e) {
			}
		}
	}
}
