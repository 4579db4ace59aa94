/*
 * Keeps only the newest items up to a fixed capacity, pre-filled with nulls so that reads by
 * distance from the back give null until enough items arrive; each add past capacity drops the
 * oldest item.
 */
package com.telvetra.personalphotos.ui.adapters.groups;

import java.util.ArrayList;
import java.util.List;

public class AutoCappedList<E> {

	private int mMaxLength;
	private List<E> internalList;
	
	public AutoCappedList(int maxLength) {
		mMaxLength = maxLength;
		
		internalList = new ArrayList<E>(maxLength);
		for(int i = 0; i < maxLength; i++) {
			internalList.add(null);
		}
	}
	
	public void add(E e) {
		if(internalList.size() < mMaxLength) {
			internalList.add(e);
		} else {
			internalList.remove(0);
			internalList.add(e);
		}
	}
	
	public E getItemAtIndex(int i) {
		return internalList.get(i);
	}
	
	public E getItemFromBackWithDistance(int distanceFromEnd) {
		if(distanceFromEnd >= mMaxLength) {
			throw new IllegalArgumentException("distanceFromEnd: " + distanceFromEnd + " is larger than the lists max length of " + mMaxLength);
		}
		// With capacity 2, distance 0 reads index 1 (newest) and distance 1 reads index 0.
		return internalList.get(mMaxLength - 1 - distanceFromEnd);
	}

}
