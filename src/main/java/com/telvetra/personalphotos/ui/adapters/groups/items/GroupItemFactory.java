package com.telvetra.personalphotos.ui.adapters.groups.items;

import com.telvetra.personalphotos.data.db.model.MyStuffContainer;
import com.telvetra.personalphotos.data.db.model.Tag;

/**
 * Maps group ids to new group items; the ids double as adapter view types.
 */
public class GroupItemFactory {

	public final static int GROUP_ID_MY_STUFF_LANDSCAPE = 1;
	public final static int GROUP_ID_MY_STUFF_THREE_OF_ANY = 2;
	
	/**
	 * Returns a new AdapterGroupItem that refers to the items given by groupId
	 * 
	 * @param groupId id of the group type to create
	 * @return new, empty group item
	 * @throws IllegalArgumentException throws exception if the groupId does not refer to an implemented item
	 */
	public static AdapterGroupItem<MyStuffContainer> newTagGroupItemForId(int groupId) {		
		AdapterGroupItem<MyStuffContainer> newItem = null;
		
		switch(groupId) {
		// Example: id 1 gives a one-slot landscape group, id 2 a three-slot group of any
		// orientation.
		case GROUP_ID_MY_STUFF_LANDSCAPE:
			newItem = new MyStuffLandscapeGroup();
			break;
			
		case GROUP_ID_MY_STUFF_THREE_OF_ANY:
			newItem = new MyStuffThreeItemGroup(Tag.CoverOrientation.UNSPECIFIED);
			break;
		
		default:
			// Any id other than 1 or 2 is rejected.
			throw new IllegalArgumentException("No group found for that id: " + groupId);
		}
		
		return newItem;
	}
	
}
