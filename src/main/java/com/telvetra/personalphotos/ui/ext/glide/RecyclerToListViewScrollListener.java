/*
 * Turns RecyclerView scroll callbacks into AbsListView.OnScrollListener calls on the wrapped
 * listener: scroll states are mapped one to one, and each scroll passes on the first visible
 * position, a visible count and the adapter size, only when one of them changed since the last
 * call. The last forwarded values are kept in fields, so one instance serves one RecyclerView.
 */
package com.telvetra.personalphotos.ui.ext.glide;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Converts {@link RecyclerView} scroll events into {@link AbsListView.OnScrollListener} calls, so
 * Glide's list preloader can be driven by a RecyclerView with a linear (or grid) layout manager.
 */
public class RecyclerToListViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Passed on for any RecyclerView scroll state other than dragging, idle and settling.
     */
    public static final int UNKNOWN_SCROLL_STATE = Integer.MIN_VALUE;

    private final AbsListView.OnScrollListener scrollListener;
    /**
     * Starting at -1 makes the first onScrolled always pass on, since the visible count and item
     * count it computes are never negative.
     */
    private int lastFirstVisible = -1;
    private int lastVisibleCount = -1;
    private int lastItemCount = -1;

    public RecyclerToListViewScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int listViewState;
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                listViewState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                listViewState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                listViewState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;
            default:
                listViewState = UNKNOWN_SCROLL_STATE;
        }

        // There is no AbsListView, so the wrapped listener gets a null view and must not use it.
        scrollListener.onScrollStateChanged(null /*view*/, listViewState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // GridLayoutManager extends LinearLayoutManager, so grids pass this check; any other
        // layout manager is ignored.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        // The distance between first and last visible positions, e.g. first 3 and last 7 give 4.
        int visibleCount = Math.abs(firstVisible - layoutManager.findLastVisibleItemPosition());
        // A RecyclerView with no adapter reports zero items.
        int itemCount = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();

        // Only a change of the visible window is passed on.
        if (firstVisible != lastFirstVisible || visibleCount != lastVisibleCount
                || itemCount != lastItemCount) {
            scrollListener.onScroll(null, firstVisible, visibleCount, itemCount);
            lastFirstVisible = firstVisible;
            lastVisibleCount = visibleCount;
            lastItemCount = itemCount;
        }
    }
}
