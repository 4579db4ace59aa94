/*
 * Gives a LinearLayoutManager a vertical scroll lock: after setLocked(true), canScrollVertically
 * reports false, so the RecyclerView stops vertical scrolling and flinging.
 */
package com.telvetra.personalphotos.ui.adapters.layoutmanagers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class LinearLayoutManagerLocker extends LinearLayoutManager {

    /**
     * Starts false, so a new manager scrolls normally until it is locked.
     */
    private boolean isLocked;

    public LinearLayoutManagerLocker(Context context) {
        super(context);
    }

    public LinearLayoutManagerLocker(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManagerLocker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
