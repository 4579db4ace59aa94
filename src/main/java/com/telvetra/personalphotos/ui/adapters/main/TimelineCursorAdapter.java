/*
 * Fixes the queued cursor adapter's type parameters to plain RecyclerView view holders and
 * GridObject items, adding no members.
 */
package com.telvetra.personalphotos.ui.adapters.main;

import android.support.v7.widget.RecyclerView;

import com.telvetra.personalphotos.ui.adapters.AbstractQueuedCursorAdapter;
import com.telvetra.personalphotos.ui.adapters.model.GridObject;

public abstract class TimelineCursorAdapter extends AbstractQueuedCursorAdapter<RecyclerView.ViewHolder, GridObject> {

}
