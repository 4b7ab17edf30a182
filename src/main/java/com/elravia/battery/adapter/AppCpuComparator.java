/*
 * Orders AppCpuItem entries by total CPU time (kernel plus user), largest first. A null on either
 * side compares as equal, and any other entry type fails the cast.
 */
package com.elravia.battery.adapter;

import java.util.Comparator;

public final class AppCpuComparator implements Comparator {

	public final int compare(Object object1, Object object2) {
        final ListEntry entry1 = (ListEntry) object1;
        final ListEntry entry2 = (ListEntry) object2;
        int result = 0;
        if (entry1 != null && entry2 != null) {
            AppCpuItem p1 = (AppCpuItem)entry1;
            AppCpuItem p2 = (AppCpuItem)entry2;
            long t1 = p1.krnTime + p1.usrTime;
            long t2 = p2.krnTime + p2.usrTime;
            result = (t2 > t1) ? 1 : ((t2 < t1) ? -1 : 0);
        }
        return result;
    }
}
