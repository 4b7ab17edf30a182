package com.elravia.base.ui;

/**
 * The items shown by a {@link WheelView}.
 */
public interface WheelAdapter {

	int getItemsCount();

	/** The text of the item, or null for an index outside the items. */
	String getItem(int index);

	/** The length in characters of the longest item, or -1 when unknown. */
	int getMaximumLength();
}
