/*
 * Orders BatteryEntry objects from highest to lowest, either by their fragment's power or by their
 * score, as chosen by the sortBy value given to the constructor.
 */
package com.elravia.battery.adapter;

import java.util.Comparator;

public final class BatteryEntryComparator implements Comparator{
	
	private int sortBy = 1;
	public BatteryEntryComparator(int sortBy) {
		super();
		this.sortBy = sortBy;
	}

	@Override
	public final int compare(Object object1, Object object2) {
		BatteryEntry entry1 = (BatteryEntry) object1;
		BatteryEntry entry2 = (BatteryEntry) object2;
		// sortBy 1 orders by fragment power, anything else by score; both descending
		if(sortBy == 1){
			// Power is narrowed to float, so powers that differ only past float precision compare
			// as equal; a NaN on either side fails all three tests and falls through to return 0.
			Float f1 = Float.valueOf((float) entry1.getFragment().getPower());
	        Float f2 = Float.valueOf((float) entry2.getFragment().getPower());
	        if (f1 < f2) {
	            return 1;
	        } else if(f1.floatValue() == f2.floatValue()){
	        	return 0;
	        } else if (f1 > f2){
	        	return -1;
	        }
		}else {
			double score1 = entry1.getScore();
			double score2 = entry2.getScore();
			if(score1 < score2){
				return 1;
			}else if(score1 == score2){
				return 0;
			}else if(score1 > score2){
				return -1;
			}
		}
		return 0;
	}

}
