/*
 * Turns a cursor into an in-memory item list for a RecyclerView by running one
 * BatchedPopulatorTask at a time, which reports batches back through the PopulatorListener
 * callbacks. Each batch is posted to the UI handler, where it is appended to mData, the inserted
 * range is announced, and existing group rows whose tag ids appear in the batch's refresh list are
 * rebound. changeCursor closes the previous cursor and restarts population. The isPopulatorRunning
 * flag stops a second task from starting while one runs. Subclasses supply the populator and the
 * batch size.
 */
package com.telvetra.personalphotos.ui.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.model.MyStuffContainer;
import com.telvetra.personalphotos.ui.adapters.groups.items.MyStuffLandscapeGroup;
import com.telvetra.personalphotos.ui.adapters.groups.items.MyStuffThreeItemGroup;
import com.telvetra.personalphotos.ui.adapters.populator.BatchedPopulatorTask;
import com.telvetra.personalphotos.ui.adapters.populator.Populator;
import com.telvetra.personalphotos.ui.adapters.populator.PopulatorListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRecyclerCursorAdapter<E extends RecyclerView.ViewHolder, I> extends RecyclerView.Adapter<E> implements PopulatorListener<I> {

    /**
     * The adapter owns this cursor: it is closed when replaced in changeCursor or when cancelAll
     * runs.
     */
    protected volatile Cursor mCurrentCursor;

    private BatchedPopulatorTask<I> mCurrentPopulatorTask;

    /**
     * Set in startPopulator and cleared by onPopulationComplete, cancelAll, or an interrupt in
     * changeCursor.
     */
    private volatile boolean isPopulatorRunning;

    protected List<I> mData;

    /**
     * Holds the refresh positions of the most recent batch only; each dispatch replaces it.
     */
    private List<Integer> mPositionsToRefresh;

    public AbstractRecyclerCursorAdapter() {
        super();

        isPopulatorRunning = false;
        mData = new ArrayList<>();
    }

    /**
     * Stops the task only if it is marked running and closes the cursor, but leaves mData and the
     * visible rows as they are.
     */
    public void cancelAll() {

        if (isPopulatorRunning && mCurrentPopulatorTask != null) {
            mCurrentPopulatorTask.interrupt();
            mCurrentPopulatorTask = null;
        }
        if (mCurrentCursor != null && !mCurrentCursor.isClosed()) {
            mCurrentCursor.close();
        }
        isPopulatorRunning = false;
    }

    /**
     * Without clearData this must be called only when no task is running, or it throws. With
     * clearData a running task is interrupted first. The old cursor is then closed and a new
     * populator reads from c.
     */
    public void changeCursor(Cursor c, boolean clearData) {
        if (!clearData && isPopulatorRunning) {
            throw new IllegalStateException("Can't change cursor when populator is running without wiping data");
        }
        if (mCurrentPopulatorTask != null) {
            mCurrentPopulatorTask.interrupt();
            isPopulatorRunning = false;
        }
        if (mCurrentCursor != null && !mCurrentCursor.isClosed()) {
            mCurrentCursor.close();
        }
        mCurrentCursor = c;

        // The clear is posted to the UI handler before the new task starts, so it runs ahead of
        // every batch the new task posts to the same handler.
        if (clearData) {
            PhotosApplication.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    mData.clear();
                    notifyDataSetChanged();
                }
            });
        }

        // Reached only with the running flag false, so startPopulator does not throw.
        startPopulator(getPopulator());
    }

    /**
     * Positions outside 0..size-1 are ignored rather than throwing.
     */
    public void deleteItemAt(int position) {
        if (!(position >= 0 && position < mData.size())) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Posts the batch to the UI thread, which reads mData there to find the positions of groups
     * whose tag ids are in tagIdsToRefresh. A group can be added once per matching item, so a
     * position may appear more than once.
     */
    public final void dispatchItemsAdded(final List<I> newItems, final List<Integer> tagIdsToRefresh) {
        // When the batch is empty nothing is posted, so refresh positions for that batch are
        // dropped.
        if (newItems != null && newItems.size() > 0) {
            PhotosApplication.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    final List<Integer> positionsToRefresh = new ArrayList<>();

                    if (tagIdsToRefresh != null) {
                        for (int i = 0; i < mData.size(); i++) {
                            if (mData.get(i) instanceof MyStuffThreeItemGroup) {
                                for (MyStuffContainer c : ((MyStuffThreeItemGroup)mData.get(i)).getAllItemsAsList()) {
                                    if (tagIdsToRefresh.contains(c.getTagId())) {
                                        positionsToRefresh.add(Integer.valueOf(i));
                                    }
                                }
                            } else if (mData.get(i) instanceof MyStuffLandscapeGroup) {
                                // A landscape group is matched on its single landscape tag, so it
                                // adds its position at most once.
                                if (tagIdsToRefresh.contains(((MyStuffLandscapeGroup) mData.get(i)).getLandscapeTag().getTagId())) {
                                    positionsToRefresh.add(Integer.valueOf(i));
                                }
                            }
                        }
                    }
                    // Refresh positions were found before the append, so they point at rows that
                    // already exist.
                    itemsAddedDispatch(newItems, positionsToRefresh);
                }
            });
        }
    }

    /**
     * Passed to each new BatchedPopulatorTask in startPopulator.
     */
    public abstract int getBatchSize();

    public I getItemAt(int index) {
        return mData.get(index);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public abstract Populator<I> getPopulator();

    public List<Integer> getPositionsToRefresh() {
        return mPositionsToRefresh;
    }

    public boolean isPopulatorRunning() {
        return isPopulatorRunning;
    }

    /**
     * Appends at the end of mData. For example, with 10 rows and a batch of 5, rows 10 to 14 are
     * announced as inserted, and then each refresh position gets a change notification.
     */
    protected void itemsAddedDispatch(final List<I> newItems, final List<Integer> positionsToRefresh) {
        mPositionsToRefresh = positionsToRefresh;

        int start = mData.size();
        int count = newItems.size();

        mData.addAll(newItems);

        notifyItemRangeInserted(start, count);

        for (Integer pos : positionsToRefresh) {
            notifyItemChanged(pos);
        }
    }

    @Override
    public void onItemsPopulated(List<I> items, List<Integer> tagIdsToRefresh) {

        dispatchItemsAdded(items, tagIdsToRefresh);
    }

    @Override
    public void onPopulationComplete() {
        // Clearing both the flag and the task lets a later startPopulator or changeCursor run.
        isPopulatorRunning = false;
        mCurrentPopulatorTask = null;
    }

    /**
     * The task is built from mCurrentCursor, so the cursor must be set before this call. It throws
     * if a task is already marked running.
     */
    public void startPopulator(Populator<I> populator) {
        if (isPopulatorRunning) {
            throw new IllegalStateException("Populator Task is Already Running");
        }
        Logger.d("MyStuffFlow", "new populator task starting");
        mCurrentPopulatorTask = new BatchedPopulatorTask<>(mCurrentCursor, populator, getBatchSize(), this);
        isPopulatorRunning = true;
        mCurrentPopulatorTask.start();
    }

}
