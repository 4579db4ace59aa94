/*
 * Gives every item except the one at layout position 0 a top and bottom offset of half the
 * configured height. Two neighbouring items therefore end up a full height apart.
 */
package com.telvetra.personalphotos.ui.ext.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds vertical space between all items except the first
 */
public class VerticalHeaderSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalHeaderSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if ((parent.getChildLayoutPosition(view) != 0)) {  // skip first item
            // The offset uses integer division, so an odd height loses a pixel. A height of 15
            // gives 7 above and 7 below, a gap of 14. The gap after the first item is only one
            // half, because that item gets no offsets.
            outRect.top = verticalSpaceHeight / 2;
            outRect.bottom = verticalSpaceHeight / 2;
        }
    }

}
