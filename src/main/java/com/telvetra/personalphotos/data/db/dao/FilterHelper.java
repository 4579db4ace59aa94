/*
 * Works out which media sources and file types the filter lists can offer. It reads distinct
 * source and file_type ordinals from the Media table, either alone or joined through tagged
 * pictures, and maps them back to enum constants. readSources and readTypes are the shared
 * decoding step: they remove duplicates and keep only the values allowed as filters. The nested
 * job computes the my-stuff filters from tag ids and saves them as sets of ordinal strings in the
 * default shared preferences. The two MyStuff getters later decode those sets in the same way, and
 * the two static lists fix the order that the getAll methods return.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.common.events.UpdateFilter;
import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.common.utils.CommonUtils;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.Tag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class FilterHelper extends SqliteDAO {

    /**
     * Sets the order of the result of getAllMediaSources. A source that is not in this list is
     * left out of that result.
     */
    private static List<MediaSource> mMediaSourceOrder = new ArrayList<>();
    /**
     * Sets the order of the result of getAllFileTypes. Only VIDEO and SCREENSHOT pass readTypes,
     * so SCREENSHOT always comes out ahead of VIDEO.
     */
    private static List<FileType> mFileTypeOrder = null;


    static {
        mMediaSourceOrder.add(MediaSource.CAMERA);
        mMediaSourceOrder.add(MediaSource.FACEBOOK);
        mMediaSourceOrder.add(MediaSource.WHATSAPP);
        mMediaSourceOrder.add(MediaSource.INSTAGRAM);
        mMediaSourceOrder.add(MediaSource.SNAPCHAT);
        mMediaSourceOrder.add(MediaSource.CYMERA);
        mMediaSourceOrder.add(MediaSource.GOOGLE_DRIVE);
        mMediaSourceOrder.add(MediaSource.SCREENSHOTS);
        mMediaSourceOrder.add(MediaSource.DOWNLOADS);

        mFileTypeOrder = new ArrayList<>();
        mFileTypeOrder.add(FileType.DOCUMENT);
        mFileTypeOrder.add(FileType.SCREENSHOT);
        mFileTypeOrder.add(FileType.PANORAMA);
        mFileTypeOrder.add(FileType.VIDEO);
        mFileTypeOrder.add(FileType.GIF);
    }

    public FilterHelper(DataManager dataManager) {
        super(dataManager);
    }

    /**
     * Decodes column 0 of each row as a MediaSource ordinal, so every stored value must be a valid
     * index into MediaSource.values() or the lookup throws. The HashSet removes duplicates and
     * loses row order. The cursor is closed here, so callers must not use it afterwards. A null
     * cursor gives an empty list.
     */
    private List<MediaSource> readSources(Cursor cursor){
        Set<MediaSource> mediaSources = new HashSet<>();
        if (cursor != null) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MediaSource source = MediaSource.values()[cursor.getInt(0)];
                if (source != MediaSource.UNKNOWN && source != MediaSource.SCREENSHOTS) {
                    mediaSources.add(source);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return new ArrayList<>(mediaSources);
    }

    /**
     * Decodes FileType ordinals in the same way as readSources, but keeps only VIDEO and
     * SCREENSHOT. For example, rows VIDEO, GIF, VIDEO give just [VIDEO].
     */
    private List<FileType> readTypes(Cursor cursor){
        Set<FileType> fileTypes = new HashSet<>();
        if (cursor != null) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FileType fileType = FileType.values()[cursor.getInt(0)];
                if (fileType == FileType.VIDEO || fileType == FileType.SCREENSHOT) {
                    fileTypes.add(fileType);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return new ArrayList<>(fileTypes);
    }

    /**
     * This helper has no table of its own and only queries tables that other DAOs create, so
     * creating and upgrading do nothing.
     */
    @Override
    protected void createTable(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    protected void doUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public String getTableName() {
        return null;
    }

    /**
     * Returns every allowed source found anywhere in Media, in mMediaSourceOrder order. Only the
     * query and the decoding are timed, and the elapsed milliseconds are logged under
     * GENERATE_SOURCES.
     */
    public List<MediaSource> getAllMediaSources() {

        long startTime = System.currentTimeMillis();
        SQLiteDatabase db = getReadableDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(" DISTINCT ")
                .append("Media").append(".").append("source")
                .append(" FROM ").append("Media");


        Cursor cursor = db.rawQuery(query.toString(), null);
        List<MediaSource> mediaSources = readSources(cursor);
        long elapsed = System.currentTimeMillis() - startTime;

        List<MediaSource> res = new ArrayList<>();
        // The order list is the outer loop and the decoded sources the inner one, so matches come
        // out in display order. readSources has already removed duplicates, so each source appears
        // at most once.
        for (MediaSource filterMS: mMediaSourceOrder){
            for (MediaSource fileMS : mediaSources) {
                if (filterMS == fileMS && fileMS != MediaSource.UNKNOWN && fileMS != MediaSource.SCREENSHOTS) {
                    res.add(fileMS);
                }
            }
        }

        Log.d("GENERATE_SOURCES", String.valueOf(elapsed));
        return res;
    }

    /**
     * Returns the filter file types found in Media, in mFileTypeOrder order. For example, distinct
     * values VIDEO, GIF and SCREENSHOT decode to VIDEO and SCREENSHOT and come out as [SCREENSHOT,
     * VIDEO].
     */
    public List<FileType> getAllFileTypes() {

        long startTime = System.currentTimeMillis();
        SQLiteDatabase db = getReadableDatabase();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(" DISTINCT ")
                .append("Media").append(".").append("file_type")
                .append(" FROM ").append("Media");

        Cursor cursor = db.rawQuery(query.toString(), null);
        List<FileType> fileTypes = readTypes(cursor);
        long elapsed = System.currentTimeMillis() - startTime;

        List<FileType> res = new ArrayList<>();

        for (FileType filterType: mFileTypeOrder){
            for (FileType fileType : fileTypes) {
                if (filterType == fileType && (fileType == FileType.VIDEO || fileType == FileType.SCREENSHOT)) {
                    res.add(fileType);
                }
            }
        }

        Log.d("GENERATE_TYPES", String.valueOf(elapsed));
        return res;
    }

    /**
     * Merges tags that share a tag id before querying. Null or empty input returns an empty list
     * without touching the database.
     */
    public List<MediaSource> getAvailableMediaSourcesForTags(List<Tag> tags) {
        if (tags == null || tags.isEmpty()) {
            return new ArrayList<>();
        }

        Set<Integer> tagsIds = new HashSet<>();
        for (Tag tag : tags) {
            tagsIds.add(tag.getTagId());
        }

        return getAvailableMediaSourcesForTagsIds(new ArrayList<>(tagsIds));
    }

    /**
     * Finds the sources of media whose pictures carry any of the given tags with conf equal to 1.
     * It joins TagdPics to Pics by hash and Pics to Media by media_id. The result follows HashSet
     * order, not display order.
     */
    public List<MediaSource> getAvailableMediaSourcesForTagsIds(List<Integer> tagsIds) {

        long startTime = System.currentTimeMillis();

        // An empty IN list would be invalid SQL, so the empty case returns before the query is
        // built, and no time is logged in that case.
        if (tagsIds == null || tagsIds.isEmpty()) {
            return new ArrayList<>();
        }

        SQLiteDatabase db = getReadableDatabase();
        StringBuilder tagsWhereClause = new StringBuilder();


        // The ids are written straight into the SQL text instead of being bound. As Integers they
        // print as digits, so [4, 9] becomes "4,9".
        tagsWhereClause.append(tagsIds.get(0));
        for (int i = 1; i < tagsIds.size(); i++) {
            tagsWhereClause.append(",").append(tagsIds.get(i));
        }

        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append(" DISTINCT ")
                .append("Media")
                .append(".")
                .append("source")
                .append(" FROM ")
                .append("TagdPics")
                .append(" INNER JOIN ")
                .append("Pics")
                .append(" ON ")
                .append("Pics")
                .append(".").append("hash")
                .append(" =")
                .append("TagdPics")
                .append(".")
                .append("hash")
                .append(" INNER JOIN ").append("Media")
                .append(" ON ").append("Pics").append(".").append("media_id")
                .append(" =").append("Media").append(".").append("media_id")
                .append(" WHERE ")
                .append("TagdPics").append(".").append("tid")
                .append(" IN (")
                .append(tagsWhereClause.toString()).append(")")
                .append(" AND ")
                .append("TagdPics").append(".").append("conf")
                .append(" =1");

        Cursor cursor = db.rawQuery(query.toString(), null);
        List<MediaSource> mediaSources = readSources(cursor);


        long elapsed = System.currentTimeMillis() - startTime;

        Log.d("GENERATE_SOURCES", String.valueOf(elapsed));


        return new ArrayList<>(mediaSources);
    }

    /**
     * Uses the same joins and conditions as getAvailableMediaSourcesForTagsIds but decodes
     * file_type instead of source, so only VIDEO and SCREENSHOT can appear.
     */
    public List<FileType> getAvailableFileTypesForTagsIds(List<Integer> tagsIds) {

        long startTime = System.currentTimeMillis();

        if (tagsIds == null || tagsIds.isEmpty()) {
            return new ArrayList<>();
        }

        SQLiteDatabase db = getReadableDatabase();
        StringBuilder tagsWhereClause = new StringBuilder();


        tagsWhereClause.append(tagsIds.get(0));
        for (int i = 1; i < tagsIds.size(); i++) {
            tagsWhereClause.append(",").append(tagsIds.get(i));
        }

        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append(" DISTINCT ")
                .append("Media")
                .append(".")
                .append("file_type")
                .append(" FROM ")
                .append("TagdPics")
                .append(" INNER JOIN ")
                .append("Pics")
                .append(" ON ")
                .append("Pics")
                .append(".").append("hash")
                .append(" =")
                .append("TagdPics")
                .append(".")
                .append("hash")
                .append(" INNER JOIN ").append("Media")
                .append(" ON ").append("Pics").append(".").append("media_id")
                .append(" =").append("Media").append(".").append("media_id")
                .append(" WHERE ")
                .append("TagdPics").append(".").append("tid")
                .append(" IN (")
                .append(tagsWhereClause.toString()).append(")")
                .append(" AND ")
                .append("TagdPics").append(".").append("conf")
                .append(" =1");

        Cursor cursor = db.rawQuery(query.toString(), null);
        List<FileType> fileTypes = readTypes(cursor);


        long elapsed = System.currentTimeMillis() - startTime;

        Log.d("GENERATE_TYPES", String.valueOf(elapsed));

        return new ArrayList<>(fileTypes);
    }

    /**
     * Lists the allowed sources of the given media rows. The text from
     * CommonUtils.listToStringedList goes inside IN ( ) unchanged, so it must form a valid SQL
     * value list.
     */
    public List<MediaSource> getAvailableSourcesForMediaIds(List<Long> mediaIds) {

        List<MediaSource> res = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(" DISTINCT ").append("Media").append(".").append("source").append(" FROM ").append("Media")
                .append(" WHERE ").append("Media").append(".").append("media_id").append(" IN (").append(CommonUtils.listToStringedList(mediaIds)).append(")");


        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(query.toString(), null);

        return readSources(cursor);

    }

    /**
     * Works like getAvailableSourcesForMediaIds but returns file types, and readTypes limits them
     * to VIDEO and SCREENSHOT.
     */
    public List<FileType> getAvailableFileTypesForMediaIds(List<Long> mediaIds) {

        List<FileType> res = new ArrayList<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append(" DISTINCT ")
                .append("Media")
                .append(".").append("file_type")
                .append(" FROM ").append("Media")
                .append(" WHERE ")
                .append("Media").append(".").append("media_id")
                .append(" IN (").append(CommonUtils.listToStringedList(mediaIds)).append(")");


        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(query.toString(), null);

        return readTypes(cursor);

    }


    /**
     * Decodes the ordinals that MyStuffFiltersCalculator saved under MY_STUFF_TYPES, and returns
     * an empty list if nothing has been saved yet. Each string must parse as an integer that is a
     * valid FileType index, or this throws.
     */
    public List<FileType> getFileTypesForMyStuff(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        List<FileType> res = new ArrayList<>();

        for (String raw: sp.getStringSet("MY_STUFF_TYPES", new HashSet<String>())) {

            FileType fileType = FileType.values()[Integer.valueOf(raw)];
            if (fileType == FileType.VIDEO || fileType == FileType.SCREENSHOT) {
                res.add(fileType);
            }
        }

        return res;
    }

    /**
     * Decodes MY_STUFF_SOURCES in the same way and drops UNKNOWN and SCREENSHOTS. The order
     * follows the string set's iteration, not mMediaSourceOrder.
     */
    public List<MediaSource> getMediaSourcesForMyStuff(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        List<MediaSource> res = new ArrayList<>();

        for (String raw: sp.getStringSet("MY_STUFF_SOURCES", new HashSet<String>())) {

            MediaSource s = MediaSource.values()[Integer.valueOf(raw)];
            if (s != MediaSource.UNKNOWN && s != MediaSource.SCREENSHOTS) {
                res.add(s);
            }
        }

        return res;
    }

    public synchronized void recalculateAndSaveMyStuffFilters(final Context context, final int imagesPerTag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Hands the whole call to the DAO from DataManager.getPersonPhotoDAO, which returns sources
     * and types together as one tuple.
     */
    public Tuple<List<MediaSource>, List<FileType>> getFilterInfoForPeople(Context context){

        return DataManager.getPersonPhotoDAO(context).getAllMediaSourcesAndTypesForPhotos();
    }

    /**
     * Background job that recomputes the my-stuff filters. It is queued at VERY_HIGH priority with
     * the NEVER retry policy, so a run that fails is not repeated.
     */
    public static class MyStuffFiltersCalculator extends LocalJob{

        int imagesPerTag;
        /**
         * Runs the two tag-id queries. The caller passes it in because this static class has no
         * outer instance.
         */
        FilterHelper filterHelper;

        public MyStuffFiltersCalculator(int imagesPerTag, FilterHelper filterHelper) {
            super(new Params(Priority.VERY_HIGH.ordinal()), RetryPolicies.NEVER);
            this.imagesPerTag = imagesPerTag;
            this.filterHelper = filterHelper;
        }



        @Override
        public void onRun() throws Throwable {
            // Each row of this cursor gives a tag id in the tid column and a category id in the
            // cid column.
            Cursor myStuffAsCursor = DataManager.getTagsDAO(getApplicationContext()).getMyStuffAsCursor(this.imagesPerTag);

            myStuffAsCursor.moveToFirst();

            // Looked up once, outside the loop. getColumnIndex returns -1 if the cursor has no tid
            // column.
            int tagIdIndex = myStuffAsCursor.getColumnIndex("tid");

            List<Integer> mTagssIds = new ArrayList<>();
            while (!myStuffAsCursor.isAfterLast()) {
                int col = myStuffAsCursor.getColumnIndex("cid");
                int categoryId = myStuffAsCursor.getInt(col);

                // tags of category 3 are left out
                if (categoryId != CategoryID.FACES)
                    mTagssIds.add(myStuffAsCursor.getInt(tagIdIndex));
                myStuffAsCursor.moveToNext();
            }
            myStuffAsCursor.close();

            // Both lookups use the same filtered ids. If every tag is a face tag, the list is
            // empty and empty sets are saved.
            List<MediaSource> mediaSources = this.filterHelper.getAvailableMediaSourcesForTagsIds(mTagssIds);
            List<FileType> fileTypes = this.filterHelper.getAvailableFileTypesForTagsIds(mTagssIds);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            SharedPreferences.Editor editor = sp.edit();

            // Ordinals are stored as strings, so reordering the MediaSource or FileType constants
            // changes what previously saved values decode to.
            Set<String> mediaSourcesPrefs = new HashSet<>();

            for (MediaSource mediaSource: mediaSources){
                mediaSourcesPrefs.add(String.valueOf(mediaSource.ordinal()));
            }

            editor.putStringSet("MY_STUFF_SOURCES", mediaSourcesPrefs).apply();

            Set<String> fileTypesPrefs = new HashSet<>();
            for (FileType fileType: fileTypes){
                fileTypesPrefs.add(String.valueOf(fileType.ordinal()));
            }

            editor.putStringSet("MY_STUFF_TYPES", fileTypesPrefs).apply();
            editor.commit();

            // Posted after both sets are written, so listeners that read the my-stuff filters
            // again get the new values.
            EventBus.getDefault().post(new UpdateFilter());
        }

    }


}
