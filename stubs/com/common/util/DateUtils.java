// Replaces a class of an outside helper library (com.common) that can't be had.
package com.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private DateUtils() {
	}

	/** Calendar days between the two dates in the default time zone, never negative: 23:59 and 00:01 of the next day are 1 apart. */
	public static long daysBetween(Date first, Date second) {
		return Math.abs(dayNumber(first.getTime()) - dayNumber(second.getTime()));
	}

	/** The time as "yyyy-MM-dd HH:mm:ss" in the default time zone. */
	public static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static long dayNumber(long time) {
		long local = time + TimeZone.getDefault().getOffset(time);
		return (long) Math.floor((double) local / DAY);
	}
}
