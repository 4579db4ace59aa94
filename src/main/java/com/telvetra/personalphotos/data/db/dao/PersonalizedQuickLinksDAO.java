package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvetra.personalphotos.data.db.model.PersonalQuickLink;
import com.telvetra.personalphotos.data.db.model.QuickLink;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the quick links that the service personalizes for the user, one row per tag, and the
 * source of the whole quick links bar.
 */
public class PersonalizedQuickLinksDAO extends SqliteDAO {

    private static final String TABLE_NAME = "personalized_quick_links";
    private static final String COLUMN_TAG_ID = "tag_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_ICON = "icon";
    /**
     * Not "order", which is an SQL keyword and would need quoting in every query.
     */
    private static final String COLUMN_ORDER = "ql_order";

    protected PersonalizedQuickLinksDAO(DataManager manager) {
        super(manager);
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        StringBuilder command = new StringBuilder();
        command.append(DBConstants.CREATE_TABLE)
                .append(TABLE_NAME)
                .append(" (")
                .append(COLUMN_TAG_ID).append(DBConstants.INTEGER_TYPE).append(DBConstants.PRIMARY_KEY).append(DBConstants.COMMA)
                .append(COLUMN_NAME).append(DBConstants.TEXT_TYPE).append(DBConstants.COMMA)
                .append(COLUMN_ICON).append(DBConstants.TEXT_TYPE).append(DBConstants.COMMA)
                .append(COLUMN_ORDER).append(DBConstants.INTEGER_TYPE)
                .append(")");
        db.execSQL(command.toString());
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is created only if missing, so a database from before it gets it and the
        // others keep their rows.
        createTable(db);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Drops the table with all its links and creates it empty.
     */
    public void recreateTable() {
        SQLiteDatabase db = getWritableDatabase();
        deleteTable(db);
        createTable(db);
    }

    /**
     * Stores the link for the tag, replacing the one it had.
     */
    public void createOrUpdateTag(String name, String icon, int tagId, int order) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TAG_ID, tagId);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_ICON, icon);
        values.put(COLUMN_ORDER, order);
        // REPLACE deletes the old row and inserts a whole new one, so name, icon and order all
        // come from this call.
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The whole bar: the fixed links first (My Stuff, Timeline, People, Stories, Places,
     * Documents), then the personalized ones by their order.
     */
    public List<QuickLink> getAllQuickLinks() {
        // The fixed links are built on every call and never stored. They always come first,
        // whatever the stored orders are.
        List<QuickLink> quickLinks = new ArrayList<>();
        quickLinks.add(new QuickLink("My Stuff", "mystuff", QuickLink.QuickLinkType.MY_STUFF));
        quickLinks.add(new QuickLink("Timeline", "timeline", QuickLink.QuickLinkType.TIMELINE));
        quickLinks.add(new QuickLink("People", "people", QuickLink.QuickLinkType.PEOPLE));
        quickLinks.add(new QuickLink("Stories", "stories", QuickLink.QuickLinkType.STORIES));
        quickLinks.add(new QuickLink("Places", "places", QuickLink.QuickLinkType.PLACES));
        quickLinks.add(new QuickLink("Documents", "document", QuickLink.QuickLinkType.DOCUMENT));

        // Rows with the same order come back in no defined order among themselves.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
                COLUMN_ORDER + DBConstants.ASCENDING);
        while (cursor.moveToNext()) {
            // Stored rows become PersonalQuickLink, carrying their tag id; the fixed ones are
            // plain QuickLink.
            quickLinks.add(new PersonalQuickLink(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_ICON)),
                    cursor.getInt(cursor.getColumnIndex(COLUMN_TAG_ID))));
        }
        cursor.close();
        // With no stored rows, only the six fixed links are returned.
        return quickLinks;
    }
}
