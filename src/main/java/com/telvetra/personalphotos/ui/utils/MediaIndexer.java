/*
 * Writes a batch of scanned pictures and videos into the database and then queues follow-up work
 * for them. Construction runs the whole job at once on the calling thread. run inserts the media,
 * collects the timeline items the inserts return, and creates face and transfer records for local
 * pictures. onFilesInserted then writes the timeline, posts a sticky completion event on EventBus,
 * records in shared preferences that the first index has finished, and tells the listener whether
 * anything new was added.
 */
package com.telvetra.personalphotos.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.utils.DateTimeUtils;
import com.telvetra.personalphotos.core.utils.MediaUtils;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.FacePictureDAO;
import com.telvetra.personalphotos.data.db.dao.MediaDAO;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.dao.PictureTransferableDAO;
import com.telvetra.personalphotos.data.db.dao.TimelineDAO;
import com.telvetra.personalphotos.data.db.dao.VideoDAO;
import com.telvetra.personalphotos.data.db.enums.FacePictureState;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.FacePicture;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.PictureTransferable;
import com.telvetra.personalphotos.data.db.model.Video;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MediaIndexer implements Runnable {

    public static final String TAG = MediaIndexer.class.getSimpleName();
    public static final String PREF_INITIAL_INDEX_COMPLETE = "initial_index_complete";

    List<Picture> mPicturesList;
    List<Video> mVideosList;
    Context mContext;
    /**
     * Synchronized list that gathers the timeline items returned by the picture and video inserts
     * until onFilesInserted writes them in one call.
     */
    List<TimelineDAO.InsertableTimelineItem> insertableTimelineItems = Collections.synchronizedList(new ArrayList<TimelineDAO.InsertableTimelineItem>());
    /**
     * Holds the start time while run is working and is turned into elapsed milliseconds in
     * onFilesInserted.
     */
    long duration;

    MediaIndexerListener mListener;
    private MediaDAO mediaDAO;
    private PicDAO picDAO;
    private VideoDAO videoDAO;
    private TimelineDAO timelineDAO;
    private final FacePictureDAO facePictureDAO;
    private final PictureTransferableDAO pictureTransferableDAO;


    public MediaIndexer(Context context, List<Picture> pictureList, List<Video> videoList, MediaIndexerListener listener) {
        mContext = context;
        mPicturesList = pictureList;
        mVideosList = videoList;
        mListener = listener;
        mediaDAO = DataManager.getMediaDAO(context);
        picDAO = DataManager.getPicDAO(context);
        videoDAO = DataManager.getVideoDAO(context);
        timelineDAO = DataManager.getTimelineDAO(context);
        facePictureDAO = DataManager.getFacePictureDAO(context);
        pictureTransferableDAO = DataManager.getPictureTransferableDAO(context);

        // Because run is called here, the constructor returns only after all inserts and the
        // listener callback have finished.
        run();

    }

    public static long getOriginalCreationDate(File file) {
        // Long.MIN_VALUE marks "no EXIF date"; it is also kept when reading the EXIF data throws
        // IOException.
        long timestamp = Long.MIN_VALUE;
        try {
            timestamp = DateTimeUtils.getTimeStampFromExif(MediaUtils.getExifData(file.getPath()).getDateTime());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(timestamp == Long.MIN_VALUE) {
            // Falls back to the file's modification time, which File.lastModified reports as 0
            // when the file does not exist.
            timestamp = file.lastModified();
        }
        return timestamp;
    }

    public static MediaSource getSource(String source) {
        MediaSource actualSource = MediaSource.UNKNOWN;
        // Matching is a case-insensitive substring test over the enum constants in declaration
        // order, and the first match wins; FACEBOOK also matches any source containing
        // "messenger". For example, "Messenger" lowercases to "messenger" and yields FACEBOOK,
        // while a source containing no constant name yields UNKNOWN. A null source throws at
        // toLowerCase.
        String s = source.toLowerCase();
        for (MediaSource mediaSource : MediaSource.values()) {
            if ((mediaSource == MediaSource.FACEBOOK && (s.contains(mediaSource.name().toLowerCase()) || (s.contains("messenger"))))
                    || (s.contains(mediaSource.name().toLowerCase()))) {
                actualSource = mediaSource;
                break;
            }
        }
        return actualSource;
    }

    public static boolean isInitialndexComplete(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREF_INITIAL_INDEX_COMPLETE, false);
    }

    private void onFilesInserted() {

        // All collected timeline items are written in one insert before any completion signal goes
        // out.
        timelineDAO.insert(null, insertableTimelineItems);
        // Turns the start time stored by run into elapsed milliseconds.
        duration = System.currentTimeMillis() - duration;
        Log.d("MediaIndexerFlow", "FINISHED " + String.valueOf(duration));

        // The sticky event is posted when there are new timeline items, and also on the first
        // completed index even if it added nothing, so subscribers that register later still
        // receive it.
        if (insertableTimelineItems.size() > 0 || !isInitialndexComplete(mContext)) {
            EventBus.getDefault().postSticky(new MediaIndexComplete());
        }

        // The flag is set only after the check above, so only the first run can trigger the post
        // for an empty result.
        setInitialIndexComplete(mContext);
        mListener.onMediaIndexed(insertableTimelineItems.size() > 0);
    }

    public static void setInitialIndexComplete(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_INITIAL_INDEX_COMPLETE, true);
        // apply() writes to disk asynchronously, but the new value is visible to readers of these
        // preferences at once.
        editor.apply();
    }

    @Override
    public void run() {
        duration = System.currentTimeMillis();

        Logger.d("MEDIA_INDEXER", "START");

        // INSERTING PICS
        long tempTime = System.currentTimeMillis();
        insertableTimelineItems.addAll(picDAO.insert(mPicturesList));
        Logger.d("MediaIndexerFlow", "inserting: " + mPicturesList.size() + " pictures took " + (System.currentTimeMillis() - tempTime));
        // INSERTING VIDS
        tempTime = System.currentTimeMillis();
        insertableTimelineItems.addAll(videoDAO.insert(mVideosList));
        Logger.d("MediaIndexerFlow", "inserting: " + mVideosList.size() + " videos took " + (System.currentTimeMillis() - tempTime));
        Logger.d("MediaIndexerFlow", "totalTimeForPicsAndVids: " + (System.currentTimeMillis() - duration));

        List<FacePicture> facePictureList = new ArrayList<>();
        List<PictureTransferable> pictureTransferableList = new ArrayList<>();
        for (Picture picture : mPicturesList) {

            // Only pictures with a non-zero media id and a location other than NETWORK get a face
            // record (NOT_PROCESSED) and a transfer record (NOT_STARTED), so both lists have the
            // same length and order.
            if (picture.getMediaId() != 0 && picture.getMediaLocation() != MediaLocation.NETWORK) {
                facePictureList.add(new FacePicture.Builder()
                        .setMediaId((int) picture.getMediaId())
                        .setPictureState(FacePictureState.NOT_PROCESSED)
                        .setWidth(picture.getWidth())
                        .setHeight(picture.getHeight())
                        .setFilePath(picture.getDisplayableUri())
                        .build());

                pictureTransferableList.add(new PictureTransferable.Builder()
                        .setMediaId((int) picture.getMediaId())
                        .setTransferState(TransferState.NOT_STARTED)
                        .build());
            }

        }
        Logger.d("FacesFlow", "inserting faces to db. size: " + facePictureList.size());
        facePictureDAO.bulkInsert(facePictureList);
        pictureTransferableDAO.bulkInsert(pictureTransferableList);
        Logger.d("FacesFlow", "starting faces service 2");
        onFilesInserted();
    }

    public interface MediaIndexerListener {
        /**
         * hasItems is true when the batch produced at least one timeline item.
         */
        void onMediaIndexed(boolean hasItems);
    }


    public static class MediaIndexComplete {

    }

    public static class MediaIndexBulkComplete {

    }

}
