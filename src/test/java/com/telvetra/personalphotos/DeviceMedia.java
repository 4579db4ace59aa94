/*
 * Stands in a ContentProvider for the device media store in Robolectric tests, keeping all rows in
 * one in-memory list. Each row remembers its table (volume and media type) taken from the uri it
 * was inserted with, and gets an id from a counter shared by all tables. Queries return rows of
 * the uri's table, optionally filtered by file path; deletes remove a row by id and also delete
 * its file. Inserts and deletes notify observers on the collection uri, as the real store does.
 */
package com.telvetra.personalphotos;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, which Robolectric does not have: a provider for the "media"
 * authority that holds image and video rows (path, date taken, size, duration) as the app's
 * indexer, delete service and viewer read them, and notifies observers when rows change.
 */
public class DeviceMedia extends ContentProvider {

    /**
     * Each row is the inserted values plus a "table" key and an _ID.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    /**
     * Ids start at 1 and are never reused after a delete.
     */
    private long nextId = 1;

    public static DeviceMedia install() {
        return Robolectric.setupContentProvider(DeviceMedia.class, "media");
    }

    /** Adds an image file to the store, as the camera or a download would. */
    public void addImage(File file, long dateTaken, int width, int height) {
        // Goes through insert, so the new row gets an id and observers are notified.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String table(Uri uri) {
        // content://media/<volume>/<images|video>/media[/id]
        List<String> segments = uri.getPathSegments();
        return segments.get(0) + "/" + segments.get(1);
    }

    /** The media store notifies its observers with the table's (collection's) uri. */
    private static Uri collection(Uri uri) {
        return Uri.parse("content://media/" + table(uri) + "/media");
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns are exactly the projection, which must be non-null since its length is read
        // below.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (!row.getAsString("table").equals(table(uri))) {
                continue;
            }
            // Any non-null selection is treated as an equality test of the file path against the
            // first argument; the selection text itself is not parsed.
            if (selection != null && !row.getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0])) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column the row lacks comes back as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Copying keeps the caller's values unchanged by the added "table" and _ID keys.
        ContentValues row = new ContentValues(values);
        row.put("table", table(uri));
        row.put(MediaStore.MediaColumns._ID, nextId++);
        rows.add(row);
        // The returned uri is the given uri with the new id appended.
        Uri inserted = ContentUris.withAppendedId(uri, row.getAsLong(MediaStore.MediaColumns._ID));
        getContext().getContentResolver().notifyChange(collection(uri), null);
        return inserted;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri must end with a numeric id; the selection and the table are not consulted.
        long id = ContentUris.parseId(uri);
        int deleted = 0;
        // Walking backwards keeps removal from skipping the next row.
        for (int i = rows.size() - 1; i >= 0; i--) {
            // Because the id counter is shared by all tables, at most one row can match.
            if (rows.get(i).getAsLong(MediaStore.MediaColumns._ID) == id) {
                // The file on disk is deleted with the row.
                new File(rows.remove(i).getAsString(MediaStore.MediaColumns.DATA)).delete();
                deleted++;
            }
        }
        // Observers are told only when a row was actually removed.
        if (deleted > 0) {
            getContext().getContentResolver().notifyChange(collection(uri), null);
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are not stored; zero rows are reported changed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
