package com.elravia.base.ui;

/**
 * The simple Array wheel adapter
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	
    /** The default items length */
    public static final int DEFAULT_LENGTH = -1;
    
    // items
    private T items[];
    // length
    private int length;
    
    /**
     * Constructor
     * @param items the items
     * @param length the max items length
     */
    public ArrayWheelAdapter(T items[], int length) {
        // length is kept exactly as given and never checked against items.length; it only feeds
        // getMaximumLength().
        this.items = items;
        this.length = length;
    }
    
    /**
     * Contructor
     * @param items the items
     */
    public ArrayWheelAdapter(T items[]) {
        this(items, DEFAULT_LENGTH);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getItem(int index) {
        // Indexes outside 0..items.length-1 return null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public int getItemsCount() {
        return items.length;
    }
    
    /**
     * {@inheritDoc}
     */
	@Override
	public int getMaximumLength() {
		// DEFAULT_LENGTH (-1) unless the two-argument constructor set it.
		return length;
	}
}
