/*
 * Heading entry for mixed lists. isSection is always true, so AppConsumptionAdapter shows its
 * title in the section part of a row.
 */
package com.elravia.battery.adapter;

public final class SectionItem implements ListEntry {
	private final String title;
	private int type;
	
	public SectionItem(String title) {
        this.title = title;
        this.type = 3;
    }
	
	public final String getTitle() {
		return title;
	}

	@Override
	public final boolean isSection() {
		return true;
	}
}
