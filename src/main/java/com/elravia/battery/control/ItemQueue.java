/*
 * Queues StatusItem objects first-in first-out on a Vector, whose individual methods are
 * synchronized.
 */
package com.elravia.battery.control;

import java.util.Vector;

public final class ItemQueue {
	private Vector items;
	
	public ItemQueue()  {
	 	items = new Vector();
	}
	
	public final void add(StatusItem item){
		items.add(item);
	}
	
	public final void clear(){
		items.clear();
	}
	
	public final int size(){
		return items.size();
	}
	
	/**
	 * firstElement throws on an empty queue, so check isEmpty first; a null head is returned but
	 * not removed.
	 */
	public final StatusItem poll(){
		StatusItem firstItem = null;
		
		firstItem = (StatusItem)items.firstElement();
		if (firstItem != null) {
			items.removeElementAt(0);	
		}
		
		return firstItem;
	}
	
	public final boolean isEmpty(){
		return items.isEmpty();
	}
}
