/*
 * Records crashes and free-form messages to files in a folder on external storage. As an uncaught
 * exception handler, uncaughtException logs the throwable and writes device properties, a
 * timestamp and the stack trace to one error file, then kills the process. writeLog writes a
 * timestamped message to a second file. Both methods create the folder when it is missing and open
 * their file without append, so each write replaces what the file held before. getInstance lazily
 * creates one shared instance.
 */
package com.elravia.battery.logging;

import android.os.Environment;
import android.os.SystemProperties;
import android.util.Log;

import com.common.util.StringUtils;
import com.common.util.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashLogger implements Thread.UncaughtExceptionHandler{
	/**
	 * Built once, when the instance is created, from the external storage root plus two
	 * subfolders; both writers and getLogDir use this path.
	 */
	private String logDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"onebatterypro"+
			File.separator+"onelg";
	private static CrashLogger instance;
	
	/**
	 * @return the instance
	 */
	public static CrashLogger getInstance() {
		if(instance == null){
			instance = new CrashLogger();
		}
		return instance;
	}
	
	/**
	 * Renders the full printStackTrace output into a string, and returns "" for a null throwable.
	 * If that runs out of memory it falls back to the message alone, where a null message becomes
	 * "null" through the string concatenation, and returns "" if even that fails.
	 */
	private static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printer = new PrintWriter(writer);
            throwable.printStackTrace(printer);
            return writer.toString();
        } catch (OutOfMemoryError e) {
           
            try {
                StringWriter writer = new StringWriter();
                writer.append(throwable.getMessage() + "");
                return writer.toString();
            } catch (OutOfMemoryError e2) {
                return "";
            }
        }
    }
	
	/**
	 * @return the logDir
	 */
	public final String getLogDir() {
		return logDir;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// Everything that can fail is inside this try, so a logging failure is only logged and the
		// process is still killed below.
		try {
			Log.e("CrashHandler", "error", ex);
			if (Environment.getExternalStorageDirectory() != null) {

				File file = new File(logDir);
				// The folder tree is created only when missing; if the first mkdirs reports
				// failure, it is tried once more.
				if (!file.isDirectory()) {
					if (!file.mkdirs()) {
						file.mkdirs();
					}
				}
				
				String devmodel = SystemProperties.get("ro.product.model");
				OutputStreamWriter writer2 = new OutputStreamWriter(new FileOutputStream(logDir + File.separator
						+ "errbattery" + ".lg"), "UTF-8");
				BufferedWriter writer = new BufferedWriter(writer2);
				String version = SystemProperties.get("ro.build.version.sdk");
				String release = SystemProperties.get("ro.build.version.release");
				String manufacture = SystemProperties.get("ro.product.manufacturer");
				String product = SystemProperties.get("ro.product.name");

				// Each property is written as "Label:value" on its own line, and only when it is
				// non-empty.
				if (!StringUtils.isEmpty(devmodel)) {
					writer.write("Model" + ":" + devmodel + "\n");
				}
				if (!StringUtils.isEmpty(manufacture)) {
					writer.write("Manufacturer" + ":" + manufacture + "\n");
				}
				if (!StringUtils.isEmpty(version)) {
					writer.write("Version" + ":" + version + "\n");
				}
				if (!StringUtils.isEmpty(release)) {
					writer.write("Release Version" + ":" + release + "\n");
				}
				if (!StringUtils.isEmpty(product)) {
					writer.write("ProductName" + ":" + product + "\n");
				}

				writer.write(DateUtils.format(System.currentTimeMillis())+ "\n");
				writer.write(stackTraceToString(ex)+"\n");
				
				// Closing flushes the BufferedWriter; without it the buffered text would not reach
				// the file.
				writer.close();
			}
		} catch (Exception e) {
			Log.e("crash handler", "load file failed...", e);
		}

		// Runs whether or not the file was written, so the crashed process always ends here.
		android.os.Process.killProcess(android.os.Process.myPid());

	}
	
	 /**
	  * Does nothing for a null or empty message, and swallows every exception. The finally block
	  * closes the writer even when the write throws.
	  */
	 public final void writeLog(String message){
		 try {
			 if(message != null && !"".equals(message)){
			 if (Environment.getExternalStorageDirectory() != null) {
					
					File file = new File(logDir);
					if (!file.isDirectory()) {
					if (!file.mkdirs()) {
					file.mkdirs();
					}
					}
					
					OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(logDir + File.separator
					+ "batterylg" + ".lg"), "UTF-8");

					BufferedWriter bw = new BufferedWriter(writer);
					try {
					bw.write(DateUtils.format(System.currentTimeMillis())+": \n"+message+"\n");
					} finally {
					
					bw.close();
					}
					}
			 }
				}catch (Exception e) {
			}
	  }
}
