/*
 * Estimates whether a RecyclerView's content fits within a given height, using the heights of
 * children already laid out. The media and tags checks take child 0 as a header sample and child 1
 * as an item sample. They then walk the adapter items, add header heights and item rows of three,
 * and stop as soon as the running estimate exceeds the height. shouldLockMyStuff simply adds up
 * the children's own heights.
 */
package com.telvetra.personalphotos.ui.fragments.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvetra.personalphotos.ui.adapters.model.GridObject;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.tags.adapter.TagsAdapter;

public class LockerHelper {


    /**
     * Returns true if the estimated media content height fits within the given height,
     * using the heights of the children already laid out.
     */
    public static boolean shouldLockMediaLayout(int layoutHeight, MediaAdapter adapter,
                                                RecyclerView.LayoutManager layoutManager, boolean forEvents) {
        int headerHeight;
        int eventHeight;
        int totalContentHeight;
        int mediaContentHeight;
        int numberOfHeaders;
        int spans = 0;

        // A missing sample child counts as height 0, so items of that kind add nothing to the
        // estimate.
        View mediaFirstChild = layoutManager.getChildAt(0);
        if (mediaFirstChild != null) {
            headerHeight = mediaFirstChild.getHeight();
        } else {
            headerHeight = 0;
        }

        View mediaSecondChild = layoutManager.getChildAt(1);
        if (mediaSecondChild != null) {
            mediaContentHeight = mediaSecondChild.getHeight();
        } else {
            mediaContentHeight = 0;
        }

        // eventHeight is taken from the first EVENT position whose child view exists at that
        // index.
        eventHeight = -1;

        numberOfHeaders = 0;
        totalContentHeight = 0;

        for (int i = 0; i < adapter.getItemCount(); i++) {
            GridObject.Type type = GridObject.Type.values()[adapter.getItemViewType(i)];
            switch (type) {
                case HEADER:
                    numberOfHeaders++;
                    if (headerHeight == -1) {
                        View v = layoutManager.getChildAt(i);
                        if (v != null) {
                            headerHeight = layoutManager.getChildAt(i).getHeight();
                        }
                    }
                    break;
                case EVENT:
                    // When forEvents is set, each event adds one to spans and is stacked at full
                    // eventHeight, one event per row.
                    if (forEvents) {
                        spans++;
                        if (eventHeight == -1) {
                            View v = layoutManager.getChildAt(i);
                            if (v != null) {
                                eventHeight = layoutManager.getChildAt(i).getHeight();
                            }
                        }
                        break;
                    }
                    // when not counting events, they are measured like media items
                case IMAGE:
                case VIDEO:
                case NEAR_DUPLICATE:
                    // Media items use the adapter's span size, so a wide item fills several of the
                    // three columns.
                    spans += adapter.getSpanSize(i);
                    if (mediaContentHeight == -1) {
                        View v = layoutManager.getChildAt(i);
                        if (v != null) {
                            mediaContentHeight = layoutManager.getChildAt(i).getHeight();
                        }
                    }
                    break;
            }

            // This is a ceiling division into rows of three: 7 spans give 2 rows plus 1 for the
            // remainder, so 3 rows.
            int rows = spans / 3;

            if (spans % 3 > 0) {
                rows++;
            }

            if (!forEvents) {
                // For example, 3 rows × 200 plus 2 headers × 50 gives 700. With a layoutHeight of
                // 650, the loop breaks and the method returns false.
                totalContentHeight = (rows * mediaContentHeight) + (numberOfHeaders * headerHeight);
            } else {
                totalContentHeight = (numberOfHeaders * headerHeight) + (spans * eventHeight);
            }

            // The loop exits early because only crossing the limit matters for the result.
            if (totalContentHeight > layoutHeight) {
                break;
            }
        }
        // With no items the total stays 0, so any non-negative height returns true.
        return (totalContentHeight <= layoutHeight);
    }

    /**
     * Adds the heights of the children at indices 0 up to the item count, where missing children
     * add nothing. Returns false at the first point the sum passes the height, and true otherwise,
     * including when there are no items.
     */
    public static boolean shouldLockMyStuff(int layoutHeight, RecyclerView.LayoutManager layoutManager) {
        int totalContentHeight = 0;

        for (int i = 0; i < layoutManager.getItemCount(); i++) {
            View v = layoutManager.getChildAt(i);

            if (v != null) {
                totalContentHeight = totalContentHeight + v.getHeight();
            }

            if (totalContentHeight > layoutHeight)
                return false;
        }

        return true;
    }

    /**
     * Returns true if the estimated tags content height fits within the given height
     * minus a margin of 100, using the heights of the children already laid out.
     */
    public static boolean shouldLockTagsLayout(int layoutHeight, TagsAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        int headerHeight;
        int contentHeight;
        int totalContentHeight;
        int numberOfTags;
        int numberOfHeaders;

        View mediaFirstChild = layoutManager.getChildAt(0);
        if (mediaFirstChild != null) {
            headerHeight = mediaFirstChild.getHeight();
        } else {
            headerHeight = 0;
        }

        View mediaSecondChild = layoutManager.getChildAt(1);
        if (mediaSecondChild != null) {
            contentHeight = mediaSecondChild.getHeight();
        } else {
            contentHeight = 0;
        }

        // The reduction happens before the loop, so every comparison uses the smaller limit; 800
        // becomes 700.
        layoutHeight = layoutHeight - 100;

        numberOfHeaders = 0;
        numberOfTags = 0;
        totalContentHeight = 0;

        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only HEADER and TAG positions are counted; every other type leaves the totals
            // unchanged.
            GridObject.Type type = GridObject.Type.values()[adapter.getItemViewType(i)];
            switch (type) {
                case HEADER:
                    numberOfHeaders++;
                    if (headerHeight == -1) {
                        headerHeight = layoutManager.getChildAt(i).getHeight();
                    }
                    break;
                case TAG:
                    numberOfTags++;
                    if (contentHeight == -1) {
                        contentHeight = layoutManager.getChildAt(i).getHeight();
                    }
                    break;
            }

            // Each tag fills one cell in rows of three, so 4 tags give 2 rows.
            int rows = numberOfTags / 3;

            if (numberOfTags % 3 > 0) {
                rows++;
            }

            totalContentHeight = (rows * contentHeight) + (numberOfHeaders * headerHeight);

            if (totalContentHeight > layoutHeight) {
                break;
            }
        }
        return (totalContentHeight <= layoutHeight);
    }
}
