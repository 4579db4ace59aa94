/*
 * Stores named events in the Events table and reads them back, joining T_TIMELINE rows of the
 * EVENT type (external_id = event_id) with Media and Pics rows to find each event's cover and to
 * filter by media source or file type. Single rows become Event objects through the static
 * getEvent, which looks the cover up by hash through the picture DAO. Writes go through insert,
 * which stores events inside one transaction and, after that transaction ends, removes the events'
 * media from the timeline. For older schema versions, doUpgrade reads every event into memory,
 * recreates the table, and then re-adds event timeline items and event–media mappings.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.common.utils.CommonUtils;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.MediaType;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Event;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Suggestions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventsDAO extends SqliteDAO {
    private static final int I_ID = 1, I_EVENT_NAME = 2, I_EVENT_ID = 3, I_COVER_HASH = 4;


    protected EventsDAO(DataManager manager) {
        super(manager);
    }


    /**
     * Deletes by event_id, not by the _id primary key, and touches only the Events table, so
     * T_TIMELINE rows that point at the event are not removed here.
     */
    public void deleteEvent(int eventId) {
        getWritableDatabase().delete(getTableName(), "event_id = ? ", new String[]{String.valueOf(eventId)});
    }

    /**
     * Returns the media_id of the T_TIMELINE row that represents this event (type equal to the
     * EVENT ordinal, external_id equal to id), or -1 when there is no such row; if several rows
     * match, the first row the cursor yields is used.
     */
    public long getCoverIdByEventId(long id) {
        StringBuilder sql = new StringBuilder()
                .append("SELECT ").append("T_TIMELINE").append(".").append("media_id")
                .append(" FROM ").append("T_TIMELINE")
                .append(" WHERE ").append("T_TIMELINE").append(".").append("type")
                .append(" =").append(MediaItemType.EVENT.ordinal())
                .append(" AND ").append("T_TIMELINE").append(".").append("external_id")
                .append(" =").append(id);
        Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), null);
        long mediaId = -1;
        if (cursor != null) {
            // A new cursor sits before the first row, so moveToNext reaches row one; isAfterLast
            // then separates an empty result from a real row.
            cursor.moveToNext();
            if (!cursor.isAfterLast()) {
                mediaId = cursor.getLong(0);
            }
            cursor.close();
        }
        return mediaId;
    }

    public Event getEventById(long id) {
        // Empty strings make getEventByIdSql leave out the source and file-type filter, so only
        // the id decides the result.
        return getEventById(id, "", "");
    }

    /**
     * The id is bound to the query's single ? parameter; the result is null when no row matches.
     * The cursor is closed by getEvent only when a row is found.
     */
    public Event getEventById(long id, String providersList, String fileTypeList) {
        String sql = getEventByIdSql(providersList, fileTypeList);
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
        Event event = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                event = getEvent(cursor);
            }
        }
        return event;
    }

    /**
     * Selects only Events columns. The LEFT OUTER JOINs keep an event even without timeline or
     * media rows, unless a filter is added. Both lists are pasted raw inside IN (...), so they
     * must already be comma-separated SQL literals. Example: providers "1,2" and file types ""
     * give "... WHERE Events.event_id = ? AND (Media.source IN (1,2)) LIMIT 1".
     */
    private String getEventByIdSql(String providersList, String fileTypeList) {
        if (providersList == null) {
            providersList = "";
        }
        if (fileTypeList == null) {
            fileTypeList = "";
        }
        StringBuilder sql = new StringBuilder()
                .append("SELECT ").append("Events").append(".").append(" * ")
                .append(" FROM ").append("Events")
                .append(" LEFT OUTER JOIN ").append("T_TIMELINE")
                .append(" ON ").append("T_TIMELINE").append(".").append("external_id").append(" =")
                .append("Events").append(".").append("event_id")
                .append(" AND ").append("T_TIMELINE").append(".").append("type")
                .append(" =").append(MediaItemType.EVENT.ordinal())
                .append(" LEFT OUTER JOIN ").append("Media")
                .append(" ON ").append("Media").append(".").append("media_id").append(" =")
                .append("T_TIMELINE").append(".").append("media_id")
                .append(" WHERE ").append("Events").append(".").append("event_id")
                .append(" =").append(" ? ");
        StringBuilder filterClause = new StringBuilder()
                .append(" AND ").append(" (");
        if (!providersList.isEmpty()) {
            filterClause.append("Media").append(".").append("source")
                    .append(" IN ").append("(").append(providersList).append(")");
        }
        if (!fileTypeList.isEmpty()) {
            if (!providersList.isEmpty()) {
                // In this query, source and file type are alternatives: a row passes if either
                // list matches.
                filterClause.append(" OR ");
            }
            filterClause.append("Media").append(".").append("file_type")
                    .append(" IN ").append("(").append(fileTypeList).append(")");
        }
        filterClause.append(")");
        // The clause is appended only when at least one list has content; otherwise it would add
        // an empty " AND ( )" that does not parse.
        if (!providersList.isEmpty() || !fileTypeList.isEmpty()) {
            sql.append(filterClause.toString());
        }
        sql.append(" LIMIT ").append(1);
        return sql.toString();
    }

    public static Event getEvent(Cursor cursor) {
        // Reads the cursor's current row and closes the cursor afterwards.
        return getEvent(cursor, true);
    }

    /**
     * Builds an event from the cursor's current row, using a placeholder picture
     * when the cover cannot be found.
     *
     * @param cursor row containing the event_id, event_name and cover_hash columns
     * @param shouldCloseCursor whether the cursor is closed afterwards
     * @return the event, or null if the row could not be read
     */
    public static Event getEvent(Cursor cursor, boolean shouldCloseCursor) {
        Event event = null;
        try {
            int evId = cursor.getInt(cursor.getColumnIndex("event_id"));
            String eventName = cursor.getString(cursor.getColumnIndex("event_name"));
            String coverImageHash = cursor.getString(cursor.getColumnIndex("cover_hash"));
            Picture coverImage = null;
            if (!TextUtils.isEmpty(coverImageHash)) {
                // Only a non-empty hash is looked up, and the picture DAO is fetched with a null
                // context.
                coverImage = DataManager.getPicDAO(null).getPictureByHash(coverImageHash);
            }
            // If the hash is empty or the lookup finds nothing, the code builds a Picture with id
            // -1 and UNKNOWN source, so the Event built below never has a null cover.
            if (coverImage == null) {
                coverImage = new Picture(-1, false, MediaType.IMAGE, MediaSource.UNKNOWN,
                        MediaLocation.STORAGE, "", -1L, "", -1);
            }
            event = new Event(coverImage, evId, eventName);
        } catch (Exception ex) {
            ex.printStackTrace();
            event = null;
        } finally {
            // The cursor is closed even on failure when requested; loops that walk a cursor pass
            // false to keep it open.
            if (shouldCloseCursor && cursor != null) {
                cursor.close();
            }
        }
        return event;
    }

    /**
     * When db is null, the helper's readable database is used. doUpgrade passes its own db, so the
     * lookup runs against the database being upgraded. The result is "" when no row matches.
     */
    public String getEventNameById(SQLiteDatabase db, long id) {
        String sql = "SELECT event_name FROM Events WHERE event_id =" + id;
        String eventName = "";
        if (db == null) {
            db = getReadableDatabase();
        }
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                eventName = cursor.getString(0);
            }
            cursor.close();
        }
        return eventName;
    }

    public int getEventsCount() {
        // COUNT(DISTINCT ...) skips NULL event_id values and counts each id once.
        StringBuilder sql = new StringBuilder()
                .append("SELECT ")
                .append("COUNT(DISTINCT(").append("event_id").append("))")
                .append(" FROM ").append("Events");
        Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), null);
        int result = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns an open cursor that the caller must close. Events are joined to their T_TIMELINE
     * event rows, then to Media and Pics; there is one row per event_id, ordered by
     * Media.created_at with the newest first. Both list arguments must be non-null.
     */
    public Cursor getEventsCursor(String providersList, String fileTypeList) {
        StringBuilder sql = new StringBuilder()
                .append("SELECT ")
                .append("Events").append(".").append(" * ").append(",")
                .append("Media").append(".").append(" * ").append(",")
                .append("Pics").append(".").append(" * ").append(",")
                .append("T_TIMELINE").append(".").append("type").append(",")
                .append("T_TIMELINE").append(".").append("external_id")
                .append(" FROM ")
                .append("(((").append("Events")
                .append(" LEFT OUTER JOIN ").append("T_TIMELINE")
                .append(" ON ").append("T_TIMELINE").append(".").append("external_id").append(" =")
                .append("Events").append(".").append("event_id")
                .append(" AND ").append("T_TIMELINE").append(".").append("type")
                .append(" =").append(MediaItemType.EVENT.ordinal()).append(")")
                .append(" LEFT OUTER JOIN ").append("Media")
                .append(" ON ").append("Media").append(".").append("media_id").append(" =")
                .append("T_TIMELINE").append(".").append("media_id").append(")")
                .append(" LEFT OUTER JOIN ").append("Pics")
                .append(" ON ").append("Pics").append(".").append("media_id").append(" =")
                .append("Media").append(".").append("media_id").append(")");

        String filterStr = "";
        if (!providersList.isEmpty()) {
            String clause = "Media" + "." + "source" + " IN " + "(" + providersList + ")";
            filterStr += clause;
        }
        if (!fileTypeList.isEmpty()) {
            if (!providersList.isEmpty()) {
                // Unlike getEventByIdSql, the two filters are combined with AND. Example:
                // providers "3" and file types "0,1" give "WHERE (Media.source IN (3) AND
                // Media.file_type IN (0,1))". A filter on Media columns drops events that have no
                // media row, because NULL never satisfies IN.
                filterStr += " AND ";
            }
            String clause = "Media" + "." + "file_type" + " IN " + "(" + fileTypeList + ")";
            filterStr += clause;
        }
        if (!filterStr.isEmpty()) {
            sql.append(" WHERE ").append("(").append(filterStr).append(")");
        }
        sql.append(" GROUP BY ").append("Events").append(".").append("event_id");
        sql.append(" ORDER BY ").append("Media").append(".").append("created_at").append(" DESC ");


        return getReadableDatabase().rawQuery(sql.toString(), null);
    }

    /**
     * Counts the Events rows that carry this event_id; the result is 0 when there are none.
     */
    public int getImagesCountForEvent(long id) {
        String sql = "SELECT COUNT(event_id) FROM Events WHERE event_id =" + id;
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        int result = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns up to count events in random order whose name starts with query or has a word
     * starting with it. For query "par", "Party" matches "par%" and "Birthday party" matches "%
     * par%". Ids in excludeList are left out, and excludeList must be non-null. Each suggestion
     * costs one extra count query through getImagesCountForEvent.
     */
    public List<Suggestions> getRandomEventsAsSuggestions(String query, int count, List<Long> excludeList) {
        StringBuilder sql = new StringBuilder()
                .append("SELECT ")
                .append(" DISTINCT ").append("(").append("event_name").append(")").append(",").append("event_id")
                .append(" FROM ").append("Events")
                .append(" WHERE ").append("(").append("event_name").append(" LIKE ").append("?")
                .append(" OR ").append("event_name").append(" LIKE ").append("?)");
        if (!excludeList.isEmpty()) {
            // The ids are written into the SQL text through CommonUtils.listToStringedList; for an
            // empty list the clause is skipped entirely.
            sql.append(" AND ").append("(").append("event_id").append(" NOT IN ")
                    .append("(").append(CommonUtils.listToStringedList(excludeList)).append("))");
        }
        sql.append(" ORDER BY ").append(" RANDOM() ").append(" LIMIT ").append("?");
        List<Suggestions> result = new ArrayList<Suggestions>();
        // The LIMIT value is bound as a string along with both LIKE patterns, in the same order as
        // the three ? marks.
        Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), new String[]{query + "%", "% " + query + "%", String.valueOf(count)});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long eventId = cursor.getLong(1);
                // 11 is the event suggestion type
                Suggestions suggestion = new Suggestions(cursor.getString(0), getImagesCountForEvent(eventId), CategoryID.EVENT, eventId);
                result.add(suggestion);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public String getTableName() {
        return "Events";
    }

    @Override
    protected void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "Events");
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // The column order matters to insert, whose positional "(?,?,?,?)" maps 1 to _id, 2 to
        // event_name, 3 to event_id and 4 to cover_hash.
        StringBuilder sql = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append("Events").append(" (")
                .append("_id").append(" INTEGER").append(" PRIMARY KEY").append(" AUTOINCREMENT").append(",")
                .append("event_name").append(" TEXT").append(",")
                .append("event_id").append(" INTEGER").append(" UNIQUE").append(",")
                .append("cover_hash").append(" TEXT")
                .append(" );")
                .append("CREATE_UNIQUE_INDEX ").append("idx_event_id").append(" ON ").append("Events")
                .append("(").append("event_id").append(");");
        db.execSQL(sql.toString());
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Schemas before version 18 only get the table created. Versions 18 to 23 are rebuilt from
        // the timeline. Version 24 and later make no change here.
        if (oldVersion < 18) {
            createTable(db);
        } else if (oldVersion < 24) {
            List<Event> eventList = new ArrayList<>();
            List<InsertableEvent> insertableEventList = new ArrayList<>();
            List<Tuple<Long, Long>> mappingsList = new ArrayList<>();
            // Reads the EVENT timeline items through the database being upgraded; each row
            // supplies the cover picture and, in external_id, the event id.
            Cursor oldTimeline = DataManager.getTimelineDAO(null).getTimelineCursor(db, "", "", MediaItemType.EVENT);
            //Filling Event List
            if (oldTimeline != null) {
                oldTimeline.moveToFirst();
                while (!oldTimeline.isAfterLast()) {
                    // Passing false keeps oldTimeline open so the loop can continue.
                    Picture pic = PicDAO.getPicture(oldTimeline, false);
                    int eventId = oldTimeline.getInt(oldTimeline.getColumnIndex("external_id"));

                    Event event = new Event(pic, eventId, getEventNameById(db, eventId));
                    List<Long> mediaIdList = new ArrayList<>();
                    String sql = "SELECT " + " * " +
                            " FROM " + getTableName() +
                            " INNER JOIN Media ON Media." + "media_id" + " =" + getTableName() + "." + "media_id" +
                            " INNER JOIN Pics ON Pics." + "media_id" + " =" + getTableName() + "." + "media_id" +
                            " WHERE " + "event_id" + " =" + eventId;
                    Cursor cursor = db.rawQuery(sql, null);
                    if (cursor != null) {
                        List<DisplayableMedia> list = MediaDAO.populateMediaCursor(cursor);
                        event.setImages(list);
                        cursor.close();
                    }
                    // Each media item of the event becomes an (eventId, mediaId) tuple for the
                    // event–media relation table and also joins the InsertableEvent's mediaIds.
                    for (DisplayableMedia media : event.getImages()) {
                        mediaIdList.add(media.getMediaId());
                        mappingsList.add(new Tuple<Long, Long>((long) eventId, media.getMediaId()));
                    }
                    insertableEventList.add(new InsertableEvent(event.getName(), eventId, mediaIdList, pic.getHash()));
                    eventList.add(event);
                    oldTimeline.moveToNext();
                }
                oldTimeline.close();
            }


            // The table is dropped only after every event has been read into memory, because the
            // loop above queries it.
            db.execSQL("DROP TABLE IF EXISTS " + "Events");

            createTable(db);

            // Passes the upgrade's db, so insert does not open the helper's own database. Each
            // returned cover id and oldest date becomes one EVENT timeline item.
            List<InsertedEvent> insertedEventList = insert(db, insertableEventList, null);
            List<TimelineDAO.InsertableTimelineItem> insertableTimelineItemList = new ArrayList<>();
            for (InsertedEvent insertedEvent : insertedEventList) {
                insertableTimelineItemList.add(new TimelineDAO.InsertableTimelineItem(MediaItemType.EVENT, insertedEvent.coverMediaId, insertedEvent.date, insertedEvent.eventId));
            }
            // This must follow insert, which removes the events' media from the timeline; adding
            // the event items earlier would mix the two steps.
            DataManager.getTimelineDAO(null).insert(db, insertableTimelineItemList);
            DataManager.getEventMediaRelationDAO(null).bulkInsert(db, mappingsList);
        }

    }

    /**
     * Events with no media are deleted. Every other event is written with its oldest media
     * creation date, and its media ids are collected for removal from the timeline. Returns one
     * InsertedEvent per distinct event id. A null db means the writable database is used.
     */
    public List<InsertedEvent> insert(SQLiteDatabase db, List<InsertableEvent> events, Context context) {
        List<String> insertedEventsIds = new ArrayList<>();
        TimelineDAO timelineDAO = DataManager.getTimelineDAO(context);
        Set<Long> removeFromTimeline = new HashSet<>();

        final List<InsertedEvent> insertedEvents = new ArrayList<>();
        if (db == null) {
            db = getWritableDatabase();
        }
        // Parameters left unbound are NULL, so _id gets a new rowid; because event_id is UNIQUE,
        // OR REPLACE swaps out any existing row for the same event.
        SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO " + "Events" + " VALUES " + "(?,?,?,?)");
        // All writes share one transaction: if an exception escapes the loop,
        // setTransactionSuccessful is skipped and every change is rolled back.
        db.beginTransactionNonExclusive();
        try {
        for (InsertableEvent event : events) {
            long eventId = event.id;
            long eventCreatedAt = 0;
            // An event without media is removed instead of stored and is left out of the returned
            // list.
            if (event.mediaIds.isEmpty()) {
                db.execSQL("DELETE FROM " + "Events" + " WHERE " + "event_id" + "=" + eventId);
                continue;
            } else {
                eventCreatedAt = getOldestCreationDate(db, event.mediaIds);
                // Each pass binds the same event values; mediaId is used only in the log line and
                // in the set of media to drop from the timeline.
                for (Long mediaId : event.mediaIds) {
                    insert.bindLong(3, eventId);
                    insert.bindString(2, event.label);
                    // bindString rejects null, so every InsertableEvent needs a non-null
                    // coverHash.
                    insert.bindString(4, event.coverHash);
                    long insertId = insert.executeInsert();
                    Log.d("EventFlow", "Inserted, insertId: " + insertId + " mediaId: " + mediaId + " eventId: " + eventId);
                    insert.clearBindings();
                    removeFromTimeline.add(mediaId);
                }
            }
            // Repeated event ids in the input produce only one InsertedEvent, from their first
            // occurrence; the ids are tracked as strings.
            if (!insertedEventsIds.contains(String.valueOf(eventId))) {
                insertedEvents.add(new InsertedEvent(eventId, DataManager.getPicDAO(context).getIdsForHash(db, event.coverHash), eventCreatedAt));
                insertedEventsIds.add(String.valueOf(eventId));
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            insert.close();
        }
        // This runs after endTransaction, outside the transaction; the HashSet removes media ids
        // shared by several events.
        if (!removeFromTimeline.isEmpty()) {
            timelineDAO.removeFromTimelineByMediaId(db, new ArrayList<Long>(removeFromTimeline));
        }

        return insertedEvents;
    }

    /**
     * Returns MIN(created_at) over the listed media. For media created at 500 and 300 the result
     * is 300. With no matching rows MIN yields NULL, which getLong reads as 0.
     */
    private long getOldestCreationDate(SQLiteDatabase db, List<Long> mediaIds) {
        String sql = new StringBuilder()
                .append("SELECT MIN(" + "Media" + "." + "created_at" + ")")
                .append(" FROM " + "Media")
                .append(" WHERE " + "Media" + "." + "media_id" + " IN (" + CommonUtils.listToStringedList(mediaIds) + ")")
                .toString();
        if (db == null) {
            db = getReadableDatabase();
        }
        long result = 0;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Result of insert, used to build EVENT timeline items: coverMediaId comes from the cover hash
     * lookup and date is the oldest media creation time.
     */
    public static class InsertedEvent {
        public long eventId;
        public long coverMediaId;
        public long date;

        public InsertedEvent(long eventId, long coverMediaId, long date) {
            this.eventId = eventId;
            this.coverMediaId = coverMediaId;
            this.date = date;
        }
    }

    /**
     * Input to insert: label becomes event_name, id becomes event_id and coverHash becomes
     * cover_hash; an empty mediaIds list means the event is deleted.
     */
    public static class InsertableEvent {
        String label;
        int id;
        List<Long> mediaIds;

        String coverHash;

        public InsertableEvent(String label, int id, List<Long> mediaIds, String coverHash) {
            this.id = id;
            this.label = label;
            this.mediaIds = mediaIds;
            this.coverHash = coverHash;
        }
    }
}
