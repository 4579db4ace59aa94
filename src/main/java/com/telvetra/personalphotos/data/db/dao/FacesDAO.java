/*
 * Stores face regions found in media items in the faces table and reads them back as Face objects.
 * Each read turns every cursor row into a Face through Face.Builder and closes the cursor before
 * it returns. Deletes and lookups filter by media id, row id or face id, always through a bound
 * argument. bulkInsert writes a whole list in one transaction, through a single compiled statement
 * whose values Face.SqliteBinder fills.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.data.db.contracts.FaceContract;
import com.telvetra.personalphotos.data.db.model.Face;

import java.util.ArrayList;
import java.util.List;

public class FacesDAO extends BaseTransferableSqliteDAO<Face> {

    protected FacesDAO(DataManager dataManager) {
        super(Face.class, dataManager);
    }

    @Override
    protected void doUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                             int newVersion) {
        // Any upgrade that starts below version 22 creates the table and returns. Upgrades from 22
        // or later leave it unchanged.
        if (oldVersion < 22) {
            createTable(sqLiteDatabase);
            return;
        }

    }

    @Override
    protected List<String> getCreateTableStatements() {
        // Each entry is one column definition or a table constraint for the faces table, and the
        // constraint comes last.
        List<String> statements = new ArrayList<>();

        statements.add("_id" + " INTEGER PRIMARY KEY AUTOINCREMENT");
        statements.add("face_id" + " TEXT");
        statements.add("media_id" + " INTEGER");
        statements.add("face_x" + " INT");
        statements.add("face_y" + " INT");
        statements.add("face_width" + " INT");
        statements.add("face_height" + " INT");
        statements.add("uri" + " TEXT");

        // A plain insert that repeats an existing media_id and uri pair is dropped without an
        // error. An INSERT OR REPLACE statement's own conflict clause overrides this IGNORE.
        statements.add(" UNIQUE(" + "media_id" + "," + "uri" + ") ON CONFLICT IGNORE");

        return statements;
    }


    /**
     * Loads every row into memory in cursor order. An empty table gives an empty list.
     */
    public List<Face> selectAll() {
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.query("faces", null, null, null, null, null, null);
        List<Face> ret = new ArrayList<>();
        while (cursor.moveToNext()) {
            ret.add(new Face.Builder(cursor).build());
        }

        cursor.close();

        return ret;
    }

    public int countAll() {

        SQLiteDatabase db = getWritableDatabase();
        // count(*) always yields exactly one row, so count stays 0 only when the table is empty.
        String countQuery = "SELECT  count(*)  FROM " + getTableName();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int removeAll() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause matches every row in the table.
        return db.delete("faces", null, null);
    }

    public int removeAllByMediaId(long mediaId) {

        SQLiteDatabase db = getWritableDatabase();

        StringBuilder whereClause = new StringBuilder().append("media_id" + " = ? ");


        // Removes every face stored for one media item. The id is bound as a string, and SQLite
        // converts it to match the INTEGER column.
        return db.delete("faces", whereClause.toString(), new String[]{String.valueOf(mediaId)});
    }


    @Override
    public int removeById(int id) {

        SQLiteDatabase db = getWritableDatabase();

        StringBuilder whereClause = new StringBuilder().append("_id" + " = ? ");


        return db.delete("faces", whereClause.toString(), new String[]{String.valueOf(id)});
    }


    /**
     * Runs the same query as getFacesByMediaId, but takes a long media id.
     */
    public List<Face> selectAllByMediaId(long mediaId) {
        SQLiteDatabase db = getWritableDatabase();

        StringBuilder whereClause = new StringBuilder().append("media_id" + " = ? ");

        Cursor cursor = db.query("faces", null, whereClause.toString(), new String[]{String.valueOf(mediaId)}, null, null, null);

        List<Face> ret = new ArrayList<>();
        while (cursor.moveToNext()) {
            ret.add(new Face.Builder(cursor).build());
        }

        cursor.close();

        return ret;
    }

    /**
     * Returns the first row whose face_id matches, or null when no row does. If several rows share
     * a face_id, only one comes back.
     */
    public Face getByFId(String fid) {

        SQLiteDatabase db = getWritableDatabase();
        StringBuilder sb = new StringBuilder();

        sb.append("face_id" + " = ? ");

        Cursor c = db.query("faces", null, sb.toString(), new String[]{fid}, null, null, null);
        Face ret = null;
        if (c.moveToFirst()) {
            ret = new Face.Builder(c).build();
        }
        c.close();
        return ret;
    }

    /**
     * Looks up one row by its _id primary key, so at most one row matches, and returns null when
     * none does.
     */
    @Override
    public Face getById(int id) {

        SQLiteDatabase db = getWritableDatabase();
        StringBuilder sb = new StringBuilder();

        sb.append("_id" + " = ? ");

        Cursor c = db.query("faces", null, sb.toString(), new String[]{String.valueOf(id)}, null, null, null);
        Face ret = null;
        if (c.moveToFirst()) {
            ret = new Face.Builder(c).build();
        }
        c.close();
        return ret;
    }


    /**
     * Returns how many faces were counted as inserted. One INSERT OR REPLACE statement is compiled
     * once and reused for every face. Its bindings are cleared before each bind so that no value
     * from the previous face remains.
     */
    public long bulkInsert(List<Face> faces){

        long retValue = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        StringBuilder sb = new StringBuilder();

        sb.append("INSERT OR REPLACE INTO ")
                .append("faces")
                .append(" (")
                .append("id")
                .append(",")
                .append("retry_count")
                .append(",")
                .append("transfer_state")
                .append(",")
                .append("face_id")
                .append(",")
                .append("media_id")
                .append(",")
                .append("face_x")
                .append(",")
                .append("face_y")
                .append(",")
                .append("face_width")
                .append(",")
                .append("face_height")
                .append(",")
                .append("uri")
                .append(")")
                .append(" VALUES ").append("(");

        // Adds one placeholder per entry in FaceContract.getAllFields(). SQLite rejects the
        // statement at compile time unless that count equals the ten columns named above.
        String[] allFields = FaceContract.getAllFields();

        for (int i = 0; i < allFields.length; i++) {
            sb.append("?,");
        }

        // Drops the comma the loop leaves at the end, so "?,?," becomes "?,?" before the closing
        // parenthesis.
        sb.deleteCharAt(sb.length()-1).append(")");
        SQLiteStatement statement = db.compileStatement(sb.toString());

        Face.SqliteBinder binder = new Face.SqliteBinder();

        try {
            for (Face face: faces) {
                statement.clearBindings();
                binder.bind(face, statement);
                // A constraint failure on one face is caught here, so the rest of the list is
                // still inserted and the transaction can still be committed.
                try {
                    // executeInsert returns a row id, and any result other than 0 adds one to the
                    // count.
                    retValue += (statement.executeInsert() == 0 ? 0 : 1);
                } catch (SQLiteConstraintException e)  {
                }
            }
            // This is reached only when no other exception escaped the loop. Otherwise
            // endTransaction rolls back every insert made by this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
        return retValue;
    }

    @Override
    public String getTableName() {
        return "faces";
    }

    /**
     * Takes an int media id but otherwise runs the same query as selectAllByMediaId and returns
     * the same result.
     */
    public List<Face> getFacesByMediaId(int mediaId) {
        SQLiteDatabase db  = getWritableDatabase();

        List<Face> res = new ArrayList<>();

        String selection = new StringBuilder().append("media_id").append(" =").append(" ? ").toString();

        String[] selectionArgs = {String.valueOf(mediaId)};

        Cursor cursor = db.query("faces", null, selection, selectionArgs, null,null, null);

        while (cursor.moveToNext()) {
            res.add(new Face.Builder(cursor).build());
        }

        cursor.close();


        return res;
    }


}
