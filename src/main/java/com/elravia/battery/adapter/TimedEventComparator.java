/*
 * Orders TimedEventItem entries by end time (startTime plus duration), latest first. For example,
 * ends of 40 and 70 give 30, so the entry ending at 70 sorts ahead.
 */
package com.elravia.battery.adapter;

import java.util.Comparator;

public final class TimedEventComparator implements Comparator {

	public final int compare(Object object1, Object object2) {
        final ListEntry entry1 = (ListEntry) object1;
        final ListEntry entry2 = (ListEntry) object2;
        int result = 0;
        if (entry1 != null && entry2 != null) {
            TimedEventItem p1 = (TimedEventItem)entry1;
            TimedEventItem p2 = (TimedEventItem)entry2;
            int t1 = p1.startTime + p1.duration;
            int t2 = p2.startTime + p2.duration;
            result = t2 - t1;
        }
        return result;
    }
}
