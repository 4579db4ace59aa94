/*
 * Draws a horizontal divider drawable under every child currently attached to a RecyclerView, on
 * top of the item content. The drawable is loaded once from resources, and the line spans the list
 * width between its left and right padding.
 */
package com.telvetra.personalphotos.ui.ext.recyclerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvetra.personalphotos.R;

/**
 * A simple ItemDecoration to show line between grid items.
 */
public class LineDecorator extends RecyclerView.ItemDecoration {

    /**
     * The drawable drawn under each child. The constructor sets it through setLineDivider, so it
     * is non-null by the time onDrawOver runs.
     */
    private Drawable mDivider;

    public LineDecorator(Context context)
    {
        setLineDivider(context, R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The horizontal extent is the same for every row: the parent width minus its left and
        // right padding.
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            // The bounds are inset by 2 pixels on the left and 2 pixels at the bottom. For
            // example, with top 300 and an intrinsic height of 4, the line covers y 300 to 302.
            mDivider.setBounds(left + 2, top, right, bottom - 2);
            mDivider.draw(canvas);
        }
    }

    public void setLineDivider(Context context, int resId)
    {
        Resources resources = context.getResources();
        mDivider = resources.getDrawable(resId);
    }

}
