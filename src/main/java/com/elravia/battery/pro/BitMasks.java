package com.elravia.battery.pro;

/**
 * Bit masks of the state words in the system's battery history, as the scan's state descriptions
 * use them.
 */
public final class BitMasks {
	public static final int lowNibbleMask = 0x0000000f;
	public static final int secondByteMask = 0x0000ff00;
	public static final int thirdByteMask = 0x00ff0000;
	public static final int bit21Flag = 1 << 21;
	public static final int bit24AltFlag = 1 << 24;
	public static final int bit25Flag = 1 << 25;
	public static final int bit27Flag = 1 << 27;
	public static final int bit30Flag = 1 << 30;
}
