/*
 * Reads and writes the T_TIMELINE table, which holds one row per displayable item with a stored
 * type, the media_id it points to, an optional external_id and a sort date. Read methods join each
 * timeline row to Media and, by left outer join, to Pics and Videos, sort newest first, and either
 * return the raw cursor or walk it into Picture, Video and NearDuplicate models. Two read paths
 * also split the sorted list into day sections for list headers. Rows are written in bulk by
 * insert from InsertableTimelineItem values, such as those VideoDAO.insert returns, and deleted by
 * media_id.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.data.db.contracts.MediaContract;
import com.telvetra.personalphotos.data.db.contracts.PictureContract;
import com.telvetra.personalphotos.data.db.contracts.TimelineItemContract;
import com.telvetra.personalphotos.data.db.contracts.VideoContract;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.NearDuplicate;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Video;

import java.util.ArrayList;
import java.util.List;

public class TimelineDAO extends SqliteDAO {
    private String TAG = this.getClass().getSimpleName();

    /**
     * Sorts newest first; appended after any WHERE clause so the filters come before ORDER BY.
     */
    private static final String SORT_BY_TIMELINE_DATE = " ORDER BY T_TIMELINE.date DESC ";
    /**
     * The inner join drops timeline rows whose media_id has no Media row; the two outer joins keep
     * every remaining row whether it is a picture or a video, with the other side's columns coming
     * back NULL.
     */
    private static final String GET_TIMELINE_NO_FILTER =
            "SELECT " + TimelineItemContract.getSelectAllQuery() + "," +
                    MediaContract.getSelectAllQuery() + "," +
                    PictureContract.getSelectAllQuery() + "," +
                    VideoContract.getSelectAllQuery() +
                    " FROM " +
                    "(((T_TIMELINE INNER JOIN Media ON T_TIMELINE.media_id =Media.media_id)" +
                    " LEFT OUTER JOIN Pics ON Pics.media_id =Media.media_id)" +
                    " LEFT OUTER JOIN Videos ON Videos.media_id =Media.media_id)";

    /**
     * Uses the same joins as GET_TIMELINE_NO_FILTER, so a count taken with the same WHERE clause
     * matches the number of rows that query returns.
     */
    private static final String GET_TIMELINE_NO_FILTER_COUNT =
            "SELECT " + " count(*) " + " FROM " +
                    "(((T_TIMELINE INNER JOIN Media ON T_TIMELINE.media_id =Media.media_id)" +
                    " LEFT OUTER JOIN Pics ON Pics.media_id =Media.media_id)" +
                    " LEFT OUTER JOIN Videos ON Videos.media_id =Media.media_id)";
    /**
     * One-based positions in the column order createTable declares, which are also the bind
     * positions insert uses.
     */
    private static final int I_ID = 1;
    private static final int I_TYPE = 2;
    private static final int I_MEDIA_ID = 3;
    private static final int I_EXTERNAL_ID = 4;
    private static final int I_DATE = 5;

    protected TimelineDAO(DataManager dbManager) {
        super(dbManager);
    }

    /**
     * Walks every row from the first and builds one model per row by stored type. The picture and
     * video readers get false so they leave the cursor open mid-walk. This method closes the
     * cursor itself, so callers must not use it afterwards.
     */
    private void populateTimeLineListBasedOnCursor(Cursor cursor, List<DisplayableMedia> timeline) {
        cursor.moveToFirst();
        int typeIndex = cursor.getColumnIndex("type");
        int tempMediaIdIndex = cursor.getColumnIndex("external_id");
        while (!cursor.isAfterLast()) {
            // The stored type is an enum ordinal, so reordering MediaItemType constants would
            // change the meaning of existing rows; a value past the last constant throws
            // ArrayIndexOutOfBoundsException.
            MediaItemType type = MediaItemType.values()[cursor.getInt(typeIndex)];
            switch (type) {
                case IMAGE:

                    Picture pic = PicDAO.getPicture(cursor, false);
                    timeline.add(pic);
                    break;
                case VIDEO:
                    Video video = VideoDAO.getVideo(cursor, false);
                    timeline.add(video);
                    break;
                case NEAR_DUPLICATE:
                    // A near duplicate is read as a picture and wrapped together with the row's
                    // external_id.
                    Picture originPic = PicDAO.getPicture(cursor, false);
                    long tempMediaId = cursor.getLong(tempMediaIdIndex);
                    NearDuplicate modifiedPic = new NearDuplicate(originPic, tempMediaId);
                    timeline.add(modifiedPic);
                    break;
                // Any other stored type adds no item for this row.
                default:
                    break;
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Builds the same list as populateTimeLineListBasedOnCursor and also records a Section
     * wherever the formatted day changes. Because rows arrive newest first, the sections come out
     * in descending day order. Example: rows dated day A, day A, day B give sections (0, A) and
     * (2, B).
     */
    private void populateTimelineTupleBasedOnCursor(Cursor cursor, List<DisplayableMedia> timeline, List<Section> timelineSections) {
        cursor.moveToFirst();
        int typeIndex = cursor.getColumnIndex("type");
        int tempMediaIdIndex = cursor.getColumnIndex("external_id");
        String previousDate = null;
        int rowIndex = 0;
        while (!cursor.isAfterLast()) {
            String currentDate;
            MediaItemType type = MediaItemType.values()[cursor.getInt(typeIndex)];
            switch (type) {
                case IMAGE:

                    Picture pic = PicDAO.getPicture(cursor, false);
                    timeline.add(pic);
                    break;
                case VIDEO:
                    Video video = VideoDAO.getVideo(cursor, false);
                    timeline.add(video);
                    break;
                case NEAR_DUPLICATE:
                    Picture originPic = PicDAO.getPicture(cursor, false);
                    long tempMediaId = cursor.getLong(tempMediaIdIndex);
                    NearDuplicate modifiedPic = new NearDuplicate(originPic, tempMediaId);
                    timeline.add(modifiedPic);
                    break;
                default:
                    break;
            }
            // The first row always opens a section at position 0.
            if (previousDate == null) {
                //First run;
                currentDate = OSUtils.millisecondsToHumanDateString(timeline.get(0).getDate(), "MMM dd, yyyy");
                timelineSections.add(new Section(rowIndex, currentDate));
            } else {
                // rowIndex counts the rows handled so far, so it is the list position of the item
                // just added; a new section starts only when its day string differs from the
                // previous row's.
                currentDate = OSUtils.millisecondsToHumanDateString(timeline.get(rowIndex).getDate(), "MMM dd, yyyy");
                if (!currentDate.equals(previousDate)) {
                    timelineSections.add(new Section(rowIndex, currentDate));
                }
            }
            previousDate = currentDate;
            rowIndex++;
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        StringBuilder query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS ")
                .append("T_TIMELINE")
                .append(" (")
                .append("_id").append(" INTEGER")
                .append(" PRIMARY KEY")
                .append(" AUTOINCREMENT").append(",")
                .append("type").append(" INTEGER")
                .append(" NOT NULL ").append(",")
                .append("media_id").append(" INTEGER")
                .append(" NOT NULL ").append(",")
                .append("external_id").append(" INTEGER")
                .append(",").append("date").append(" INTEGER")
                .append(" NOT NULL ")
                .append(" );")
                .append("CREATE_UNIQUE_INDEX ").append("media_id_index").append(" ON ").append("T_TIMELINE").append("(media_id);")
                .append("CREATE_UNIQUE_INDEX ").append("timeline_date_index").append(" ON ").append("T_TIMELINE").append("(date);");
        db.execSQL(query.toString());
    }

    @Override
    public void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS T_TIMELINE");
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 11) {
            createTable(db);
        }
    }

    /**
     * Looks up by media_id, not by the timeline _id. Returns 0 when no row matches.
     */
    public long getDateById(long mediaId) {
        String query = "SELECT " +
                "T_TIMELINE" +
                "." + "date" +
                " FROM " +
                "T_TIMELINE" + " WHERE " +
                "media_id" +
                " =" + " ? ";
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(mediaId)});
        long date = 0l;
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                date = cursor.getLong(0);
            }
        }
        return date;
    }

    @Override
    public String getTableName() {
        return "T_TIMELINE";
    }

    /**
     * The whole timeline with no source filter, newest first, fully read into models.
     */
    public List<DisplayableMedia> getTimeLine() {
        Cursor cursor = getReadableDatabase().rawQuery(GET_TIMELINE_NO_FILTER + SORT_BY_TIMELINE_DATE, null);
        ArrayList<DisplayableMedia> timeline = new ArrayList<>();
        populateTimeLineListBasedOnCursor(cursor, timeline);
        return timeline;

    }

    /**
     * The enum ordinal is formatted into the query, so only rows whose Media.source holds that
     * ordinal are returned.
     */
    public List<DisplayableMedia> getTimeLineByMediaSource(MediaSource source) {
        String query = String.format(GET_TIMELINE_NO_FILTER + " WHERE " +
                "Media" +
                "." + "source" +
                " =%s" +
                SORT_BY_TIMELINE_DATE, source.ordinal());

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        ArrayList<DisplayableMedia> timeline = new ArrayList<>();
        populateTimeLineListBasedOnCursor(cursor, timeline);
        return timeline;
    }

    /**
     * mediaSources is a comma-separated list of source values placed straight into IN (...); an
     * empty string means no source filter. Returns the items together with their day sections.
     */
    public Tuple<List<DisplayableMedia>, List<Section>> getTimelineAndSections(String mediaSources) {
        String query = GET_TIMELINE_NO_FILTER + (mediaSources.isEmpty() ? "" : " WHERE " +
                "Media" +
                "." + "source" +
                " IN (" + mediaSources + ")") + SORT_BY_TIMELINE_DATE;

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        List<DisplayableMedia> timeline = new ArrayList<>();
        List<Section> timelineSections = new ArrayList<>();
        populateTimelineTupleBasedOnCursor(cursor, timeline, timelineSections);
        return new Tuple<>(timeline, timelineSections);
    }

    /**
     * Unfiltered, sorted cursor; the caller owns it and has to close it.
     */
    public Cursor getTimelineCursor() {
        return getReadableDatabase().rawQuery(GET_TIMELINE_NO_FILTER + SORT_BY_TIMELINE_DATE, null);
    }

    public Cursor getTimelineCursor(SQLiteDatabase db, String mediaSources, String fileTypes, MediaItemType type) {
        return getTimelineCursor(db, mediaSources, fileTypes, type, -1, -1);
    }

    /**
     * Builds a WHERE clause from up to two groups that are joined by AND. Example: type VIDEO with
     * mediaSources "1,2" and fileTypes "3" gives WHERE (((T_TIMELINE.type =n)) AND (Media.source
     * IN (1,2) OR Media.file_type IN (3))), where n is the VIDEO ordinal. A null type and two
     * empty strings add no WHERE clause.
     */
    public Cursor getTimelineCursor(SQLiteDatabase db, String mediaSources, String fileTypes, MediaItemType type, int offset, int limit) {

        String query = "SELECT " + TimelineItemContract.getSelectAllQuery() + "," +
                MediaContract.getSelectAllQuery() + "," +
                PictureContract.getSelectAllQuery() + "," +
                VideoContract.getSelectAllQuery() +
                " FROM " +
                "(((T_TIMELINE INNER JOIN Media ON T_TIMELINE.media_id =Media.media_id)" +
                " LEFT OUTER JOIN Pics ON Pics.media_id =Media.media_id)" +
                " LEFT OUTER JOIN Videos ON Videos.media_id =Media.media_id)";


        List<String> conditions = new ArrayList<>();

        if (type != null) {
            conditions.add("(" + "T_TIMELINE" + "." + "type" + " =" + type.ordinal() + ")");
        }

        String sourceCondition = "";

        // Source and file type are OR-ed, so a row passes if it matches either list.
        if (!mediaSources.isEmpty()) {
            sourceCondition += "Media" + "." + "source" + " IN (" + mediaSources + ")";
        }

        if (!fileTypes.isEmpty()) {
            if (!mediaSources.isEmpty()) {
                sourceCondition += " OR ";
            }
            sourceCondition += "Media" + "." + "file_type" + " IN (" + fileTypes + ")";
        }

        if (!sourceCondition.isEmpty()) {
            conditions.add(sourceCondition);
        }

        if (!conditions.isEmpty()) {
            query += " WHERE (";
            for (int i = 0; i < conditions.size(); i++) {
                query += ("(" + conditions.get(i) + ")");
                if (i + 1 < conditions.size()) {
                    query += (" AND ");
                }
            }
            query += ")";
        }

        query += " ORDER BY " + "T_TIMELINE" + "." + "date" + " DESC ";

        // SQLite "LIMIT a,b" skips a rows and returns at most b
        if (offset != -1 && limit != -1) {
            query += (" LIMIT " + offset + "," + limit);
        }

        // A null db falls back to the readable database, so callers can pass one they already hold
        // or let this method choose.
        if (db == null) {
            db = getReadableDatabase();
        }

        return db.rawQuery(query, null);
    }

    /**
     * Repeats the condition building of getTimelineCursor but adds no ORDER BY or LIMIT, so the
     * result is the size of the unpaged result set. Returns -1 when the query yields no row.
     */
    public int getTimelineCursorCount(String mediaSources, String fileTypes, MediaItemType type) {

        List<String> conditions = new ArrayList<>();

        if (type != null) {
            conditions.add("(" + "T_TIMELINE" + "." + "type" + " =" + type.ordinal() + ")");
        }

        String sourceCondition = "";

        if (!mediaSources.isEmpty()) {
            sourceCondition += "Media" + "." + "source" + " IN (" + mediaSources + ")";
        }

        if (!fileTypes.isEmpty()) {
            if (!mediaSources.isEmpty()) {
                sourceCondition += " OR ";
            }
            sourceCondition += "Media" + "." + "file_type" + " IN (" + fileTypes + ")";
        }

        if (!sourceCondition.isEmpty()) {
            conditions.add(sourceCondition);
        }

        String countQuery = GET_TIMELINE_NO_FILTER_COUNT;

        if (!conditions.isEmpty()) {

            countQuery += " WHERE (";
            for (int i = 0; i < conditions.size(); i++) {
                countQuery += ("(" + conditions.get(i) + ")");
                if (i + 1 < conditions.size()) {
                    countQuery += (" AND ");
                }
            }
            countQuery += ")";
        }


        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            return cursor.getInt(0);
        } else {
            return -1;
        }

    }

    /**
     * Single-source variant of getTimelineAndSections, matching Media.source to one ordinal.
     */
    public Tuple<List<DisplayableMedia>, List<Section>> getTimelineTupleByMediaSource(MediaSource source) {
        String query = String.format(GET_TIMELINE_NO_FILTER + " WHERE " +
                        "Media" +
                        "." + "source" +
                        " =%s" +
                        SORT_BY_TIMELINE_DATE,
                source.ordinal());

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        List<DisplayableMedia> timeline = new ArrayList<>();
        List<Section> timelineSections = new ArrayList<>();
        populateTimelineTupleBasedOnCursor(cursor, timeline, timelineSections);
        return new Tuple<>(timeline, timelineSections);
    }

    /**
     * Counts rows in Media, not in the timeline, whose source is the UNKNOWN ordinal; stays 0 if
     * the cursor is empty.
     */
    public int getUnknownMediaSourceCount() {
        int count = 0;
        String countQuery = String.format("SELECT " + " count(*) " +
                " FROM " + "Media" + " WHERE " + "Media" + "." + "source" + " =%s", MediaSource.UNKNOWN.ordinal());
        Cursor cursor = getReadableDatabase().rawQuery(countQuery, null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        return count;
    }

    /**
     * Inserts every item in one transaction, reusing one compiled statement. Positions follow the
     * createTable column order: 2 type, 3 media_id, 4 external_id, 5 date. A null db falls back to
     * the writable database. The return value is -1 rather than a row id.
     */
    public long insert(SQLiteDatabase db, List<InsertableTimelineItem> items) {
        if (db == null) {
            db = getWritableDatabase();
        }

        String insertQuery = "INSERT INTO " + "T_TIMELINE" + " VALUES (?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(insertQuery);
        db.beginTransactionNonExclusive();
        try {

        for (InsertableTimelineItem item : items) {
            statement.clearBindings();
            // A NULL _id lets AUTOINCREMENT assign the key.
            statement.bindNull(1);
            statement.bindLong(2, item.type.ordinal());
            statement.bindLong(5, item.date);
            statement.bindLong(4, item.externalId);
            statement.bindLong(3, item.mediaId);
            statement.executeInsert();
            statement.clearBindings();
        }

        // endTransaction commits only when this line was reached; an exception part way through
        // rolls back all items of the batch.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
        return -1l;
    }


    /**
     * Deletes all timeline rows whose media_id is in the list, as one IN clause. The list must not
     * be empty, because get(0) is read first. Example: [4, 9] gives DELETE FROM T_TIMELINE WHERE
     * media_id IN (4,9). A null db falls back to the writable database.
     */
    public void removeFromTimelineByMediaId(SQLiteDatabase db, List<Long> mediaIds) {
        StringBuilder query = new StringBuilder();
        query.append("DELETE")
                .append(" FROM ")
                .append("T_TIMELINE")
                .append(" WHERE ")
                .append("media_id")
                .append(" IN ")
                .append("(")
                .append(mediaIds.get(0));

        for (int i = 1; i < mediaIds.size(); i++) {
            query.append(",").append(mediaIds.get(i));
        }
        query.append(")");
        if (db == null) {
            db = getWritableDatabase();
        }
        db.execSQL(query.toString());
    }

    /**
     * Carries one row for insert. externalId stays -1 unless the four-argument constructor sets
     * it; VideoDAO.insert uses the three-argument form.
     */
    public static class InsertableTimelineItem {
        MediaItemType type;
        long mediaId;
        long externalId = -1L;
        long date;

        public InsertableTimelineItem(MediaItemType type, long mediaId, long date) {
            this.type = type;
            this.mediaId = mediaId;
            this.date = date;
        }

        public InsertableTimelineItem(MediaItemType type, long mediaId, long date, long externalId) {
            this(type, mediaId, date);
            this.externalId = externalId;
        }

        public long getMediaId() {
            return mediaId;
        }
    }

    /**
     * Header for one day: rowPos is the index in the timeline list where that day's items begin,
     * and formattedDate is the header text.
     */
    public static class Section {

        private String formattedDate;

        private int rowPos;

        public Section(int rowPos, String headerString) {
            this.rowPos = rowPos;
            formattedDate = headerString;
        }

        public String getFormattedDate() {
            return formattedDate;
        }

        public int getRowPos() {
            return rowPos;
        }

        public void setFormattedDate(String formattedDate) {
            this.formattedDate = formattedDate;
        }

        public void setRowPos(int rowPos) {
            this.rowPos = rowPos;
        }
    }

}
