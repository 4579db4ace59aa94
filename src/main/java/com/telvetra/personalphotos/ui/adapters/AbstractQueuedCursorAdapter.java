/*
 * Lets a cursor that is posted while a populator task is running wait in a FIFO queue instead of
 * replacing the current one. When a population finishes, the next queued cursor is swapped in
 * without clearing existing data, so items from each cursor are appended to the earlier ones.
 * postNextCursor and onPopulationComplete both synchronize on the adapter, and cancelAll empties
 * the queue after stopping the current task.
 */
package com.telvetra.personalphotos.ui.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.ui.adapters.populator.PopulatorListener;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractQueuedCursorAdapter<E extends RecyclerView.ViewHolder, I> extends AbstractRecyclerCursorAdapter<E, I> {

    Queue<Cursor> mCursorQueue;
    /**
     * Set true by the constructor and cleared on the first postNextCursor call.
     */
    protected volatile boolean isFirstCursor = false;
    private PopulatorListener<I> mAdditionalListener;

    public AbstractQueuedCursorAdapter() {
        super();
        mCursorQueue = new LinkedBlockingQueue<>();
        isFirstCursor = true;
    }

    @Override
    public void cancelAll() {
        super.cancelAll();

        mCursorQueue.clear();
    }

    @Override
    public synchronized void onPopulationComplete() {
        Logger.d("MyStuffFlow", "internal population complete");
        super.onPopulationComplete();

        if (mCursorQueue.size() > 0) {
            Logger.d("MyStuffFlow", "getting next cursor from queue");
            // super.onPopulationComplete has already cleared the running flag, so changeCursor
            // with clearData false does not throw here.
            changeCursor(mCursorQueue.poll(), false);
        }
    }

    public synchronized void postNextCursor(Cursor c) {
        isFirstCursor = false;
        Logger.d("MyStuffFlow", "postNextCursor. isPopRunning? " + this.isPopulatorRunning());

        if (isPopulatorRunning()) {
            mCursorQueue.offer(c);
        } else {
            changeCursor(c, false);
        }
    }

}
