/*
 * Builds a MediaAdapter inside a LocalJob, either for the events timeline or for one tag's
 * pictures, and hands it to the callback, or hands null when nothing is built. The constructor
 * reads the filters and creates the DAO from the callback once, so the callback's context must be
 * available at construction. onRun queries the database and wraps the result cursor in a
 * single-slot queue, which it passes to the adapter. In tag mode, two tag queries are merged into
 * one cursor, and the ordering and display mode depend on the tag's category and on fromQl. Every
 * return path of onRun ends with exactly one onMediaAdapterUpdated call.
 */
package com.telvetra.personalphotos.ui.fragments.album.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;

import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.data.db.contracts.TagContract;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.SmartMediaCursorWrapper;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class GetAlbumTask extends LocalJob {


    private GetAlbumCallback mCallback;
    private PicDAO picDAO;
    private String filterSource;
    private String filterType;
    /**
     * When true, the tag branch uses QL mode and fixed orderings instead of the category-based
     * ones.
     */
    private boolean fromQl;

    public GetAlbumTask(GetAlbumCallback mCallback, boolean fromQl, String jobName) {
        super(GetAlbumTask.class.getSimpleName(), jobName);
        this.mCallback = mCallback;
        this.fromQl = fromQl;
        filterSource = this.mCallback.getFilterSources();
        filterType = this.mCallback.getFilterTypes();
        picDAO = DataManager.getPicDAO(mCallback.getContext());
    }


    @Override
    public void onRun() throws Throwable {
        MediaAdapter adapter;
        if (mCallback.isEvents()) {
            Cursor cursor = filterSource.isEmpty() && filterType.isEmpty()
                    ? DataManager.getTimelineDAO(mCallback.getContext()).getTimelineCursor(null, filterSource, filterType, MediaItemType.EVENT) :
                    DataManager.getTimelineDAO(mCallback.getContext()).getTimelineCursor(null, filterSource, filterType, MediaItemType.EVENT);

            // Capacity is one because the adapter receives exactly one cursor here.
            Queue<Cursor> queue = new LinkedBlockingQueue<>(1);
            queue.add(cursor);
            // If the job is cancelled or the context is gone, the cursor already opened is closed
            // and null is reported instead of an adapter.
            if (isCancelled() || mCallback.getContext() == null) {
                Cursor cursorToClose = null;
                while ((cursorToClose = queue.poll()) != null) {
                    // Close failures are ignored because the result is discarded anyway.
                    try {
                        cursorToClose.close();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                mCallback.onMediaAdapterUpdated(null);
                return;
            }
            adapter = new MediaAdapter(mCallback.getContext(), mCallback.getMediaAdapterCallback(), queue, "Events",
                    mCallback.isShown() ? Priority.IMMEDIATE : Priority.LOW, SmartMediaCursorWrapper.MODE.TIMELINE,mCallback.shouldShowTitle());

        } else {
            int tagId = mCallback.getTagId();
            // -1 means no tag; null is reported without querying the database.
            if (tagId == -1 || isCancelled() || mCallback.getContext() == null) {

                mCallback.onMediaAdapterUpdated(null);
                return;
            }

            int tagCategory = DataManager.getTagsDAO(mCallback.getContext()).getCategoryByTagId(tagId);
            final String tagLabel = DataManager.getTagsDAO(mCallback.getContext()).getTagLabelById(tagId);
            // Location and date tags are ordered by date, and every other category by score.
            TagContract.ORDER_BY orderBy = (tagCategory != CategoryID.GEOLOCATION && tagCategory
                    != CategoryID.DATES) ? TagContract.ORDER_BY.SCORE : TagContract.ORDER_BY.DATE;

            Queue<Cursor> cursorQueue = new LinkedBlockingQueue<>(1);
            // Queried first with 1 and then with 0 as the second argument, so MergeCursor yields
            // all rows of the first cursor before any of the second. With fromQl, the first part
            // is ordered by date and the second by score, whatever the category.
            Cursor[] cursors = new Cursor[]{
                    picDAO.getPicturesAsCursorByTagIDAndConf(tagId, 1, (fromQl) ? TagContract.ORDER_BY.DATE : orderBy, filterSource, filterType)
                    , picDAO.getPicturesAsCursorByTagIDAndConf(tagId, 0, (fromQl) ? TagContract.ORDER_BY.SCORE : orderBy, filterSource, filterType)};
            MergeCursor mergeCursor = new MergeCursor(cursors);

            cursorQueue.add(mergeCursor);

            // The mode follows the same category split as the ordering; fromQl overrides it with
            // QL.
            SmartMediaCursorWrapper.MODE mode = (tagCategory != CategoryID.GEOLOCATION && tagCategory
                    != CategoryID.DATES) ? SmartMediaCursorWrapper.MODE.RELEVANCE : SmartMediaCursorWrapper.MODE.TIMELINE;
            if (fromQl)
                mode = SmartMediaCursorWrapper.MODE.QL;

            // Checked again after the queries. Closing the MergeCursor also closes both of its
            // parts.
            if (mCallback.getContext() == null || isCancelled()) {
                Cursor cursorToClose;
                while ((cursorToClose = cursorQueue.poll()) != null) {
                    try {
                        cursorToClose.close();
                    } catch (Exception e) {
                        //nothing
                    }
                }
                mCallback.onMediaAdapterUpdated(null);
                return;
            }
            adapter = new MediaAdapter(mCallback.getContext(), mCallback.getMediaAdapterCallback(), cursorQueue, tagLabel,
                    mCallback.isShown() ? Priority.IMMEDIATE : Priority.LOW, mode,mCallback.shouldShowTitle());
        }

        // Reached from both branches with a non-null adapter.
        mCallback.onMediaAdapterUpdated(adapter);
    }


    /**
     * Supplies the job's inputs and receives its result. getContext is read repeatedly, and a null
     * return is handled like cancellation.
     */
    public interface GetAlbumCallback {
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
