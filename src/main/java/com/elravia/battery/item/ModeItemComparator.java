/*
 * Sorts ModeItem objects by ascending order value, treating a null on either side as equal.
 */
package com.elravia.battery.item;

import java.util.Comparator;

public final class ModeItemComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		ModeItem item1 = (ModeItem) o1;
		ModeItem item2 = (ModeItem) o2;
		int result = 0;
		if (item1 != null && item2 != null) {
			// Orders 2 and 5 give -3, so the item with order 2 sorts first.
			result = item1.getOrder() - item2.getOrder();
		}
		return result;
	}
}
