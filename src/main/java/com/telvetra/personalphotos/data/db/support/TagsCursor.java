/*
 * An in-memory Cursor that serves a list of names as search-suggestion rows, one row per name
 * added through addName. Each row has five columns built on the fly: the name, an empty text-2
 * URL, the search intent action, an icon (a clock drawable id when the cursor is flagged recent,
 * otherwise the name) and the name again as intent extra data. Column lookup by name, lookup by
 * index, the column-name array and getString all use the same column order. Position starts at row
 * 0 rather than before the first row. Observer, lifecycle and most typed getters return fixed
 * defaults.
 */
package com.telvetra.personalphotos.data.db.support;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.telvetra.personalphotos.data.R;

import java.util.ArrayList;
import java.util.List;

public class TagsCursor implements Cursor {

    /**
     * Row source in insertion order; it only grows, through addName.
     */
    private List<String> albumNames;
    /**
     * Chooses what column 3 returns: the clock drawable id when true, the row's name when false.
     */
    private boolean isRecent;
    /**
     * Starts at 0, so getString reads the first row without any prior move.
     */
    private int currPosition;

    public TagsCursor(boolean isRecent) {
        albumNames = new ArrayList<>();
        currPosition = 0;
        this.isRecent = isRecent;
    }

    @Override
    public int getCount() {
        return albumNames.size();
    }

    @Override
    public int getPosition() {
        return currPosition;
    }

    @Override
    public boolean move(int offset) {
        boolean isSuccessful = false;
        if (getPosition() + offset < getCount()) {
            currPosition += offset;
            isSuccessful = true;
        }
        return isSuccessful;
    }

    @Override
    public boolean moveToPosition(int position) {
        boolean isSuccessful = false;
        if (position < getCount()) {
            currPosition = position;
            isSuccessful = true;
        }
        return isSuccessful;
    }

    @Override
    public boolean moveToFirst() {
        currPosition = 0;
        return getCount() > 0;
    }

    @Override
    public boolean moveToLast() {
        currPosition = getCount() - 1;
        return getCount() > 0;
    }

    @Override
    public boolean moveToNext() {
        boolean isSuccessful = false;
        if (currPosition < getCount()) {
            currPosition++;
            isSuccessful = currPosition < getCount();
        }
        return isSuccessful;
    }

    @Override
    public boolean moveToPrevious() {
        if (currPosition > 0) {
            currPosition--;

        }
        return false;
    }

    @Override
    public boolean isFirst() {
        return currPosition == 0;
    }

    @Override
    public boolean isLast() {
        return currPosition == getCount() - 1;
    }

    @Override
    public boolean isBeforeFirst() {
        return currPosition == getCount() - 1;
    }

    @Override
    public boolean isAfterLast() {
        // Becomes true once moveToNext has stepped one past the last row.
        return currPosition == getCount();
    }

    @Override
    public int getColumnIndex(String columnName) {
        int index = -1;
        switch (columnName) {
            case SearchManager.SUGGEST_COLUMN_TEXT_1:
                index = 0;
                break;
            case SearchManager.SUGGEST_COLUMN_TEXT_2_URL:
                index = 1;
                break;
            case SearchManager.SUGGEST_COLUMN_INTENT_ACTION:
                index = 2;
                break;
            case SearchManager.SUGGEST_COLUMN_ICON_1:
                index = 3;
                break;
            case SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA:
                index = 4;
                break;
        }
        return index;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        return getColumnIndex(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Indexes outside 0 to 4 yield an empty name.
        String name = "";
        switch (columnIndex) {
            case 0:
                name = SearchManager.SUGGEST_COLUMN_TEXT_1;
                break;
            case 1:
                name = SearchManager.SUGGEST_COLUMN_TEXT_2_URL;
                break;
            case 2:
                name = SearchManager.SUGGEST_COLUMN_INTENT_ACTION;
                break;
            case 3:
                name = SearchManager.SUGGEST_COLUMN_ICON_1;
                break;
            case 4:
                name = SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA;
                break;
        }
        return name;
    }

    @Override
    public String[] getColumnNames() {
        String[] columns = new String[5];
        columns[0] = SearchManager.SUGGEST_COLUMN_TEXT_1;
        columns[1] = SearchManager.SUGGEST_COLUMN_TEXT_2_URL;
        columns[2] = SearchManager.SUGGEST_COLUMN_INTENT_ACTION;
        columns[3] = SearchManager.SUGGEST_COLUMN_ICON_1;
        columns[4] = SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA;
        return columns;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getString(int columnIndex) {
        String result = "";
        switch (columnIndex) {
            case 0:
                result = albumNames.get(currPosition);
                break;
            case 1:
                result = "";
                break;
            case 2:
                result = Intent.ACTION_SEARCH;
                break;
            case 3:
                if (isRecent) {
                    // The drawable resource id is returned as its decimal text.
                    result = String.valueOf(R.drawable.ic_clock);
                    break;
                }
                // not recent: falls through to the album name
            case 4:
                result = albumNames.get(currPosition);
                break;
        }
        return result;
    }

    @Override
    public int getType(int columnIndex) {
        // Column 3 is reported as integer and every other index as string, whatever the value of
        // isRecent.
        int result = FIELD_TYPE_STRING;
        switch (columnIndex) {
            case 3:
                result = FIELD_TYPE_INTEGER;
                break;
        }
        return result;
    }

    /**
     * Appends one row; a duplicate name becomes a separate row.
     */
    public void addName(String name) { albumNames.add(name); }

    /**
     * Observer registration, close and deactivate do nothing; the cursor never notifies observers,
     * and isClosed stays false.
     */
    @Override
    public void registerContentObserver(ContentObserver arg0) {}

    @Override
    public void registerDataSetObserver(DataSetObserver arg0) {}

    @Override
    public void unregisterContentObserver(ContentObserver arg0) {}

    @Override
    public void unregisterDataSetObserver(DataSetObserver arg0) {}

    @Override
    public void close() {}

    @Override
    public void deactivate() {}

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public void copyStringToBuffer(int arg0, CharArrayBuffer arg1) {}

    /**
     * These typed getters ignore the column and return fixed defaults: an empty array, zero or
     * null. Only getString and getType look at the index.
     */
    @Override
    public byte[] getBlob(int arg0) {
        return new byte[0];
    }

    @Override
    public double getDouble(int arg0) {
        return 0;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public float getFloat(int arg0) {
        return 0;
    }

    @Override
    public int getInt(int arg0) {
        return 0;
    }

    @Override
    public long getLong(int arg0) {
        return 0;
    }

    @Override
    public short getShort(int arg0) {
        return 0;
    }

    @Override
    public boolean isNull(int arg0) {
        return false;
    }

    @Override
    public boolean requery() {
        return false;
    }

    @Override
    public Bundle respond(Bundle arg0) {
        return null;
    }

    @Override
    public void setExtras(Bundle arg0) {}

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public void setNotificationUri(ContentResolver arg0, Uri arg1) {}

    @Override
    public Uri getNotificationUri() {
        return null;
    }
}
