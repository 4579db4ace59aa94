/*
 * Keeps a short history of searches in one SQLite table and reads it back for display. saveQuery
 * turns a query, tag or event search into a row keyed by its query text, replaces any row sharing
 * that query or tag name, and trims the table once it passes 50 rows. getAllRecent and
 * getAllRecents read the newest rows, and getAllRecents also turns tag rows into Tag objects
 * through the tags DAO. createTable, doUpgrade and getTableName fill in the SqliteDAO hooks, and
 * the inherited DataManager supplies every database handle.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvetra.personalphotos.data.db.model.RecentSearch;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.data.db.support.TagsCursor;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchesDAO extends SqliteDAO {

    /**
     * Row cap for getAllRecents only; getAllRecent uses its own fixed limit of 5.
     */
    private static final int RECENT_SEARCHES_QUERY_LIMIT = 3;

    /**
     * Always yields a single row holding the row count; saveQuery uses it to decide whether to
     * trim.
     */
    private final String GET_TOTAL = "SELECT count(*) FROM " +
            DataModel.Recent.TABLE_NAME;

    /**
     * Removes rows whose date is not among the 50 latest, so the 50 newest rows are kept.
     */
    private final String DELETE_OLDEST = "DELETE FROM " +
            DataModel.Recent.TABLE_NAME + " WHERE " +
                DataModel.Recent.TABLE_NAME + "." +
                DataModel.Recent.COLUMN_DATE + " NOT IN (" +
            "SELECT " +
                DataModel.Recent.TABLE_NAME + "." +
                DataModel.Recent.COLUMN_DATE +
            " FROM " + DataModel.Recent.TABLE_NAME +
            " ORDER BY " +
                DataModel.Recent.TABLE_NAME + "." +
                DataModel.Recent.COLUMN_DATE +
                " DESC " +
            " LIMIT 50)";

    private final String GET_ALL_QUERIES = "SELECT " +
            DataModel.Recent.TABLE_NAME + "." +
            DataModel.Recent.COLUMN_QUERY +
            " FROM " + DataModel.Recent.TABLE_NAME +
            " ORDER BY " +
            DataModel.Recent.TABLE_NAME + "." +
            DataModel.Recent.COLUMN_DATE +
            " DESC " +
            " LIMIT 5";

    /**
     * Column list shared by both recent readers; RECENT_ORDER_BY and a LIMIT clause are appended
     * at each call site, and RECENT_ORDER_BY begins with a space so plain concatenation forms
     * valid SQL.
     */
    private final String GET_ALL_LIKE = "SELECT " +
            DataModel.Recent.COLUMN_QUERY + "," +
            DataModel.Recent.COLUMN_TAG_NAME + "," +
            DataModel.Recent.COLUMN_IS_TAG + "," +
            DataModel.Recent.COLUMN_EVENT_ID + "," +
            DataModel.Recent.COLUMN_PERSON_ID +
            " FROM " + DataModel.Recent.TABLE_NAME;

    private String RECENT_ORDER_BY = " ORDER BY " +
            DataModel.Recent.TABLE_NAME + "." +
            DataModel.Recent.COLUMN_DATE +
            " DESC ";

    protected RecentSearchesDAO(DataManager manager) {
        super(manager);
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        StringBuilder createSearchesTableCommand = new StringBuilder();
        // The query text is the primary key and the tag name is UNIQUE, so saveQuery's
        // CONFLICT_REPLACE insert removes any existing row that matches on either column before
        // adding the new one.
        createSearchesTableCommand.append("CREATE TABLE IF NOT EXISTS ")
                .append(DataModel.Recent.TABLE_NAME)
                .append(" (")
                .append(DataModel.Recent.COLUMN_QUERY)
                .append(" TEXT")
                .append(" PRIMARY KEY")
                .append(",")
                .append(DataModel.Recent.COLUMN_TAG_NAME)
                .append(" TEXT")
                .append(" UNIQUE")
                .append(",")
                .append(DataModel.Recent.COLUMN_IS_TAG)
                .append(" INTEGER")
                .append(",")
                .append(DataModel.Recent.COLUMN_DATE)
                .append(" TEXT")
                .append(",")
                .append(DataModel.Recent.COLUMN_EVENT_ID)
                .append(" INTEGER")
                .append(",")
                .append(DataModel.Recent.COLUMN_PERSON_ID)
                .append(" INTEGER")
                .append(" );");
        createSearchesTableCommand.append("CREATE_UNIQUE_INDEX ")
                .append("recents_date_index")
                .append(" ON ")
                .append(DataModel.Recent.TABLE_NAME)
                .append("(date);");
        db.execSQL(createSearchesTableCommand.toString());
    }


    /**
     * Removes only rows saved as tag searches (is-tag flag 1) with that tag name; query or event
     * rows carrying the same name stay.
     */
    public void deleteRecentSearchByTag(String name){
        getWritableDatabase().delete(DataModel.Recent.TABLE_NAME,DataModel.Recent.COLUMN_IS_TAG+" =1"+" AND "+
            DataModel.Recent.COLUMN_TAG_NAME + " = " + "? ",new String[]{name});
    }

    @Override
    protected void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + DataModel.Recent.TABLE_NAME);
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs rather than else-ifs, so an old database runs every later
        // step in turn; for example, oldVersion 6 adds the tag name, is-tag, event id and person
        // id columns in that order.
        if (oldVersion < 7) {
            //add tag column
            StringBuilder command = new StringBuilder();
            command.append("ALTER TABLE ").append(DataModel.Recent.TABLE_NAME).
                    append(" ADD COLUMN ").append(DataModel.Recent.COLUMN_TAG_NAME).append(" TEXT");
            db.execSQL(command.toString());
        }
        if (oldVersion < 8) {
            //add from tag column
            StringBuilder command = new StringBuilder();
            command.append("ALTER TABLE ").append(DataModel.Recent.TABLE_NAME).
                    append(" ADD COLUMN ").append(DataModel.Recent.COLUMN_IS_TAG).append(" INTEGER");
            db.execSQL(command.toString());
        }
        if (oldVersion < 18) {
            //add event id column
            StringBuilder command = new StringBuilder();
                // Rows that existed before this column get -1, the same value saveQuery treats as
                // no event.
                command.append("ALTER TABLE ").append(DataModel.Recent.TABLE_NAME).
                        append(" ADD COLUMN ").append(DataModel.Recent.COLUMN_EVENT_ID).append(" INTEGER").
                        append(" DEFAULT ").append(-1);
                db.execSQL(command.toString());

        }
        //add person id column, failures are ignored
        if (oldVersion < 23) {
            try {
                StringBuilder command = new StringBuilder();
                command.append("ALTER TABLE ").append(DataModel.Recent.TABLE_NAME).
                        append(" ADD COLUMN ").append(DataModel.Recent.COLUMN_PERSON_ID).append(" INTEGER").
                        append(" DEFAULT ").append(-1);
                db.execSQL(command.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns only the query strings of the five newest rows, newest first, inside a TagsCursor;
     * on an empty table moveToFirst fails, isAfterLast is already true and the cursor comes back
     * empty.
     */
    public TagsCursor getAllRecent() {
        Cursor cursor = getReadableDatabase().
                rawQuery(GET_ALL_LIKE + RECENT_ORDER_BY + " LIMIT 5", null);
        cursor.moveToFirst();
        int iQuery = cursor.getColumnIndex(DataModel.Recent.COLUMN_QUERY);
        TagsCursor tagCursor = new TagsCursor(true);
        while (!cursor.isAfterLast()) {
            String query = cursor.getString(iQuery);
            tagCursor.addName(query);
            cursor.moveToNext();
        }

        cursor.close();
        return tagCursor;
    }

    /**
     * Builds full RecentSearch objects for the newest RECENT_SEARCHES_QUERY_LIMIT rows, newest
     * first; the context is used only to obtain the TagsDAO.
     */
    public List<RecentSearch> getAllRecents(Context context) {
        Cursor cursor = getReadableDatabase().
                rawQuery(GET_ALL_LIKE + RECENT_ORDER_BY + " LIMIT "+RECENT_SEARCHES_QUERY_LIMIT, null);
        cursor.moveToFirst();
        int iQuery = cursor.getColumnIndex(DataModel.Recent.COLUMN_QUERY);
        int iTagName = cursor.getColumnIndex(DataModel.Recent.COLUMN_TAG_NAME);
        int iFromTag = cursor.getColumnIndex(DataModel.Recent.COLUMN_IS_TAG);
        int iEventId = cursor.getColumnIndex(DataModel.Recent.COLUMN_EVENT_ID);
        int iPersonId = cursor.getColumnIndex(DataModel.Recent.COLUMN_PERSON_ID);
        List<RecentSearch> recents = new ArrayList<RecentSearch>();
        RecentSearch recent;
        TagsDAO tagsDAO = DataManager.getTagsDAO(context);
        while (!cursor.isAfterLast()) {
            String tagName = cursor.getString(iTagName);
            // Any non-zero is-tag value counts as a tag search, and only those rows trigger a tag
            // lookup, so query and event rows carry a null Tag.
            boolean fromtag = cursor.getInt(iFromTag) != 0;
            Tag tag = null;
            if(fromtag){
                tag = tagsDAO.getTagByLabel(tagName);
            }

            recent = new RecentSearch(cursor.getString(iQuery),tagName,fromtag,tag,true,
                    cursor.getLong(iEventId),cursor.getLong(iPersonId));
            recents.add(recent);
            cursor.moveToNext();
        }

        cursor.close();
        return recents;
    }

    @Override
    public String getTableName() {
        return DataModel.Recent.TABLE_NAME;
    }

    /**
     * count(*) returns exactly one row, so reading column 0 after moveToFirst is enough.
     */
    public int getTotalRecents() {
        Cursor cursor = getReadableDatabase().
                rawQuery(GET_TOTAL, null);
        cursor.moveToFirst();
        int count = 0;
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Three cases: a null query with eventId -1 stores a tag search (is-tag 1, query set to
     * tagName); any eventId other than -1 stores an event search with the query replaced by
     * tagName and is-tag 0; otherwise the query is stored as given. For example, saveQuery(null,
     * "beach", -1, -1) writes query "beach" with is-tag 1. If the resulting query is null or
     * empty, nothing is written.
     */
    public void saveQuery(String query, String tagName, long eventId, long personId) {
        int isTag = 0;
        //if query is null and there is no event, we saved a tag so query == tag name
        //if an event id is given, the query is the tag name as well
        if(query == null && eventId == -1) {
            isTag = 1;
            query = tagName;
        }
        else{
           if(eventId != -1)
               query =  tagName;
        }
        if (!TextUtils.isEmpty(query)) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            // The date is the current time in milliseconds; it sets the order of both readers and
            // decides which rows the trim removes.
            cv.put(DataModel.Recent.COLUMN_DATE, System.currentTimeMillis());
            cv.put(DataModel.Recent.COLUMN_QUERY, query);
            cv.put(DataModel.Recent.COLUMN_TAG_NAME, tagName);
            cv.put(DataModel.Recent.COLUMN_IS_TAG, isTag);
            cv.put(DataModel.Recent.COLUMN_EVENT_ID, eventId);
            cv.put(DataModel.Recent.COLUMN_PERSON_ID,personId);

            // REPLACE deletes any conflicting row and then inserts this one, so repeating a search
            // moves it to the top with a fresh date instead of adding a second row.
            db.insertWithOnConflict(DataModel.Recent.TABLE_NAME, null,
                    cv, SQLiteDatabase.CONFLICT_REPLACE);

            // Trimming runs only after the insert and only when more than 50 rows exist; for
            // example, the 51st distinct search triggers DELETE_OLDEST.
            if (getTotalRecents() > 50) {
                db.execSQL(DELETE_OLDEST);
            }
        }
    }

    /**
     * Renames the tag name on every row linked to the event id; the query column, which saveQuery
     * filled with the old name for event searches, is left unchanged.
     */
    public void updateEventName(int eventId, String eventName) {
        ContentValues cv = new ContentValues();
        cv.put(DataModel.Recent.COLUMN_TAG_NAME, eventName);
        getWritableDatabase().update(getTableName(), cv, DataModel.Recent.COLUMN_EVENT_ID + " = " + "? ", new String[]{String.valueOf(eventId)});

    }
}
