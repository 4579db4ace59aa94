/*
 * Produces items of type T from a cursor in bounded batches and reports a total count and changed
 * item ids.
 */
package com.telvetra.personalphotos.ui.adapters.populator;

import android.database.Cursor;

import java.util.List;

public interface Populator<T> {

    int getTotalItemCount();

    List<T> populateItems(Cursor c, int processSize);

    List<Integer> getChangedItemsIds();
}
