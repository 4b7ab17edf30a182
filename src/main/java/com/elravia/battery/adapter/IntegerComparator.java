/*
 * Sorts Integer values in ascending order, e.g. 3 against 7 gives -1. It compares rather than
 * subtracts, so extreme values cannot overflow; a null argument throws.
 */
package com.elravia.battery.adapter;

import java.util.Comparator;

public final class IntegerComparator implements Comparator {

    public final int compare(Object object1, Object object2) {
        final Integer entry1 = (Integer) object1;
        final Integer entry2 = (Integer) object2;
        int result = 0;
        result = entry1.intValue() > entry2.intValue() ? 1 : entry1.intValue() == entry2.intValue() ? 0 : -1;
        return result;
    }
}
