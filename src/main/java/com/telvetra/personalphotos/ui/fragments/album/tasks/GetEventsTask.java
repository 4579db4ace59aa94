/*
 * Builds a MediaAdapter on an AsyncTask worker thread, either for the events list or for one tag's
 * pictures, and delivers it to the callback on the main thread. The constructor and onPreExecute
 * both drop the callback and cancel the task when there is no callback or no context. onPreExecute
 * also reads the filters, so they are set before doInBackground runs. In events mode, the timeline
 * cursor is used when both filters are empty and the events cursor otherwise; in tag mode, two
 * separate cursors are queued for the adapter. The callback reference is cleared after delivery or
 * cancellation, and a null result is never reported.
 */
package com.telvetra.personalphotos.ui.fragments.album.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.data.db.contracts.TagContract;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.SmartMediaCursorWrapper;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class GetEventsTask extends AsyncTask<String, Void, MediaAdapter> {


    /**
     * Set to null once the task is cancelled or has delivered, so the task holds no reference
     * afterwards.
     */
    private GetEventsCallback mCallback;
    private PicDAO picDAO;
    private String filterSource;
    private String filterType;

    public GetEventsTask(GetEventsCallback mCallback) {
        this.mCallback = mCallback;
        // Without a context no DAO can be created, so the task drops the callback and marks itself
        // cancelled.
        if (this.mCallback != null && this.mCallback.getContext() != null) {
            picDAO = DataManager.getPicDAO(this.mCallback.getContext());
        } else {
            this.mCallback = null;
            this.cancel(true);
        }


    }

    @Override
    protected MediaAdapter doInBackground(String... strings) {
        MediaAdapter mediaAdapter = null;
        if (mCallback.isEvents()) {
            // Empty filters select the timeline cursor; any non-empty filter switches to the
            // events cursor from EventsDAO.
            Cursor cursor = filterSource.isEmpty() && filterType.isEmpty()
                    ? DataManager.getTimelineDAO(mCallback.getContext()).getTimelineCursor(null, filterSource, filterType, MediaItemType.EVENT) :
                    DataManager.getEventsDAO(mCallback.getContext()).getEventsCursor(filterSource, filterType);

            // Capacity one for the single cursor.
            Queue<Cursor> queue = new LinkedBlockingQueue<>(1);
            queue.add(cursor);
            // On cancellation the cursor is closed here, since no adapter will own it, and null is
            // returned.
            if (isCancelled() || mCallback.getContext() == null) {
                Cursor cursorToClose = null;
                while ((cursorToClose = queue.poll()) != null) {
                    try {
                        cursorToClose.close();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                return null;
            }
            mediaAdapter = new MediaAdapter(mCallback.getContext(), mCallback.getMediaAdapterCallback(), queue, "Events",
                    mCallback.isShown() ? Priority.IMMEDIATE : Priority.LOW, SmartMediaCursorWrapper.MODE.TIMELINE,mCallback.shouldShowTitle());

        } else {
            int tagId = mCallback.getTagId();
            // Returns null without querying when there is no tag (-1), the task is cancelled, or
            // the context is missing.
            if (tagId != -1 && !isCancelled() && mCallback.getContext() != null) {
                int tagCategory = DataManager.getTagsDAO(mCallback.getContext()).getCategoryByTagId(tagId);
                final String tagLabel = DataManager.getTagsDAO(mCallback.getContext()).getTagLabelById(tagId);
                // Location and date tags are ordered by date and others by score; the display mode
                // below uses the same split.
                TagContract.ORDER_BY orderBy = (tagCategory == CategoryID.GEOLOCATION || tagCategory
                        == CategoryID.DATES) ? TagContract.ORDER_BY.DATE : TagContract.ORDER_BY.SCORE;
                // Two slots, because the two cursors are queued separately rather than merged, and
                // the adapter receives both.
                Queue<Cursor> cursorQueue = new LinkedBlockingQueue<>(2);
                // Queued with 1 first and then 0 as the second argument, so the adapter gets them
                // in that order.
                cursorQueue.add(picDAO.getPicturesAsCursorByTagIDAndConf(tagId, 1, orderBy, filterSource, filterType));
                cursorQueue.add(picDAO.getPicturesAsCursorByTagIDAndConf(tagId, 0, orderBy, filterSource, filterType));
                SmartMediaCursorWrapper.MODE mode = (tagCategory == CategoryID.GEOLOCATION || tagCategory
                        == CategoryID.DATES) ? SmartMediaCursorWrapper.MODE.TIMELINE : SmartMediaCursorWrapper.MODE.RELEVANCE;
                // If cancelled after the queries, both cursors are drained from the queue and
                // closed, since no adapter takes them.
                if (mCallback.getContext() == null || isCancelled()) {
                    Cursor cursorToClose = null;
                    while ((cursorToClose = cursorQueue.poll()) != null) {
                        try {
                            cursorToClose.close();
                        } catch (Exception e) {
                            //nothing
                        }
                    }
                    return null;
                }
                mediaAdapter = new MediaAdapter(mCallback.getContext(), mCallback.getMediaAdapterCallback(), cursorQueue, tagLabel,
                        mCallback.isShown() ? Priority.IMMEDIATE : Priority.LOW, mode,mCallback.shouldShowTitle());
            }
        }
        return mediaAdapter;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Drops the callback so the cancelled task keeps no reference to it.
        this.mCallback = null;
    }

    @Override
    protected void onPostExecute(MediaAdapter mediaAdapter) {
        super.onPostExecute(mediaAdapter);
        // A null adapter is not reported, so the callback keeps whatever it had before.
        if (mediaAdapter != null) {
            mCallback.onMediaAdapterUpdated(mediaAdapter);
        }
        mCallback = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread just before doInBackground; reading the filters here fixes them
        // for this run.
        if (mCallback != null && mCallback.getContext() != null) {
            filterSource = mCallback.getFilterSources();
            filterType = mCallback.getFilterTypes();
        } else {
            mCallback = null;
            this.cancel(true);
        }
    }


    public interface GetEventsCallback {
        int getTagId();

        String getFilterSources();

        String getFilterTypes();

        MediaAdapter.MediaAdapterCallback getMediaAdapterCallback();

        boolean isShown();

        Context getContext();

        void onMediaAdapterUpdated(MediaAdapter mediaAdapter);

        boolean isEvents();

        boolean shouldShowTitle();
    }
}
