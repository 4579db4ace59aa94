/*
 * Stores near-duplicate photo groups as rows pairing a group id with a media id, and keeps the
 * timeline's group entries in step with them. Group ids come from a counter in SharedPreferences
 * keyed by each group's hash string, so the same hash always maps to the same numeric id. insert
 * writes members in one transaction and then removes those media from the timeline as separate
 * items. onImageDeleted removes a member and then updates or removes the group's timeline entry,
 * reporting what changed. Reads join members with Media and Pics and build groups from consecutive
 * cursor rows.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.common.events.NearDuplicateChanged;
import com.telvetra.personalphotos.common.utils.CommonUtils;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.model.NearDuplicate;
import com.telvetra.personalphotos.data.db.model.Picture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NearDuplicateDao extends SqliteDAO {
    private static final String TABLE_NAME = "Near_Duplicate";

    /**
     * Positions follow the table's column order (_id, then group id, then media id); insert binds
     * positions 2 and 3 to match.
     */
    private static final int I_ID = 1;
    private static final int I_MEDIA_ID = 3;
    private static final int I_NEAR_DUPLICATE_ID = 2;

    /**
     * Input to insert: id is the group's hash string, not its numeric id, and the first entry of
     * mediaIds becomes the group's cover.
     */
    public static class InsertableNearDuplicate {
        String id;
        List<Long> mediaIds;

        public InsertableNearDuplicate(String id, List<Long> mediaIds) {
            this.id = id;
            this.mediaIds = mediaIds;
        }
    }

    /**
     * Result of insert for each non-empty group; date is the smallest created_at among the group's
     * media.
     */
    public static class InsertedNearDuplicate {
        public long nearDuplicateId;
        public long coverMediaId;
        public long date;

        public InsertedNearDuplicate(long nearDuplicateId, long coverMediaId, long date) {
            this.nearDuplicateId = nearDuplicateId;
            this.coverMediaId = coverMediaId;
            this.date = date;
        }
    }

    private static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "_id" + " INTEGER" + " PRIMARY KEY" + " AUTOINCREMENT" + "," +
                    Column.NEAR_DUPLICATE_ID + " INTEGER" + "," +
                    Column.MEDIA_ID + " INTEGER" + " NOT NULL " + "," +
                    " UNIQUE" +
                    "(" +
                    Column.MEDIA_ID + "," +
                    Column.NEAR_DUPLICATE_ID +
                    ") ON CONFLICT IGNORE" +
                    " );" +
                    " FOREIGN KEY" +
                    "(" +
                    Column.MEDIA_ID + ") REFERENCES " + "Media" + "(" + Column.MEDIA_ID +
                    ");" +
                    "CREATE_UNIQUE_INDEX " + "nd_id" + " ON " + TABLE_NAME + "(" + Column.NEAR_DUPLICATE_ID +
                    ");";

    private static final String DROP_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Inner join drops members with no Media row, and the left join leaves the Pics columns null
     * for media that have no picture row.
     */
    private static final String GET_BY_ID =
            "SELECT " +
                    TABLE_NAME + "." + Column.NEAR_DUPLICATE_ID +
                    "," +
                    "Media" + "." + "media_id" +
                    "," +
                    "Media" + "." + "source" +
                    "," +
                    "Media" + "." + "fav" +
                    "," +
                    "Media" + "." + "location" +
                    "," +
                    "Media" + "." + "uri" +
                    "," +
                    "Media" + "." + "created_at" +
                    "," +
                    "Media" + "." + "media_type" +
                    "," +
                    "Media" + "." + "file_type" +
                    "," +
                    "Pics" + "." + "_id" +
                    "," +
                    "Pics" + "." + "media_id" +
                    "," +
                    "Pics" + "." + "hash" +
                    "," +
                    "Pics" + "." + "network_external_id" +
                    "," +
                    "Pics" + "." + "state" +
                    " FROM " + TABLE_NAME + " INNER JOIN " + "Media" + " ON " +
                    TABLE_NAME + "." + Column.MEDIA_ID + " =" + "Media" + "." + "media_id" +
                    " LEFT OUTER JOIN " + "Pics" + " ON " +
                    "Pics" + "." + "media_id" + " =" + "Media" + "." + "media_id" +
                    " WHERE " +
                    TABLE_NAME + "." + Column.NEAR_DUPLICATE_ID + " =" + " ? ";

    protected NearDuplicateDao(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    protected void deleteTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE);
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates the table for databases older than version 13; IF NOT EXISTS makes a repeated
        // call harmless.
        if (oldVersion < 13) {
            createTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public long getIdByNearDuplicateHash(Context context, String nearDuplicateHash) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("near_duplicate_index", Context.MODE_PRIVATE);
        // -1 marks a hash that has not been seen yet.
        long id = sharedPreferences.getLong(nearDuplicateHash, -1);
        if (id == -1) {
            // The counter starts at 0: the first new hash gets 0 and "next" becomes 1, the second
            // gets 1, and so on.
            id = sharedPreferences.getLong("next", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("next", id + 1);
            editor.putLong(nearDuplicateHash, id);
            // commit writes synchronously, so the new id is stored before it is used in any row.
            editor.commit();
        }
        return id;
    }

    public List<InsertedNearDuplicate> insert(List<InsertableNearDuplicate> insertableNearDuplicates, Context context) {
        TimelineDAO timelineDAO = DataManager.getTimelineDAO(context);
        Set<Long> mediaIdsToRemoveFromTimeline = new HashSet<>();
        List<InsertedNearDuplicate> inserted = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // Position 1 (_id) is never bound, so it stays NULL and SQLite assigns the autoincrement
        // key; OR IGNORE plus the unique pair skips media already in the group.
        SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO " + TABLE_NAME + " VALUES (?,?,?)");
        db.beginTransactionNonExclusive();
        try {
        for (InsertableNearDuplicate insertableNearDuplicate : insertableNearDuplicates) {
            long groupId = getIdByNearDuplicateHash(context, insertableNearDuplicate.id);
            // An empty member list clears the whole group and yields no InsertedNearDuplicate for
            // it.
            if(insertableNearDuplicate.mediaIds.isEmpty()) {
                db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + Column.NEAR_DUPLICATE_ID + "=" + groupId);
                continue;
            }
            long oldestCreationDate = getOldestCreationDate(insertableNearDuplicate.mediaIds);
            for (long mediaId : insertableNearDuplicate.mediaIds) {
                statement.bindLong(3, mediaId);
                statement.bindLong(2, groupId);
                statement.executeInsert();
                // Bindings are cleared after each row so the reused statement starts clean for the
                // next member.
                statement.clearBindings();
                mediaIdsToRemoveFromTimeline.add(mediaId);
            }
            // The cover is simply the first media id given, not the oldest one.
            inserted.add(new InsertedNearDuplicate(groupId, insertableNearDuplicate.mediaIds.get(0), oldestCreationDate));
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
        // Timeline removal runs only after the transaction has ended, and is skipped when no
        // members were written.
        if(!mediaIdsToRemoveFromTimeline.isEmpty()) {
            timelineDAO.removeFromTimelineByMediaId(null, new ArrayList<>(mediaIdsToRemoveFromTimeline));
        }
        return inserted;
    }

    private long getOldestCreationDate(List<Long> mediaIds) {
        // Stays 0 when no cursor or no row comes back.
        long date = 0;
        String query = "SELECT MIN(Media.created_at) FROM Media WHERE Media.media_id IN ("
                + CommonUtils.listToStringedList(mediaIds) + ")";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                date = cursor.getLong(0);
            }
            cursor.close();
        }
        return date;
    }

    /**
     * Convenience overload that closes the cursor after reading one group.
     */
    public static NearDuplicate getNearDuplicate(Cursor cursor) {
        return getNearDuplicate(cursor, true);
    }

    // Collects the consecutive rows that share the current row's near duplicate id.
    public static NearDuplicate getNearDuplicate(Cursor cursor, boolean autoClose) {
        // Despite the names, both variables hold near-duplicate group ids; the cursor must already
        // sit on a valid row.
        int currentPictureId, nextPictureId;
        currentPictureId = cursor.getInt(cursor.getColumnIndex(Column.NEAR_DUPLICATE_ID));
        nextPictureId = cursor.getInt(cursor.getColumnIndex(Column.NEAR_DUPLICATE_ID));
        List<Picture> pictures = new ArrayList<>();
        while (!cursor.isAfterLast() && currentPictureId == nextPictureId) {
            pictures.add(PicDAO.getPicture(cursor, false));
            cursor.moveToNext();
            if (!cursor.isAfterLast()) {
                nextPictureId = cursor.getInt(cursor.getColumnIndex(Column.NEAR_DUPLICATE_ID));
            } else {
                // -2 ends the loop once the cursor runs past the last row.
                nextPictureId = -2;
            }
        }
        // Without autoClose the cursor is left on the first row of the next group, so a caller can
        // call again on a cursor ordered by group; for group ids 5,5,7 the first call returns two
        // pictures and stops on the 7 row.
        if (autoClose) cursor.close();
        NearDuplicate result = new NearDuplicate(pictures);
        result.setId(currentPictureId);
        return result;
    }

    /**
     * Returns null when the group has no joined rows; otherwise the cursor is closed by
     * getNearDuplicate.
     */
    public NearDuplicate getNearDuplicateById(long id) {
        NearDuplicate nearDuplicate = null;
        Cursor cursor = getReadableDatabase().rawQuery(GET_BY_ID,
                new String[]{
                        String.valueOf(id)
                });
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                nearDuplicate = getNearDuplicate(cursor);
            }
        }
        return nearDuplicate;
    }

    public NearDuplicateChanged onImageDeleted(long mediaId) {
        // The group must be looked up before the membership row is deleted, since afterwards the
        // media no longer maps to it.
        long nearDuplicateId = getNearDuplicateIdByMediaId(mediaId);
        NearDuplicateChanged nearDuplicateChanged = null;
        if (nearDuplicateId != -1) {
            nearDuplicateChanged = new NearDuplicateChanged(NearDuplicateChanged.ChangeType.IMAGE_REMOVED);
            removeMediaFromNearDuplicate(mediaId);
            // Reloads the group so the checks below see only the remaining members.
            NearDuplicate nearDuplicate = getNearDuplicateById(nearDuplicateId);
            if (nearDuplicate == null || nearDuplicate.getDuplicates() == null || nearDuplicate.getDuplicates().size() == 0) {
                getWritableDatabase().delete("T_TIMELINE",
                        "type" + "=" + MediaItemType.NEAR_DUPLICATE.ordinal() +
                                " AND " + "external_id" + "=" + nearDuplicateId, null);
                nearDuplicateChanged = new NearDuplicateChanged(NearDuplicateChanged.ChangeType.REMOVED_ENTIRELY);
            } else {
                // Compared against the timeline entry's media_id; this runs before the conversion
                // below, which changes the entry's type and would make it unfindable by this
                // query.
                if (getCoverIdByNearDuplicateId(nearDuplicateId) == mediaId) {
                    ContentValues contentValues = new ContentValues();
                    // The first remaining member becomes the new cover.
                    contentValues.put("media_id", nearDuplicate.getDuplicates().get(0).getMediaId());
                    String where = "type" + "=" + MediaItemType.NEAR_DUPLICATE.ordinal() + " AND " +
                            "external_id" + "=" + nearDuplicateId;

                    getWritableDatabase().update("T_TIMELINE", contentValues, where, null);
                    nearDuplicateChanged = new NearDuplicateChanged(NearDuplicateChanged.ChangeType.COVER_CHANGED);
                }
                // A single remaining member turns the timeline entry into a plain image; this
                // overrides COVER_CHANGED. With group {10,11}, cover 10, deleting 10 first points
                // the entry at 11, then converts it, returning CONVERTED_TO_IMAGE.
                if (nearDuplicate.getDuplicates().size() == 1) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("type", MediaItemType.IMAGE.ordinal());
                    contentValues.put("external_id", -1);
                    String where = "type" + "=" + MediaItemType.NEAR_DUPLICATE.ordinal() + " AND " +
                            "external_id" + "=" + nearDuplicateId;

                    getWritableDatabase().update("T_TIMELINE", contentValues, where, null);
                    nearDuplicateChanged = new NearDuplicateChanged(NearDuplicateChanged.ChangeType.CONVERTED_TO_IMAGE);
                }
            }
        }
        // null when the media belonged to no group.
        return nearDuplicateChanged;
    }

    /**
     * This function will check if a given media is part of any near duplicate
     * if NO, return -1
     * If YES, return the near duplicate's id
     */
    public long getNearDuplicateIdByMediaId(long mediaId) {
        // If the media is in more than one group, only the first returned row is used.
        String query = "SELECT " + Column.NEAR_DUPLICATE_ID +
                " FROM " + TABLE_NAME +
                " WHERE " + Column.MEDIA_ID + " =" + mediaId;
        long result = -1;
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToNext();
            if (!cursor.isAfterLast()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the media_id of the group's timeline entry, or -1 when the group has no entry.
     */
    private long getCoverIdByNearDuplicateId(long nearDuplicateId) {
        long result = -1;
        String query = "SELECT " +
                "T_TIMELINE.media_id" +
                " FROM " +
                "T_TIMELINE" +
                " WHERE " +
                "T_TIMELINE.type" + " =" + MediaItemType.NEAR_DUPLICATE.ordinal() + " AND " +
                "T_TIMELINE.external_id" + " =" + nearDuplicateId;

        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToNext();
            if (!cursor.isAfterLast()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }

    private void removeMediaFromNearDuplicate(long mediaId) {
        // Removes the media from every group it belongs to, not only one.
        String query = "DELETE FROM " + TABLE_NAME + " WHERE " + Column.MEDIA_ID + " =" + mediaId;
        getWritableDatabase().execSQL(query);
    }

    private static class Column {
        private static final String NEAR_DUPLICATE_ID = "near_duplicate_id";
        public static final String MEDIA_ID = "media_id";

    }
}
