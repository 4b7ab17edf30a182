/*
 * Orders ProcessCpuInfo entries by kernel plus user time, busiest first, reading the values
 * through their getters. A null on either side compares as equal, and other entry types fail the
 * cast.
 */
package com.elravia.battery.adapter;

import java.util.Comparator;

public final class ProcessCpuComparator implements Comparator {

	public final int compare(Object object1, Object object2) {
        final ListEntry entry1 = (ListEntry) object1;
        final ListEntry entry2 = (ListEntry) object2;
        int result = 0;
        if (entry1 != null && entry2 != null) {
            ProcessCpuInfo p1 = (ProcessCpuInfo)entry1;
            ProcessCpuInfo p2 = (ProcessCpuInfo)entry2;
            // The sums are longs, so large tick counts add up without int overflow.
            long t1 = p1.getKrnTime() + p1.getUsrTime();
            long t2 = p2.getKrnTime() + p2.getUsrTime();
            // E.g. t1 = 100 and t2 = 250 give a positive result, so p2 sorts ahead of p1.
            result = (t2 > t1) ? 1 : ((t2 < t1) ? -1 : 0);
        }
        return result;
    }
}
