/*
 * Group that holds one tag whose cover is landscape; the inherited findItems scans for the first
 * such tag and stops there, since one item completes the group. Clearing drops the stored tag
 * along with the count.
 */
package com.telvetra.personalphotos.ui.adapters.groups.items;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.MyStuffContainer;
import com.telvetra.personalphotos.data.db.model.Tag;

import java.util.Arrays;
import java.util.List;

public class MyStuffLandscapeGroup extends AdapterGroupItem<MyStuffContainer> {

	private MyStuffContainer mLandscapeTag;
	
	MyStuffLandscapeGroup() {
		super(R.layout.item_mystuff_landscape_tag, GroupItemFactory.GROUP_ID_MY_STUFF_LANDSCAPE, 1);
	}

	@Override
	public void clear() {
		super.clear();
		mLandscapeTag = null;
	}

	@Override
	public List<MyStuffContainer> getAllItemsAsList() {
		// For a cleared group this is a one-element list holding null, so the group always reports
		// one slot.
		return Arrays.asList(mLandscapeTag);
	}

	public MyStuffContainer getLandscapeTag() {
		return mLandscapeTag;
	}

	@Override
	public boolean matchAndStoreItem(MyStuffContainer t) {
		boolean matched = false;
		
		if (t != null && t.getCover() != null && t.getCoverOrientation() == Tag.CoverOrientation.LANDSCAPE) {
			mLandscapeTag = t;
			matched = true;
		}
		
		return matched;
	}

}
