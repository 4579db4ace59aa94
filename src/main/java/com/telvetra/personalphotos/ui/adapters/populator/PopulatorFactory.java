/*
 * Builds a TagPopulator from the given source and type filters and minimum photo count and returns
 * it as a Populator.
 */
package com.telvetra.personalphotos.ui.adapters.populator;

import com.telvetra.personalphotos.data.db.model.MyStuffContainer;

public class PopulatorFactory {
	
	
	public static Populator<MyStuffContainer> newDefaultTagPopulator(String filterSources, String filterTypes, int threshold) {
		return new TagPopulator(filterSources, filterTypes, threshold);
	}
}
