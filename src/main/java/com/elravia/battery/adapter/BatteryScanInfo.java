/*
 * Holds the totals of one battery scan: elapsed and battery times, screen, radio, Wi-Fi and
 * Bluetooth times, traffic sizes, connection descriptions and the per-category totals that
 * BatteryScanAdapter divides by. Private fields go through getters and setters, while the category
 * totals are public fields read and written directly. toString prints most of the fields for
 * logging.
 */
package com.elravia.battery.adapter;

public final class BatteryScanInfo {
	/**
	 * Each private time value has a getter and a setter, except radioDataUptime and
	 * bluetoothOnTime, which have only setters and so are read back only by toString.
	 */
	private long totalRealTime;
	private long totalUptime;
	private long totalBatteryUptime;
	private long totalBatteryRealtime;
	private long screenOnTime;
	private long signalScanningTime;
	private long wifiOnTime;
	private long wifiRunningTime;
	private long bluetoothOnTime;
	/**
	 * Received and sent sizes; BatteryScanAdapter adds them together as the denominator for
	 * traffic rows.
	 */
	private long totalReceived;
	private long totalSend;
	/**
	 * No method here sets signalLevel, so toString prints it as null.
	 */
	private String signalLevel;
	private String screenType;
	private String signalType;
	private String dataConnectionType;
	/**
	 * The three brightness values have no accessor and nothing here assigns them, so toString
	 * prints 0 for each.
	 */
	private long brightnessDark;
	private long brightnessDim;
	private long brightnessMedium;
	private long phoneOnTime;
	private long radioDataUptime;
	/**
	 * Time totals used by wake-lock rows when subMode is 0: mode 0 kernel, 1 full, 2 partial, 3
	 * window; a zero total makes that row show 0%.
	 */
	public long totalPartialTime;
	public long totalWindowTime;
	public long totalFullTime;
	public long totalKernelTime;
	/**
	 * Sum of CPU time against which each CPU row's user plus kernel time is measured.
	 */
	public long totalCpuTime;
	/**
	 * Count totals that are denominators for service, alarm, wake-lock count and power-usage rows;
	 * as with the time totals, zero yields 0%.
	 */
	public long totalServiceCount;
	public long totalAlarmsCount;
	public long totalWakeupCount;
	public long totalSyncCount;
	public long totalJobCount;
	public long totalKernelWakeCount;
	public long totalGroupCount;
	public long totalProcessCount;
	
	public final long getTotalUptime() {
		return totalUptime;
	}
	public final void setTotalUptime(long uptime) {
		this.totalUptime = uptime;
	}
	public final void setRadioDataUptime(long uptime) {
		this.radioDataUptime = uptime;
	}
	public final String getDataConnectionType() {
		return dataConnectionType;
	}
	public final void setDataConnectionType(String dataType) {
		this.dataConnectionType = dataType;
	}
	public final String getSignalType() {
		return signalType;
	}
	public final void setSignalType(String signalType) {
		this.signalType = signalType;
	}
	public final String getScreenType() {
		return screenType;
	}
	public final void setScreenType(String screenType) {
		this.screenType = screenType;
	}
	public final long getTotalRealTime() {
		return totalRealTime;
	}
	public final void setTotalRealTime(long realTime) {
		this.totalRealTime = realTime;
	}
	public final long getTotalBatteryUptime() {
		return totalBatteryUptime;
	}
	public final void setTotalBatteryUptime(long totalUptime) {
		this.totalBatteryUptime = totalUptime;
	}
	public final long getTotalBatteryRealtime() {
		return totalBatteryRealtime;
	}
	public final void setTotalBatteryRealtime(long batteryRealtime) {
		this.totalBatteryRealtime = batteryRealtime;
	}
	public final long getScreenOnTime() {
		return screenOnTime;
	}
	public final void setScreenOnTime(long time) {
		this.screenOnTime = time;
	}
	public final long getSignalScanningTime() {
		return signalScanningTime;
	}
	public final void setSignalScanningTime(long time) {
		this.signalScanningTime = time;
	}
	public final long getWifiOnTime() {
		return wifiOnTime;
	}
	public final void setWifiOnTime(long time) {
		this.wifiOnTime = time;
	}
	public final long getWifiRunningTime() {
		return wifiRunningTime;
	}
	public final void setWifiRunningTime(long time) {
		this.wifiRunningTime = time;
	}
	public final void setBluetoothOnTime(long time) {
		this.bluetoothOnTime = time;
	}
	public final long getTotalReceived() {
		return totalReceived;
	}
	public final void setTotalReceived(long totalReceived) {
		this.totalReceived = totalReceived;
	}
	public final long getTotalSend() {
		return totalSend;
	}
	public final void setTotalSend(long totalSend) {
		this.totalSend = totalSend;
	}
	public final long getPhoneOnTime() {
		return phoneOnTime;
	}
	public final void setPhoneOnTime(long phoneOnTime) {
		this.phoneOnTime = phoneOnTime;
	}
	/**
	 * Prints the first 27 fields in declaration order; the last six count totals, from
	 * totalWakeupCount on, are not printed.
	 */
	@Override
	public final String toString() {
		return "BatteryScanInfo [totalRealTime=" + totalRealTime
				+ ", totalUptime=" + totalUptime + ", totalBatteryUptime="
				+ totalBatteryUptime + ", totalBatteryRealtime="
				+ totalBatteryRealtime + ", screenOnTime=" + screenOnTime
				+ ", signalScanningTime=" + signalScanningTime
				+ ", wifiOnTime=" + wifiOnTime + ", wifiRunningTime="
				+ wifiRunningTime + ", bluetouchOnTime=" + bluetoothOnTime
				+ ", totalReceived=" + totalReceived + ", totalSend="
				+ totalSend + ", signalLevel=" + signalLevel + ", screenType="
				+ screenType + ", signalType=" + signalType
				+ ", dataConnectionType=" + dataConnectionType
				+ ", brightnessDark=" + brightnessDark + ", brightnessDim="
				+ brightnessDim + ", brightnessMedium=" + brightnessMedium
				+ ", phoneOnTime=" + phoneOnTime + ", radioDataUptime="
				+ radioDataUptime + ", totalPartialTime=" + totalPartialTime
				+ ", totalWindowTime=" + totalWindowTime + ", totalFullTime="
				+ totalFullTime + ", totalKernellTime=" + totalKernelTime
				+ ", totalCPUTime=" + totalCpuTime + ", totalServiceCount="
				+ totalServiceCount + ", totalAlarmsCount=" + totalAlarmsCount
				+ "]";
	}
}
