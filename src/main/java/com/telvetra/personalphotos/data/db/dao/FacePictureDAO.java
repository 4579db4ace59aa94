/*
 * Keeps one row per media item in the facepicture table, holding a processing state, width, height
 * and file path. Callers add rows one by one or in bulk, look them up by _id or media_id, list or
 * count them by state, and change their state. A UNIQUE(media_id) constraint with ON CONFLICT
 * IGNORE makes a second row for the same media get dropped instead of failing. resetStarted moves
 * IN_PROGRESS rows back to NOT_PROCESSED so that selectByState returns them again. Rows are turned
 * into objects through FacePicture.Builder.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.data.db.contracts.FacePictureContract;
import com.telvetra.personalphotos.data.db.enums.FacePictureState;
import com.telvetra.personalphotos.data.db.model.FacePicture;

import java.util.ArrayList;
import java.util.List;

public class FacePictureDAO extends SqliteDAO {

    protected FacePictureDAO(DataManager manager) {
        super(manager);
    }

    @Override
    public String getTableName() {
        return "facepicture";
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is created when upgrading from a version before 22; later versions change
        // nothing.
        if (oldVersion < 22) {
            createTable(db);
        }
    }

    /**
     * Inserts everything in one transaction and returns how many rows were actually added. A
     * duplicate media_id is ignored by the table, so executeInsert returns -1 and it is not
     * counted; a constraint exception is also skipped. Example: three pictures, one of them an
     * existing media_id, return 2.
     */
    public long bulkInsert(List<FacePicture> facePictures) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        StringBuilder sql = new StringBuilder()
                .append("INSERT OR IGNORE INTO ").append(getTableName()).append(" (");
        sql.append("media_id").append(",")
                .append("state").append(",")
                .append("width").append(",")
                .append("height").append(",")
                .append("file_path");
        sql.append(")").append(" VALUES ").append("(");
        // The number of placeholders comes from FacePictureContract.ALL_FIELDS, so that array must
        // hold exactly the five columns listed above.
        for (int i = 0; i < FacePictureContract.ALL_FIELDS.length; i++) {
            sql.append("?,");
        }
        // Drops the trailing comma, turning "?,?,?,?,?," into "?,?,?,?,?".
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");
        SQLiteStatement statement = db.compileStatement(sql.toString());
        FacePicture.SqliteBinder binder = new FacePicture.SqliteBinder();

        long ret = 0;
        try {
            for (FacePicture facePicture : facePictures) {
                // Clearing before each bind keeps values from the previous picture out of this
                // row.
                statement.clearBindings();
                binder.bind(facePicture, statement);
                try {
                    if (statement.executeInsert() != -1) {
                        ret++;
                    }
                } catch (SQLiteConstraintException e) {
                    // duplicates are skipped
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }

        return ret;
    }

    public int countByState(FacePictureState state) {
        StringBuilder sql = new StringBuilder()
                .append("SELECT ").append(" count(*) ")
                .append(" FROM ").append(getTableName())
                .append(" WHERE ").append("state").append(" =").append(" ? ");

        // The enum's numeric value is bound as text; state must be non-null.
        Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), new String[] {String.valueOf(state.getValue())});
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        return count;
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",")
                .append("media_id").append(" INTEGER").append(" NOT NULL ").append(",")
                .append("state").append(" INT").append(" NOT NULL ").append(",")
                .append("width").append(" INT").append(" NOT NULL ").append(",")
                .append("height").append(" INT").append(" NOT NULL ").append(",")
                .append("file_path").append(" TEXT").append(" NOT NULL ").append(",")
                .append(" UNIQUE").append("(").append("media_id").append(") ON CONFLICT IGNORE")
                .append(")");
        db.execSQL(sql.toString());
    }

    /**
     * Looks up by the _id primary key and returns null when no row exists.
     */
    public FacePicture getById(int id) {
        final SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(getTableName(), null, "_id" + " = ? ", new String[] {String.valueOf(id)}, null, null, null);
        FacePicture ret = null;
        if (cursor.moveToFirst()) {
            ret = new FacePicture.Builder(cursor).build();
        }
        cursor.close();
        return ret;
    }

    /**
     * media_id is unique in this table, so at most one row can match; the result is null when none
     * does.
     */
    public FacePicture getByMediaId(int mediaId) {
        final SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(getTableName(), null, "media_id" + " = ? ", new String[] {String.valueOf(mediaId)}, null, null, null);
        FacePicture ret = null;
        if (cursor.moveToFirst()) {
            ret = new FacePicture.Builder(cursor).build();
        }
        cursor.close();
        return ret;
    }

    public long insert(FacePicture facePicture) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        FacePicture.SqliteBinder binder = new FacePicture.SqliteBinder();
        binder.bind(facePicture, contentValues);
        return db.insert(getTableName(), null, contentValues);
    }

    /**
     * Returns the number of rows deleted, which is 0 or 1 given the unique media_id.
     */
    public int remove(int mediaId) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(getTableName(), "media_id" + " = ? ", new String[] {String.valueOf(mediaId)});
    }

    public int removeAll() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row and returns how many were removed.
        return db.delete(getTableName(), null, null);
    }

    public void resetStarted() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", FacePictureState.NOT_PROCESSED.getValue());
        db.update(getTableName(), values, "state" + " = ? ", new String[] {String.valueOf(FacePictureState.IN_PROGRESS.getValue())});
    }

    public List<FacePicture> selectAll() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(getTableName(), null, null, null, null, null, null);
        List<FacePicture> ret = new ArrayList<>();
        while (cursor.moveToNext()) {
            ret.add(new FacePicture.Builder(cursor).build());
        }
        cursor.close();

        return ret;
    }

    /**
     * A limit of -1 means no LIMIT; any other value, including 0, is appended as is. Without ORDER
     * BY, SQLite decides which rows come back first.
     */
    public List<FacePicture> selectByState(FacePictureState state, int limit) {
        StringBuilder sql = new StringBuilder()
                .append("SELECT ").append(" * ")
                .append(" FROM ").append(getTableName())
                .append(" WHERE ").append("state").append(" =").append(" ? ");

        if (limit != -1) {
            sql.append(" LIMIT ").append(limit);
        }

        Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), new String[] {String.valueOf(state.getValue())});
        List<FacePicture> ret = new ArrayList<>();
        while (cursor.moveToNext()) {
            ret.add(new FacePicture.Builder(cursor).build());
        }
        cursor.close();

        return ret;
    }

    /**
     * Returns the number of rows changed, which is 0 when the id is unknown.
     */
    public int updateStateById(int id, FacePictureState state) {
        SQLiteDatabase db = getWritableDatabase();
        String[] params = new String[] {String.valueOf(id)};
        ContentValues values = new ContentValues();
        values.put("state", state.getValue());
        return db.update(getTableName(), values, "_id" + " = ? ", params);
    }

    public int updateStateByMediaId(int mediaId, FacePictureState state) {
        SQLiteDatabase db = getWritableDatabase();
        String[] params = new String[] {String.valueOf(mediaId)};
        ContentValues values = new ContentValues();
        values.put("state", state.getValue());
        return db.update(getTableName(), values, "media_id" + " = ? ", params);
    }
}
