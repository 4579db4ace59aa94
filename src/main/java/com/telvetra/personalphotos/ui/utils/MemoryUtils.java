/*
 * Shares two static RecyclerView listeners. One pauses Glide image requests while a list is
 * settling after a fling and resumes them once the user drags or the list stops. The other lets
 * recycled view holders drop their references. Because the listener objects are static, one
 * instance serves every RecyclerView they are attached to.
 */
package com.telvetra.personalphotos.ui.utils;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.telvetra.personalphotos.ui.Cleanable;

/**
 * Utility class to help manage memory
 */
public class MemoryUtils {

    private static final RecyclerView.OnScrollListener glideOnScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The request manager is looked up from the list's context on each state
                    // change, so pausing applies to the requests tied to that context, not only to
                    // this list.
                    RequestManager glide = Glide.with(recyclerView.getContext());

                    // don't request images as the user is scrolling fast enough
                    switch (newState) {
                        // Dragging and idle both resume requests, so images load again as soon as
                        // a finger is down or the scroll ends; only SETTLING pauses them.
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_IDLE:
                            if (glide.isPaused()) {
                                // resume glide if it was paused
                                glide.resumeRequests();
                            }
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            if (!glide.isPaused()) {
                                // pause glide
                                glide.pauseRequests();
                            }
                            break;
                    }

                    super.onScrollStateChanged(recyclerView, newState);
                }
            };

    private static final RecyclerView.RecyclerListener cleanableRecyclerListener = new RecyclerView.RecyclerListener() {
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Only holders that implement Cleanable are cleaned; others are left as they are.
            if (holder instanceof Cleanable) {
                ((Cleanable) holder).cleanupReferences();
            }
        }
    };

    public static void removeGlideOnScrollListener(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(glideOnScrollListener);
    }

    public static void setCleanableRecyclerListener(RecyclerView recyclerView) {
        // setRecyclerListener replaces any recycler listener already set on the view.
        recyclerView.setRecyclerListener(cleanableRecyclerListener);
    }

    public static void setGlideOnScrollListener(RecyclerView recyclerView) {
        recyclerView.setOnScrollListener(glideOnScrollListener);
    }
}
