package com.elravia.battery.item;

/**
 * The saved settings of one battery mode, as ModePrefs loads them and ModeActivity saves them.
 */
public final class BatteryMode {

	private int id;
	private String ioScheduler;
	private int maxCpu;
	private int minCpu;
	private String cpuPolicy;
	private int killTime;
	private int sdcardValue;
	private int crazyValue;
	private int readValue;
	private int writeValue;

	public BatteryMode(int id, String ioScheduler, int maxCpu, int minCpu, String cpuPolicy, int killTime,
			int sdcardValue, int crazyValue, int readValue, int writeValue) {
		this.id = id;
		this.ioScheduler = ioScheduler;
		this.maxCpu = maxCpu;
		this.minCpu = minCpu;
		this.cpuPolicy = cpuPolicy;
		this.killTime = killTime;
		this.sdcardValue = sdcardValue;
		this.crazyValue = crazyValue;
		this.readValue = readValue;
		this.writeValue = writeValue;
	}

	public final int getId() {
		return id;
	}

	public final String getIoScheduler() {
		return ioScheduler;
	}

	public final int getMaxCpu() {
		return maxCpu;
	}

	public final int getMinCpu() {
		return minCpu;
	}

	public final String getCpuPolicy() {
		return cpuPolicy;
	}

	/**
	 * Index of the safe-kill interval; the service maps it to its check interval.
	 */
	public final int getKillTime() {
		return killTime;
	}

	public final int getSdcardValue() {
		return sdcardValue;
	}

	public final int getCrazyValue() {
		return crazyValue;
	}

	public final int getReadValue() {
		return readValue;
	}

	public final int getWriteValue() {
		return writeValue;
	}
}
