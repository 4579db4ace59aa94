/*
 * Group of up to three tags that takes any tag with a cover when its orientation filter is
 * UNSPECIFIED, or otherwise only tags of that orientation. Tags are stored in arrival order, and
 * forceFillItems builds a group from fewer than three items by padding the empty slots with null.
 */
package com.telvetra.personalphotos.ui.adapters.groups.items;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.MyStuffContainer;
import com.telvetra.personalphotos.data.db.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class MyStuffThreeItemGroup extends AdapterGroupItem<MyStuffContainer> {
	
	static final int MAX_ITEM_COUNT = 3;
	
	private Tag.CoverOrientation matchedOrientation;
	
	private List<MyStuffContainer> tags;

	MyStuffThreeItemGroup (Tag.CoverOrientation matchType) {
		super(R.layout.item_mystuff_three_tags, GroupItemFactory.GROUP_ID_MY_STUFF_THREE_OF_ANY, MAX_ITEM_COUNT);
		this.matchedOrientation = matchType;
		tags = new ArrayList<MyStuffContainer>(MAX_ITEM_COUNT);
	}

	@Override
	public void clear() {
		super.clear();
		tags.clear();
	}

	@Override
	public boolean findItems(List<MyStuffContainer> items) {
		return super.findItems(items);
	}
	
	/**
	 * Takes the first three items in order and appends to whatever is stored; e.g. one item with a
	 * cover gives slots item, null, null and a count of 1.
	 */
	public void forceFillItems(List<MyStuffContainer> items) {
		for(int i = 0; i < MAX_ITEM_COUNT; i++) {
			if(i < items.size()) {
				matchAndStoreItem(items.get(i));
				currentItemCount++;
			} else {
				tags.add(null);
			}
		}
	}
	
	@Override
	public List<MyStuffContainer> getAllItemsAsList() {
		return tags;
	}

	public MyStuffContainer getTag(int index) {
		// An index past the stored slots returns null rather than throwing, so a group holding
		// fewer than three tags can be read at any of its three positions.
		return index < tags.size() ? tags.get(index) : null;
	}

	@Override
	public boolean matchAndStoreItem(MyStuffContainer item) {
		boolean matched = false;
		
		if (item != null && item.getCover() != null) {
			if (matchedOrientation == Tag.CoverOrientation.UNSPECIFIED) {
				tags.add(item);
				matched = true;
			} else if (matchedOrientation == item.getCoverOrientation()) {
				tags.add(item);
				matched = true;
			}
		}
		
		return matched;
	}

}
