/*
 * Turns a queue of database cursors into one flat list of grid rows, with header rows (Section or
 * YmbiSection) placed between media items. It also keeps a parallel list of the media alone, each
 * item stamped with the number of headers above it. The constructor takes the first cursor, and
 * init loads up to 300 rows synchronously. init then starts a Populator background job, which
 * reads the rest of that cursor and every later queued cursor, and posts the rows to the main
 * thread in batches. init and Populator share the cursor position, currDate, currConf and offset,
 * so grouping carries on seamlessly where init stopped. Growth is reported through the listener
 * and a SmartCursorItemCountChange EventBus event.
 */
package com.telvetra.personalphotos.ui.adapters.smartwrapper.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.dao.VideoDAO;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Event;
import com.telvetra.personalphotos.data.db.model.NearDuplicate;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.ui.adapters.model.EventItem;
import com.telvetra.personalphotos.ui.adapters.model.GridObject;
import com.telvetra.personalphotos.ui.adapters.model.ImageItem;
import com.telvetra.personalphotos.ui.adapters.model.NearDuplicateItem;
import com.telvetra.personalphotos.ui.adapters.model.Section;
import com.telvetra.personalphotos.ui.adapters.model.VideoItem;
import com.telvetra.personalphotos.ui.adapters.model.YmbiSection;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.SmartCursorListener;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class SmartMediaCursorWrapper {

    /**
     * Number of rows Populator gathers before handing them to the main thread; getBatchCount
     * returns this same value.
     */
    public static final int BATCH_COUNT = 2000;

    /**
     * Empty marker event posted on the default EventBus each time mData grows; it carries no
     * counts, so receivers must query getCount.
     */
    public class SmartCursorItemCountChange {
    }

    /**
     * TIMELINE adds a date header whenever the formatted day changes. RELEVANCE adds a header on
     * entering confidence 1 and another on entering confidence 0. QL adds date headers within
     * confidence 1 and a single header on entering confidence 0.
     */
    public enum MODE {TIMELINE, RELEVANCE, QL}

    /**
     * Cursors are consumed in queue order after mCursor. mCursor is volatile because init and the
     * Populator job both move and replace it.
     */
    Queue<Cursor> mCursorsQueue;
    volatile Cursor mCursor;
    /**
     * mData holds headers and media in display order, and mMedia holds media only, so the media at
     * mMedia index i sits at mData index i plus its offset.
     */
    List<GridObject> mData;
    List<DisplayableMedia> mMedia;

    Handler mHandler;
    SmartCursorListener mListener;

    MODE mMode;
    String tagName;
    /**
     * Day of the last date header; null, so the first dated item always gets a header.
     */
    String currDate = null;
    private boolean displayTitle;
    /**
     * Running count of headers added so far, stamped on each media item as it is appended.
     */
    int offset = 0;
    Context mContext;
    /**
     * Column indexes are resolved once from the first cursor and reused for every later cursor, so
     * all queued cursors are expected to share one column layout; -1 means the column is absent.
     */
    int idxType;
    int idxExternalId;
    int idxConf;
    Populator mPopulateTask;
    /**
     * Confidence of the previous grouped item, -1 before any; confidence headers are added only
     * when this changes.
     */
    int currConf = -1;
    /**
     * Row count of the first polled cursor only, taken before empty cursors are skipped.
     */
    private int futureCount = 0;
    /**
     * When not -1, items whose own confidence is -1 get 1 if their position is below this index
     * and 0 otherwise.
     */
    private int indexOfLowConfStart = -1;
    private int currentLength;
    /**
     * When non-null, used as the confidence-0 header text in place of the default.
     */
    String highFaTitleReplacement;


    /**
     * Delegates with no low-confidence split (-1) and no replacement title.
     */
    public SmartMediaCursorWrapper(Queue<Cursor> cursors, SmartCursorListener listener, MODE mode,
                                   String tagName, boolean displayTitle) {

        this(cursors, listener, mode, tagName, displayTitle, -1, null);
    }

    /**
     * The queue must hold at least one cursor, since init dereferences the polled one right away.
     * Loading of the first rows happens inside this constructor.
     */
    public SmartMediaCursorWrapper(Queue<Cursor> cursors, SmartCursorListener listener, MODE mode,
                                   String tagName, boolean displayTitle, int indexOfLowConfStart, String highFaTitleReplacement) {

        mCursorsQueue = cursors;
        mCursor = cursors.poll();
        mListener = listener;
        mMode = mode;
        this.tagName = tagName;
        // Bound to the main looper, so batches posted from the background job are applied on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        this.displayTitle = displayTitle;
        this.highFaTitleReplacement = highFaTitleReplacement;

        mData = new CopyOnWriteArrayList<GridObject>();
        mMedia = new ArrayList<DisplayableMedia>();

        this.indexOfLowConfStart = indexOfLowConfStart;

        init();
    }

    /**
     * Fills mData and mMedia with the first rows synchronously, then hands the remaining rows to
     * Populator.
     */
    private void init() {

        // A closed first cursor returns with nothing loaded and no Populator started.
        if (mCursor.isClosed()) {
            Logger.e("SmartCursorWrapperFlow", "cursor is closed on init!");
            return;
        }
        mCursor.moveToFirst();
        futureCount = mCursor.getCount();

        idxType = mCursor.getColumnIndex("type");
        idxExternalId = mCursor.getColumnIndex("external_id");
        idxConf = mCursor.getColumnIndex("conf");

        int count = mCursor.getCount();
        // Skips empty cursors; if every queued cursor is empty, count stays 0 and nothing is
        // added.
        while (count == 0 && !mCursorsQueue.isEmpty()) {

            mCursor = mCursorsQueue.poll();
            mCursor.moveToFirst();
            count = mCursor.getCount();

        }

        // only the first items are loaded synchronously, the rest by the Populator job
        count = (count > 300) ? 300 : count;
        // Example: 1200 rows gives 300 rows here, and Populator resumes at row 300 for the other
        // 900.
        List<GridObject> dataToAdd = new ArrayList<GridObject>();

        for (int i = 0; i < count; i++) {
            GridObject item = populateItem();
            if (mMode == MODE.TIMELINE) {
                // Example: two items on the same day share one header; the first header raises
                // offset from 0 to 1, so both items get offset 1.
                String date = OSUtils.millisecondsToHumanDateString(item.getDate(), "MMM dd, yyyy");
                if (!date.equals(currDate)) {
                    currDate = date;
                    dataToAdd.add(new Section(currDate));
                    offset++;
                }
            } else if (mMode == MODE.RELEVANCE) {
                // Example: with indexOfLowConfStart 5, rows 0 to 4 with confidence -1 become 1,
                // and rows 5 onward become 0.
                if (indexOfLowConfStart != -1 && item.getConfidence() == -1) {
                    if (i < indexOfLowConfStart) {
                        item.setConfidence(1);
                    } else {
                        item.setConfidence(0);
                    }
                }

                int conf = item.getConfidence();
                if (conf > -1) {
                    // The tag header appears only if displayTitle is set, but currConf still
                    // records the change, so it is not retried on the next item.
                    if (conf == 1 && conf != currConf && displayTitle) {
                        dataToAdd.add(new Section(tagName));
                        offset++;
                    } else if (conf == 0 && conf != currConf) {
                        if (highFaTitleReplacement != null) {
                            dataToAdd.add(new YmbiSection(highFaTitleReplacement));
                        } else {
                            dataToAdd.add(new YmbiSection("YOU MIGHT BE INTERESTED IN"));
                        }

                        offset++;
                    }

                    // Only confidences above -1 update currConf, so an ungrouped item leaves the
                    // current group open.
                    currConf = conf;
                }
            } else if (mMode == MODE.QL) {
                if (indexOfLowConfStart != -1 && item.getConfidence() == -1) {
                    if (i < indexOfLowConfStart) {
                        item.setConfidence(1);
                    } else {
                        item.setConfidence(0);
                    }
                }
                int conf = item.getConfidence();
                // In QL, date headers are only added for confidence-1 items; confidence-0 items
                // fall under the single header below.
                if (conf == 1) {
                    String date = OSUtils.millisecondsToHumanDateString(item.getDate(), "MMM dd, yyyy");
                    if (!date.equals(currDate)) {
                        currDate = date;
                        dataToAdd.add(new Section(currDate));
                        offset++;
                    }
                }
                if (conf == 0 && conf != currConf) {
                    if (highFaTitleReplacement != null) {
                        dataToAdd.add(new YmbiSection(highFaTitleReplacement));
                    } else {
                        dataToAdd.add(new YmbiSection("YOU MIGHT BE INTERESTED IN"));
                    }
                    offset++;
                }
                currConf = conf;
            }
            // The item goes in after any header, so its header sits directly above it.
            dataToAdd.add(item);

            DisplayableMedia media = item.getMedia();
            // Offset equals the number of headers before this item, which links its mMedia index
            // to its mData index.
            media.setOffset(offset);
            mMedia.add(media);

            // Leaves the cursor on the next unread row, where Populator resumes.
            mCursor.moveToNext();
        }

        // A single addAll copies the copy-on-write array once, and a single event is posted for
        // the whole initial load.
        mData.addAll(dataToAdd);
        EventBus.getDefault().post(new SmartCursorItemCountChange());

        mPopulateTask = new Populator(Populator.class.getSimpleName(), tagName);
        MyJobManager.getInstance().sendOnDeviceJob(mContext, mPopulateTask, true);
    }

    /**
     * Cleared by close; onRun returns early only when this is false and the cursor is also closed.
     */
    boolean keepPopulating = true;

    /**
     * Background job that reads every remaining row, building headers with the same rules as init,
     * and posts the results to the main thread.
     */
    private class Populator extends LocalJob {

        public Populator(String... tags) {
            super(tags);
        }

        @Override
        public void onRun() throws Throwable {
            final List<GridObject> dataToAdd = new ArrayList<GridObject>();
            final List<DisplayableMedia> mediaToAdd = new ArrayList<DisplayableMedia>();

            if (mCursor.isClosed() && !keepPopulating) {
                return;
            }
            // If init consumed the whole cursor, moves on to the next queued cursor, or to null
            // when the queue is empty.
            if (mCursor.isAfterLast()) {
                if (!mCursor.isClosed()) {
                    mCursor.close();
                }
                mCursor = mCursorsQueue.poll();
                if (mCursor != null) {
                    mCursor.moveToFirst();
                }
            }

            // Starts from the number of media init loaded, so position checks against
            // indexOfLowConfStart continue where init left off; for example, with 300 loaded and
            // an index of 350, rows 300 to 349 become 1.
            int count = mMedia.size();

            int whileCounter = 0;
            while (mCursor != null && !mCursor.isAfterLast()) {
                GridObject item = populateItem();
                if (mMode == MODE.TIMELINE) {
                    String date = OSUtils.millisecondsToHumanDateString(item.getDate(), "MMM dd, yyyy");
                    if (!date.equals(currDate)) {
                        currDate = date;
                        dataToAdd.add(new Section(currDate));
                        offset++;
                    }
                } else if (mMode == MODE.RELEVANCE) {
                    if (indexOfLowConfStart != -1 && item.getConfidence() == -1) {
                        if (count < indexOfLowConfStart) {
                            item.setConfidence(1);
                        } else {
                            item.setConfidence(0);
                        }
                    }

                    int conf = item.getConfidence();
                    if (conf > -1) {
                        if (conf == 1 && conf != currConf) {
                            dataToAdd.add(new Section(tagName));
                            offset++;
                        } else if (conf == 0 && conf != currConf) {
                            dataToAdd.add(new YmbiSection("YOU MIGHT BE INTERESTED IN"));
                            offset++;
                        }

                        currConf = conf;
                    }
                } else if (mMode == MODE.QL) {
                    if (indexOfLowConfStart != -1 && item.getConfidence() == -1) {
                        if (count < indexOfLowConfStart) {
                            item.setConfidence(1);
                        } else {
                            item.setConfidence(0);
                        }
                    }
                    int conf = item.getConfidence();
                    if (conf == 1) {
                        String date = OSUtils.millisecondsToHumanDateString(item.getDate(), "MMM dd, yyyy");
                        if (!date.equals(currDate)) {
                            currDate = date;
                            dataToAdd.add(new Section(currDate));
                            offset++;
                        }
                    }
                    if (conf == 0 && conf != currConf) {
                        if (highFaTitleReplacement != null) {
                            dataToAdd.add(new YmbiSection(highFaTitleReplacement));
                        } else {
                            dataToAdd.add(new YmbiSection("YOU MIGHT BE INTERESTED IN"));
                        }
                        offset++;
                    }
                    currConf = conf;
                }
                dataToAdd.add(item);

                DisplayableMedia media = item.getMedia();
                media.setOffset(offset);
                mediaToAdd.add(media);

                // Stops if close shut the cursor while this loop was running.
                if (mCursor != null && mCursor.isClosed()) {
                    break;
                }
                mCursor.moveToNext();
                // hand a full batch over to the main thread
                if (++whileCounter % BATCH_COUNT == 0) {
                    whileCounter = 0;
                    // The posted runnable gets its own copies of this batch, and the loop's lists
                    // are cleared here before more rows are added to them.
                    final List<GridObject> batchData = new ArrayList<GridObject>(dataToAdd);
                    final List<DisplayableMedia> batchMedia = new ArrayList<DisplayableMedia>(mediaToAdd);
                    dataToAdd.clear();
                    mediaToAdd.clear();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // startPos is read on the main thread just before the add. Example:
                            // 300 rows present and a batch of 2000 gives onDataCountChanged(300,
                            // 2000).
                            int startPos = mData.size();
                            int count = batchData.size();
                            mData.addAll(batchData);
                            mListener.onDataCountChanged(startPos, count);
                            batchData.clear();

                            mMedia.addAll(batchMedia);
                            batchMedia.clear();

                            EventBus.getDefault().post(new SmartCursorItemCountChange());
                        }
                    });
                }

                // At the end of a cursor, closes it and continues with the next queued one;
                // currDate, currConf and offset carry over, so headers are not repeated across
                // cursors.
                if (mCursor.isAfterLast()) {
                    if (!mCursor.isClosed()) {
                        mCursor.close();
                    }

                    mCursor = mCursorsQueue.poll();
                    if (mCursor != null) {
                        mCursor.moveToFirst();
                    }
                }

                // Counts media only, one per row read, to track each item's position.
                count++;
            }

            // Closes whatever cursor the loop stopped on, if it is still open.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }

            // Posts the final partial batch. Its lists are used directly rather than copied,
            // because onRun writes nothing more to them.
            if (dataToAdd.size() > 0) {
                Logger.d("MediaCursorWrapperFlow", "item population last batch size: " + dataToAdd.size());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int startPos = mData.size();
                        int count = dataToAdd.size();
                        mData.addAll(dataToAdd);
                        mListener.onDataCountChanged(startPos, count);
                        dataToAdd.clear();

                        mMedia.addAll(mediaToAdd);
                        mediaToAdd.clear();

                        EventBus.getDefault().post(new SmartCursorItemCountChange());
                    }
                });
            }
        }
    }

    /**
     * Builds a grid item from the current row of mCursor. A missing type column means IMAGE, and a
     * type that matches none of the four cases returns null.
     */
    private GridObject populateItem() {
        MediaItemType mediaType = MediaItemType.IMAGE;
        GridObject item = null;

        if (idxType != -1) {
            // The stored integer is used as an ordinal of MediaItemType, so it must be a valid
            // index into values().
            mediaType = MediaItemType.values()[mCursor.getInt(idxType)];
        }
        switch (mediaType) {
            case IMAGE:
                Picture pic = PicDAO.getPicture(mCursor, false);
                item = new ImageItem(pic);
                break;
            case VIDEO:
                item = new VideoItem(VideoDAO.getVideo(mCursor, false));
                break;
            case NEAR_DUPLICATE:
                pic = PicDAO.getPicture(mCursor, false);
                // Near-duplicate and event rows also read the external_id column, which must be
                // present for these types.
                NearDuplicate nd = new NearDuplicate(pic, mCursor.getLong(idxExternalId));
                item = new NearDuplicateItem(nd);
                break;
            case EVENT:
                pic = PicDAO.getPicture(mCursor, false);
                long eventId = mCursor.getLong(idxExternalId);
                // Runs a separate name lookup for every event row read.
                String eventName = DataManager.getEventsDAO(mContext).getEventNameById(null, eventId);
                Event event = new Event(pic, eventId, eventName);
                item = new EventItem(event);
                break;
        }

        return item;
    }

    /**
     * startIndex only limits the range reported to the adapter. The queued job does nothing itself
     * except post the rebuild to the main thread.
     */
    public void adjustItemOffsets(final int startIndex, final MediaAdapter mediaAdapter) {
        // Rebuilds mMedia from mData on the main thread and recomputes each offset as the number of
        // headers above that media item.
        LocalJob job = new LocalJob(new Params(Priority.HIGH.ordinal()).addTags("AdjustOffset", "Media"), RetryPolicies.NEVER) {
            @Override
            public void onRun() throws Throwable {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMedia.clear();
                        int offset = 0;
                        for (int i = 0; i < mData.size(); i++) {
                            GridObject item = mData.get(i);
                            // Only Section instances count as headers here; every other object is
                            // treated as media.
                            if (item instanceof Section) {
                                offset++;
                            } else {
                                item.getMedia().setOffset(offset);
                                mMedia.add(item.getMedia());
                            }
                        }

                        if (mediaAdapter != null) {
                            // Example: with 500 rows and startIndex 120, this reports
                            // notifyItemRangeChanged(120, 380).
                            mediaAdapter.notifyItemRangeChanged(startIndex, mData.size() - startIndex);
                        }
                    }
                });
            }
        };

        MyJobManager.getInstance().sendOnDeviceJob(mContext, job, true);
    }

    public int getBatchCount() {
        return BATCH_COUNT;
    }

    /**
     * Stops the job, clears keepPopulating, and closes the current cursor and every cursor still
     * queued.
     */
    public void close() {
        MyJobManager.getInstance().stopOnDeviceJob(mContext, mPopulateTask);
        keepPopulating = false;
        if (mPopulateTask != null) {
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        Cursor queued;
        // Drains the queue, so no queued cursor is left open.
        while ((queued = mCursorsQueue.poll()) != null) {
            queued.close();
        }
    }

    public int getCount() {
        return mData.size();
    }

    /**
     * Row count of the first cursor only, not of the whole queue.
     */
    public int getFutureCount() {
        return futureCount;
    }

    /**
     * Indexes at or past the end return null; a negative index reaches get and throws.
     */
    public GridObject getItemAt(int i) {
        return (i < mData.size()) ? mData.get(i) : null;
    }

    /**
     * i is a media index and offset is the number of headers above it. A header is removed as well
     * when it would be left with no media under it, that is, when there is a header directly above
     * and a header or the end of the list directly below the item.
     */
    public void deleteItemAt(int i, int offset) {
        long start = System.currentTimeMillis();
        // Example: mData [Section, A, Section, B], deleting B with i 1 and offset 2: index 2 is a
        // Section and 3 + 1 equals the size 4, so index 2 is removed, offset becomes 1, and index
        // 2 (B) is removed, leaving [Section, A].
        if (i + offset > 0 && mData.get(i + offset - 1) instanceof Section
                && (i + offset + 1 == mData.size() || mData.get(i + offset + 1) instanceof Section)) {
            mData.remove(i + offset - 1);
            offset--;
        }
        // Once the header above is gone, the item has moved up one place, so offset is decreased
        // first so this still points at the item. mMedia is then indexed with i.
        mData.remove(i + offset);
        // Later media keep their stored offsets; adjustItemOffsets recomputes them.
        mMedia.remove(i);
        Logger.d("DeleteItemAt", "time: " + (System.currentTimeMillis() - start));
    }

    /**
     * Returns the live list, so changes made through it affect this wrapper.
     */
    public List<DisplayableMedia> getMedia() {
        return mMedia;
    }
}
