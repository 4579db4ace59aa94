/*
 * Declares one operation that turns a list of data items into the group items an adapter shows.
 */
package com.telvetra.personalphotos.ui.adapters.groups;

import com.telvetra.personalphotos.ui.adapters.groups.items.AdapterGroupItem;

import java.util.List;

public interface GroupPatternGenerator<T> {

	public List<AdapterGroupItem<T>> generateAdapterGroupsFromData(List<T> data);
	
}
