/*
 * Runs on its own thread and walks a cursor in batches produced by a Populator. Each batch goes to
 * a PopulatorListener together with a copy of the changed ids, which are then cleared. When the
 * loop ends, the cursor is closed and the listener is told that population is complete. If the
 * thread was interrupted, the cursor is closed but completion is not reported.
 */
package com.telvetra.personalphotos.ui.adapters.populator;

import android.database.Cursor;

import com.telvetra.personalphotos.common.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Occupies the task of populating a new list of items and notifies a listener by a callback method.
 * Grabbing items by batch size
 */
public class BatchedPopulatorTask<I> extends Thread {

    private Cursor mCurrentCursor;

    private Populator<I> mPopulator;

    private int mProcessSize;

    private PopulatorListener<I> mListener;

    private List<I> tempPopulationData = new ArrayList<I>();

    /*
     * CTOR
     */
    public BatchedPopulatorTask(Cursor cursor, Populator<I> populator,
                                int processSize, PopulatorListener<I> listener) {
        mCurrentCursor = cursor;
        mPopulator = populator;

        if (mPopulator == null) {
            throw new IllegalArgumentException("Populator must not be null");
        }

        // Zero or a negative size means no batching: a limit of Integer.MAX_VALUE lets the first
        // call read the whole cursor.
        if (processSize <= 0) {
            mProcessSize = Integer.MAX_VALUE;
        } else {
            mProcessSize = processSize;
        }

        mListener = listener;
        tempPopulationData = new ArrayList<I>();

        if (mListener == null) {
            throw new IllegalArgumentException("Listener must not be null");
        }

        Logger.d("AllocFlow", "batched populator task allocated");
    }

    @Override
    public void run() {
        if (mCurrentCursor != null) {
            try {

                // An empty cursor returns here, but the finally block still closes it and reports
                // completion.
                if (!mCurrentCursor.moveToFirst()) {
                    return;
                }

                // The populator must advance the cursor. The loop stops at the end, on interrupt,
                // or if the cursor is closed.
                while ((!mCurrentCursor.isAfterLast()) && (!isInterrupted()) && (!mCurrentCursor.isClosed())) {

                    tempPopulationData = mPopulator.populateItems(mCurrentCursor, mProcessSize);

                    //make a copy of this list before updating the UIThread
                    ArrayList<I> deepCopy = new ArrayList<I>(tempPopulationData);

                    //clearing the temp list
                    tempPopulationData.clear();
                    // The listener runs on this worker thread and gets copies, so clearing the
                    // populator's lists afterwards leaves what it received intact.
                    mListener.onItemsPopulated(deepCopy, new ArrayList<Integer>(mPopulator.getChangedItemsIds()));
                    mPopulator.getChangedItemsIds().clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Exceptions are only printed, so a failed batch still ends in
                // onPopulationComplete unless the thread was interrupted.
                if (!isInterrupted()) {
                    //populating finished
                    closeCursorAndNotifyListener();
                } else {
                    mCurrentCursor.close();
                }
                tempPopulationData = null;
            }
        } else {
            // A null cursor still produces the completion callback.
            closeCursorAndNotifyListener();
        }

        Logger.d("AllocFlow", "Batched populator task about to finish");
    }

    private void closeCursorAndNotifyListener() {
        if (mCurrentCursor != null) {
            mCurrentCursor.close();
        }
        mListener.onPopulationComplete();
    }

}
