package com.telvetra.personalphotos.ui.adapters.groups.items;

import java.util.List;

/**
 * A layout slot holding a fixed number of items. currentItemCount counts how many have been
 * stored.
 */
public abstract class AdapterGroupItem<T> {
	
	private int layoutResourceId;
	private int itemViewType;
	
	private int requiredItemCount;
	protected int currentItemCount;
	
	/**
	 * Create a new AdapterGroupItem
	 * 
	 * @param layoutResourceId Layout resource int id of this AdapterGroupItem
	 * @param itemViewType unique id (relative to other AdapterGroupItems in the adapter)
	 * @param requiredItemCount number of items this group needs to be considered complete during generation
	 */
	public AdapterGroupItem(int layoutResourceId, int itemViewType, int requiredItemCount) {
		this.layoutResourceId = layoutResourceId;
		this.itemViewType = itemViewType;
		this.requiredItemCount = requiredItemCount;
	}
	
	/**
	 * Should remove all internally stored information for this item. Every class that inherits from this
	 * must also call super.clear()
	 */
	public void clear() {
		currentItemCount = 0;
	}
	
	/**
	 * Iterates over a list of T items and tries to match them to this AdapterGroupItem.
	 * It will stop iterating when all items have been iterated over or this AdapterGroupItem
	 * has been filled, respectively
	 * 
	 * @param items list of items to try and match to this AdapterGroupItem
	 * @return true if the last item checked was matched
	 */
	public boolean findItems(List<T> items) {
		// The result reflects only the last item checked, not whether the group was filled.
		boolean isChanged = false;
		
		// Each call starts from an empty group, which drops any items matched before.
		clear();
		
		// A list shorter than requiredItemCount is never scanned, and the result is false.
		if (items.size() >= requiredItemCount) {
			for(int i = 0; i < items.size(); i++) {
				isChanged = matchAndStoreItem(items.get(i));
				if(isChanged) {
					currentItemCount++;
				}
				if(currentItemCount == requiredItemCount) {
					break;
				}
			}
		}
		
		return isChanged;
	}
	
	/**
	 * Tries to store the given T in this AdapterGroupItem
	 * 
	 * @param item possible T to be used in this item
	 * @return true if the item was stored in this AdapterGroupItem
	 */
	public abstract boolean matchAndStoreItem(T item);
	
	public int getLayoutResourceId() {
		return layoutResourceId;
	}
	
	public int getItemViewType() {
		return itemViewType;
	}
	
	public int getRequiredItemCount() {
		return requiredItemCount;
	}
	
	public int getCurrentItemCount() {
		return currentItemCount;
	}
	
	/**
	 * @return list of currently stored items (can include empty slots / null entries if incomplete)
	 */
	public abstract List<T> getAllItemsAsList();
	
}
