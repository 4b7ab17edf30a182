/*
 * Builds the list of privileged shell commands that apply a battery mode, queuing each as a
 * StatusItem on an ItemQueue. A singleton decodes fixed command strings and file paths in its
 * constructor, and initBatteryPath loads a sectioned script once. applyTweaks then decodes that
 * script, checks device capabilities and file existence, and appends commands for script lines,
 * CPU governor and frequency limits, I/O schedulers, read-ahead values and an interval setting.
 */
package com.elravia.battery.control;

import android.os.Build;

import com.common.codec.Codec;
import com.common.util.RootChecker;
import com.common.util.StringUtils;
import com.elravia.battery.codec.XorStringCodec;
import com.elravia.battery.format.BatteryUtils;
import com.elravia.battery.item.BatteryMode;
import com.elravia.battery.pro.BatteryExec;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TweakManager {
	/**
	 * Assigned lazily by getInstance; initBatteryPath and applyTweaks read batteryPath and
	 * intervalCommand through it.
	 */
	public static TweakManager instance;

	// named after their index in encodedCommands
	private String firstCommand = "";
	private String secondCommand = "";
	private String fourthCommand = "";
	private String seventhCommand = "";
	/**
	 * Decoded from index 4; applyTweaks appends a space and 0 or 1 to it, depending on status.
	 */
	private String toggleCommand = "";
	/**
	 * Decoded from index 5; applyTweaks appends a space and the interval argument.
	 */
	private String intervalCommand = "";
    private String thirdCommand = "";

    /**
     * Decoded from index 7; applyTweaks queues a chmod 666 on this path when it is not readable.
     */
    private String firstChmodPath;
    /**
     * Decoded from index 8 and handled the same way as firstChmodPath.
     */
    private String secondChmodPath;
    /**
     * Newline-separated script text filled once by initBatteryPath; while it stays empty,
     * applyTweaks queues no script lines.
     */
    private String batteryPath = "";
    /**
     * Rebuilt by applyTweaks from batteryPath with one slot per script line; slots whose section
     * condition fails stay null. It is not reset between calls.
     */
    private String[] commandLines;
    
	private final boolean enabled = false; 
	
	/**
	 * The constructor decodes these with Codec.decode by position, so reordering the entries
	 * changes which field gets which value.
	 */
	private String[] encodedCommands = {
    		"cm0gLXIgL2RhdGEvc3lzdGVtL2JhdHRlcnlzdGF0cy5iaW4=",
    		"cm0gLXIgL2RhdGEvZGFsdmlrLWNhY2hl",
    		"L2RhdGEvc3lzdGVtL2JhdHRlcnlzdGF0cy5iaW4=",
    		"ZHVtcHN5cyBiYXR0ZXJ5aW5mbyAtLXJlc2V0",
    		"c2V0cHJvcCByby5yaWwuaGVw",
    		"c2V0cHJvcCB3aWZpLnN1cHBsaWNhbnRfc2Nhbl9pbnRlcnZhbA==",
    		"ZHVtcHN5cyBiYXR0ZXJ5c3RhdHMgLS1yZXNldA==",
			"L3N5cy9kZXZpY2VzL3N5c3RlbS9jcHUvY3B1MC9jcHVmcmVxL3NjYWxpbmdfbWF4X2ZyZXE=",
            "L3N5cy9wb3dlci93YWtlX2xvY2s="
    };
    
    /**
     * Decoding runs in field order inside one try; an exception stops it at that point, leaving
     * later command fields empty and later path fields null.
     */
    public TweakManager() {     	
		try
		{
				firstCommand = new String(Codec.decode(encodedCommands[0].getBytes()));
				secondCommand = new String(Codec.decode(encodedCommands[1].getBytes()));
                 thirdCommand = new String(Codec.decode(encodedCommands[2].getBytes()));
                 fourthCommand = new String(Codec.decode(encodedCommands[3].getBytes()));
                 toggleCommand = new String(Codec.decode(encodedCommands[4].getBytes()));
                 intervalCommand = new String(Codec.decode(encodedCommands[5].getBytes()));
                 seventhCommand = new String(Codec.decode(encodedCommands[6].getBytes()));
                 firstChmodPath = new String(Codec.decode(encodedCommands[7].getBytes()));
                 secondChmodPath = new String(Codec.decode(encodedCommands[8].getBytes()));
        } catch (Exception ignored) {}
		
    }
	
    public final String getIntervalCommand() {
		return intervalCommand;
	}
	
	/**
	 * Creates the instance on first call; there is no synchronization, so concurrent first calls
	 * may each construct one.
	 */
	public static TweakManager getInstance() {
        if (instance == null) {
            instance = new TweakManager();
        }
        return instance;
    }
	
    public final String getToggleCommand() {
		return toggleCommand;
	}

    public final String getFourthCommand() {
        return fourthCommand;
    }

    public final String getSeventhCommand() {
        return seventhCommand;
    }

    public final String getThirdCommand() {
        return thirdCommand;
    }

    public final String getFirstCommand() {
		return firstCommand;
	}
	
    public final String getSecondCommand() {
		return secondCommand;
	}
    
    /**
     * In applyTweaks each byte is passed through XorStringCodec.encodeByte to build a text prefix,
     * and a numeric value is appended to that prefix.
     */
    private final byte[] encodedPrefixA = { 8, 31, 1, 4, 26, 1, 78, 75, 26,	
    		81, 90, 30, 82, 14, 9, 23, 29, 22, 
    		23, 72, 0, 6, 0, 9, 1, 11, 81, 3, 18, 8, 22, 58, 27, 4, 24, 22, 14, 22, 
    		45, 19, 6, 31, 11, 21, 23, 30, 27, 13, 79 };
    /**
     * Decoded the same way, with a separate codec instance, and paired with encodedPrefixA in each
     * mode.
     */
    private final byte[] encodedPrefixB = { 8, 31, 1, 4, 26, 1, 78, 75, 26,
    		81, 90, 30, 82, 14, 9, 23, 29, 22,
    		23, 72, 0, 6, 0, 9, 1, 11, 81, 6, 5, 0, 6, 0, 51, 18, 18,
    		24, 30, 19, 2, 56, 26, 5, 28, 3, 12, 25, 24,
    		5, 22, 88 };
    

    /**
     * Appends commands to batchItems in three independent parts: the script and toggle when
     * writeBuild is true, the mode settings when mode is non-null, and the interval command when
     * applyInterval is true. The first argument of each StatusItem is a numeric kind: 3, 9, 12,
     * 13, 14 or 15.
     */
    public final void applyTweaks(ItemQueue batchItems, BatteryMode mode, boolean status, boolean applyInterval,
                                               int interval, boolean writeBuild)
    {	
    	if (writeBuild) {
        	
            // The permission grant is queued only above API level 19.
            if (Build.VERSION.SDK_INT > 19) {
                batchItems.add(new StatusItem(3, "pm grant com.elravia.battery.pro android.permission.BATTERY_STATS"));
            }

            try {
                if (!StringUtils.isEmpty(batteryPath)) {
                    // First pass: a line starting with # is a section header. Its remainder is
                    // decoded with Codec.decodeText and becomes prefix for the lines that follow,
                    // and all other lines are body lines. Headers and body lines of the
                    // mountoptions0, mountoptions1 and journal sections are kept only when their
                    // device checks pass; all other sections are kept unconditionally.
                    String[] linesArray = batteryPath.split("\n");
                    if (linesArray != null) {
                        commandLines = new String[linesArray.length];
                        String prefix = "";
                        for (int i = 0; i < linesArray.length; i++) {
                            final String linePath = linesArray[i];
                            if (linePath != null) {
                                if (linePath.startsWith("#")) {
                                    prefix = new String(Codec.decodeText(linePath.replace("#", "")));
                                    if ("#mountoptions0".equals(prefix)) {
                                        if (BatteryUtils.hasMmcblk0()) {
                                            commandLines[i] = prefix;
                                        }
                                    } else if ("#mountoptions1".equals(prefix)) {
                                        if (BatteryUtils.hasMmcblk1()) {
                                            commandLines[i] = prefix;
                                        }
                                    } else if ("#journal".equals(prefix)) {
                                        // The journal section needs the block path, the device
                                        // block and root access all to be present.
                                        if (BatteryUtils.hasBlockPath() && BatteryUtils.hasDevBlock() && RootChecker.isRooted()) {
                                            commandLines[i] = prefix;
                                        }
                                    } else {
                                        commandLines[i] = prefix;
                                    }

                                } else {
                                    if ("#mountoptions0".equals(prefix)) {
                                        if (BatteryUtils.hasMmcblk0()) {
                                            // The first character of a body line is a marker and
                                            // is dropped; the rest is decoded with Codec.decode.
                                            final String command = linePath.substring(1);
                                            commandLines[i] = new String(Codec.decode(command.getBytes()));
                                        }
                                    } else if ("#mountoptions1".equals(prefix)) {
                                        if (BatteryUtils.hasMmcblk1()) {
                                            final String command = linePath.substring(1);
                                            commandLines[i] = new String(Codec.decode(command.getBytes()));
                                        }
                                    } else if ("#journal".equals(prefix)) {
                                        if (BatteryUtils.hasBlockPath() && BatteryUtils.hasDevBlock() && RootChecker.isRooted()) {
                                            final String command = linePath.substring(1);
                                            commandLines[i] = new String(Codec.decode(command.getBytes()));
                                        }
                                    } else {
                                        final String command = linePath.substring(1);
                                        commandLines[i] = new String(Codec.decode(command.getBytes()));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}
            final File firstChmodFile = new File(firstChmodPath);
            if (!firstChmodFile.canRead()) {
                batchItems.add(new StatusItem(3, "chmod 666 " + firstChmodFile.getPath()));
            }
            final File secondChmodFile = new File(secondChmodPath);
            if (!secondChmodFile.canRead()) {
                batchItems.add(new StatusItem(3, "chmod 666 " + secondChmodFile.getPath()));
            }
            // Second pass: decoded headers queue nothing, and each remaining non-empty entry
            // becomes a kind 3 item in script order.
            if (commandLines != null) {
                for (int i = 0, all = commandLines.length;i < all; i++) {
                    String line = commandLines[i];
                    if (!StringUtils.isEmpty(line)) {
                        if (line.startsWith("#")) {
                            // section markers produce no command
                            if ("#mount".equals(line)) {
                            } else if ("#mountoptions0".equals(line)) {
                            } else if ("#mountoptions1".equals(line)) {
                            } else if ("#battery".equals(line)) {
                            } else if ("#internet".equals(line)) {
                            } else if ("#sleeper".equals(line)) {
                            } else if ("#misckernel".equals(line)) {
                            } else if ("#cpuscheduler".equals(line)) {
                            } else if ("#filesystem".equals(line)) {
                            } else if ("#setprop".equals(line)) {
                            } else if ("#sdcard".equals(line)) {
                            }
                        } else {
                            batchItems.add(new StatusItem(3, commandLines[i]));
                        }
                    }
                }
            }
            // status true writes 0 through toggleCommand, and false writes 1.
            if (status) {
                batchItems.add(new StatusItem(14,
                        toggleCommand + " " + 0));
            } else {
                batchItems.add(new StatusItem(14,
                        toggleCommand + " " + 1));
            }
        }
    	if (mode != null) {
    		// The number of entries accepted by CpuDirFilter bounds the per-core loops, which
    		// build paths for cpu0 up to cpu(N-1); for example, 4 entries checks cpu0 to cpu3. A
    		// null listing gives 0 and skips all per-core writes, and each path is checked for
    		// existence, so a missing core is skipped.
    		final File[] cpuFile = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter());
            int FREQ_SIZE = 0;
            if (cpuFile !=null) {
                FREQ_SIZE = cpuFile.length;
            }

	        // For each core, writes the mode's governor to scaling_governor when that file exists;
	        // an empty governor skips the whole loop.
	        if (CpuFreqManager.getInstance().isGovernorSupported()) {
				String governor = mode.getCpuPolicy();
	        	if (!StringUtils.isEmpty(governor)) {
    	        	String file = "";
	            	for (int i=0; i<FREQ_SIZE; i++) {
						file = new StringBuilder(
								"/sys/devices/system/cpu/").append("cpu").append(i)
								.append("/cpufreq/").append(
                                        "scaling_governor").toString();
   	                	if (new File(file).exists()){
	   	                	String command = CpuFreqManager.getInstance().getWriteCommand() + " " + governor + " > " + file;
	   	                	batchItems.add(new StatusItem(9, command));
	   	                	try {
	   	                		// When the governor name contains ondemand in any case, commands
	   	                		// for the ondemand sampling_rate and up_threshold files are also
	   	                		// queued if those files exist; exceptions here are ignored per
	   	                		// core.
	   	                		if (governor.toLowerCase().indexOf("ondemand") >= 0) {
	   	                			file = new StringBuilder(
											"/sys/devices/system/cpu/").append("cpu")
											.append(i).append(
                                                    "/cpufreq/")
											.append("ondemand/")
											.append("sampling_rate").toString();
			   	                    if (new File(file).exists()) {
			   	                    	command = CpuFreqManager.getInstance().getWriteCommand()+" > "+file;
			   	                    	batchItems.add(new StatusItem(9, command));
				   	                }
			   	                	file = new StringBuilder(
											"/sys/devices/system/cpu/").append("cpu")
											.append(i).append(
                                                    "/cpufreq/")
											.append("ondemand/").append(
                                                    "up_threshold").toString();
			   	                    if (new File(file).exists()) {
				   	                	command = CpuFreqManager.getInstance().getWriteCommand()+" > "+file;
				   	                    batchItems.add(new StatusItem(9, command));
			   	                    }
	   	                		}
	   	    				} catch (Exception e) {
                            }
   	                	}
	            	}
	        	}
	        }

            if (CpuFreqManager.getInstance().isFrequencySupported()) {
	        	
				int maxFreq = mode.getMaxCpu();
				// Limits of 0 or less are skipped; the max limit is queued as kind 9 and the min
				// limit below as kind 3.
				if (maxFreq > 0) {
    	        	String file = "";
					for (int i=0; i<FREQ_SIZE; i++) {
						file = new StringBuilder(
								"/sys/devices/system/cpu/").append("cpu")
								.append(i).append("/cpufreq/")
								.append("scaling_max_freq").toString();
						if (new File(file).exists()){
                            String command = CpuFreqManager.getInstance()
                            .getWriteCommand()
                            + " "
                            + maxFreq
                            + " > " + file;
                            batchItems.add(new StatusItem(
                                    9, command));
						}
					}
				}
				
				int minFreq = mode.getMinCpu();
				if (minFreq > 0) {
    	        	String file = "";
					for (int i=0; i<FREQ_SIZE; i++) {
						file = new StringBuilder(
								"/sys/devices/system/cpu/").append("cpu")
								.append(i).append("/cpufreq/")
								.append("scaling_min_freq").toString();
						if (new File(file).exists()){
                            String command = CpuFreqManager.getInstance()
                            .getWriteCommand() + " "
                            + minFreq + " > " + file;
                            batchItems.add(new StatusItem(
                                    3, command));
						}
	            	}
	        	}
            }


            // The prefixes are rebuilt on every call and paired with values by getCrazyValue: 0
            // gives 128 and 256, 1 gives 1195 and 2048, 2 gives 1366 and 2048, and 3 gives 1708
            // and 2048. A value of 4 uses the mode's read and write values, and any other value
            // queues nothing.
            int bufferBytes = 0;
            final XorStringCodec codecA = new XorStringCodec();
            final StringBuffer decodedPrefixB = new StringBuffer();
            StringBuffer decodedPrefixA = new StringBuffer();
           for (int i = 0; i < encodedPrefixA.length; ++i) {
               decodedPrefixA.append((char)codecA.encodeByte(encodedPrefixA[i]));
           }
            final XorStringCodec codecB = new XorStringCodec();
            for (int i = 0; i < this.encodedPrefixB.length; ++i) {
                decodedPrefixB.append((char)codecB.encodeByte(this.encodedPrefixB[i]));
            }
                if (mode.getCrazyValue() == 0) {
                    batchItems.add(new StatusItem(15, decodedPrefixA.toString() + "128"));
                    batchItems.add(new StatusItem(15, decodedPrefixB.toString() + "256"));
                } else if (mode.getCrazyValue() == 1) {
                    batchItems.add(new StatusItem(15, decodedPrefixA.toString() + "1195"));
                    batchItems.add(new StatusItem(15, decodedPrefixB.toString() + "2048"));
                } else if (mode.getCrazyValue() == 2) {
                    batchItems.add(new StatusItem(15, decodedPrefixA.toString() + "1366"));
                    batchItems.add(new StatusItem(15, decodedPrefixB.toString() + "2048"));
                } else if (mode.getCrazyValue() == 3) {
                    batchItems.add(new StatusItem(15, decodedPrefixA.toString() + "1708"));
                    batchItems.add(new StatusItem(15, decodedPrefixB.toString() + "2048"));
                } else if (mode.getCrazyValue() == 4) {
                    batchItems.add(new StatusItem(15, decodedPrefixA.toString() + mode.getReadValue()));
                    batchItems.add(new StatusItem(15, decodedPrefixB.toString() + mode.getWriteValue()));
                }
            // Both buffers are emptied after use, since bufferBytes is 0.
            decodedPrefixB.setLength(bufferBytes);
            decodedPrefixA.setLength(bufferBytes);

	    	final File mmcScheduler = new File("/sys/block/mmcblk0/queue/scheduler");
			String sched = mode.getIoScheduler();
	    	// The mmcblk0 scheduler is written only when its file exists and the mode names a
	    	// scheduler.
	    	if (mmcScheduler.exists() && !StringUtils.isEmpty(sched)) {
	    		if (!StringUtils.isEmpty(sched)) {
					String command = CpuFreqManager.getInstance().getWriteCommand() + " " +
	                sched + " > " + "/sys/block/mmcblk0/queue/scheduler";
	                batchItems.add(new StatusItem(
	                        3, command));
	    		}
	    	}

	    	final List<File> mtdSchedulers = BatteryUtils.listSchedulers();
	    	if (mtdSchedulers != null && !StringUtils.isEmpty(sched) ) {
		    	for (File file : mtdSchedulers) {
		    		if (file != null && file.exists()) {
		    			// Only paths matching the mtd scheduler pattern are considered. The file
		    			// contents are read through BatteryExec.readProcFile into schedulers[0],
		    			// and the write is queued only when the mode's scheduler appears there as
		    			// a substring, so an unlisted scheduler is not written.
		    			final Pattern p = Pattern.compile("/sys/block/mtd(.*?)/queue/scheduler");    		
		    			final Matcher m = p.matcher(file.getAbsolutePath());
		    			if (m != null && m.find()) {
		    				String[] schedulers = new String[1];
			        		BatteryExec.readProcFile(file.getAbsolutePath(), CpuTokenParser.flags, schedulers, null, null);
			        		if (!StringUtils.isEmpty(schedulers[0])) {
			        			if (schedulers[0].indexOf(sched) >= 0) {
			        				String command = CpuFreqManager.getInstance().getWriteCommand() + " " +
					                sched + " > " + file.getAbsolutePath();
					                batchItems.add(new StatusItem(
					                        3, command));
			        			}
			        		}
			        	}
		    		}
		    	}
		    	// The list returned by BatteryUtils is cleared after use.
		    	mtdSchedulers.clear();
	    	}
	    	
	    	final List<File> flashSdCard = BatteryUtils.listReadAheadFiles();
	    	if (flashSdCard != null && !flashSdCard.isEmpty()) {
	    		for (File file : flashSdCard) {
	    			if (file != null && file.exists()) {
			    		// Each existing read-ahead file gets the mode's sdcard value as a kind 13
			    		// item.
			    		String command = CpuFreqManager.getInstance().getWriteCommand() + " " +
		                mode.getSdcardValue() + " > " + file.getAbsolutePath();
		                batchItems.add(new StatusItem(
		                        13, command));
	    			}
	    		}
	    		flashSdCard.clear();
	    	}
    	}
    	
		if (applyInterval) {
			// intervalCommand is read from the singleton, not from this instance, so it is empty
			// if the singleton's constructor failed before index 5.
			String command = getInstance().intervalCommand + " " + interval;
			batchItems.add(new StatusItem(12, command));
		}


    }
    
    /**
     * Loads the script only while the singleton's batteryPath is empty: BatteryExec.batteryPath()
     * runs first, then getBatteryPath() supplies the text. Call this before applyTweaks with
     * writeBuild, or no script lines are queued.
     */
    public final static void initBatteryPath() {
    	if (StringUtils.isEmpty(getInstance().batteryPath)) {
			BatteryExec.getInstance().batteryPath();
        	getInstance().batteryPath = BatteryExec.getInstance().getBatteryPath();
    	}
    }
 
}
