package com.telvetra.personalphotos.ui.ext.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds horizontal space between all items except the first
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * In pixels; an odd width is halved with integer division, so 21 gives 10 + 10.
     */
    private final int horizontalSpaceWidth;

    public HorizontalSpaceItemDecoration(int horizontalSpaceWidth) {
        this.horizontalSpaceWidth = horizontalSpaceWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Position 0 gets no offset; every later item gets half the space on each side, so two
        // neighbours are separated by the full width (e.g. 20 gives 10 + 10).
        if ((parent.getChildLayoutPosition(view) != 0)) {  // skip first item
            outRect.left = horizontalSpaceWidth / 2;
            outRect.right = horizontalSpaceWidth / 2;
        }
    }

}
