/*
 * Orders PowerUsageItem entries in one of two ways, chosen at construction. Sort mode 0 puts the
 * larger time first; any other mode orders by uid. In both modes a null on either side compares as
 * equal.
 */
package com.elravia.battery.adapter;

import java.util.Comparator;

public final class PowerUsageComparator implements Comparator {

    private long sortMode;
    
    public PowerUsageComparator(long sortMode) {
        this.sortMode = sortMode;
    }
    
    public final int compare(Object object1, Object object2) {
        final ListEntry entry1 = (ListEntry) object1;
        final ListEntry entry2 = (ListEntry) object2;
        int result = 0;
        
        if (sortMode == 0) {
	        if (entry1 != null && entry2 != null) {
	        	PowerUsageItem p1 = (PowerUsageItem)entry1;
	            PowerUsageItem p2 = (PowerUsageItem)entry2;
	            // E.g. times 500 and 800 give a positive result, so the item with 800 comes first.
	            result = p2.time > p1.time ? 1 : (p2.time < p1.time ? -1 : 0);
	        }
        } else {
        	if (entry1 != null && entry2 != null) {
	        	PowerUsageItem p1 = (PowerUsageItem)entry1;
	            PowerUsageItem p2 = (PowerUsageItem)entry2;
	            // In the other mode the result is p2.uid minus p1.uid, e.g. uids 1000 and 1005
	            // give 5, so the higher uid comes first.
	            result = (int) (p2.uid - p1.uid);
	        }
        }
        return result;
    }
}
