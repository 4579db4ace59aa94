/*
 * Gives a GridLayoutManager a vertical scroll lock: after setLocked(true), canScrollVertically
 * reports false, so the RecyclerView stops vertical scrolling and flinging.
 */
package com.telvetra.personalphotos.ui.adapters.layoutmanagers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class GridLayoutManagerLocker extends GridLayoutManager {

    /**
     * Starts false, so a new manager scrolls normally until it is locked.
     */
    private boolean isLocked;

    public GridLayoutManagerLocker(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManagerLocker(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public GridLayoutManagerLocker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }


    /**
     * setLocked only flips the field, so the lock takes effect the next time RecyclerView asks
     * this method.
     */
    @Override
    public boolean canScrollVertically() {
        return !isLocked;
    }
}
