/*
 * Receives a loader job's result, either a ready adapter or the raw cursor on cache paths.
 */
package com.telvetra.personalphotos.ui.fragments.main.jobs;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public interface TagsLoaderListener {
    void onAdapterReady(RecyclerView.Adapter adapter);
    void updateDateWithCache(Cursor cursor);
}
