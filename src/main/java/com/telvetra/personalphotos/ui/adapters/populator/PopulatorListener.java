/*
 * Receives each populated batch with its changed ids, then a single completion call.
 */
package com.telvetra.personalphotos.ui.adapters.populator;

import java.util.List;

public interface PopulatorListener<I> {

    void onItemsPopulated(List<I> items, List<Integer> changedItemsIds);

    void onPopulationComplete();
}
