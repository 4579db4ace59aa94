/*
 * Shared base for the table DAOs: it holds the DataManager that supplies readable and writable
 * databases and declares the create, upgrade and table-name hooks each subclass fills in. It also
 * gives a default table drop and a row count, both built on getTableName.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * base class for all sub dao objects in the data layer
 */
public abstract  class SqliteDAO {
    //provides the databases all the sqlite work is done on
    private DataManager manager;
    protected SqliteDAO(DataManager manager) {
        this.manager = manager;
    }

    /**
     * Joins table and column with an underscore; for example, ("tags", "name") gives "tags_name".
     */
    public static String getAlias(String tableName, String columnName) {
        return tableName + "_" + columnName;
    }

    protected abstract void createTable(SQLiteDatabase db);

    protected void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }

    /**
     * implement this method in all subclasses implementing SqliteDAO
     */
    protected abstract void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public SQLiteDatabase getReadableDatabase() {
        return manager.getReadableDatabase();
    }

    public abstract String getTableName();
    public SQLiteDatabase getWritableDatabase() {
        return manager.getWritableDatabase();
    }

    /**
     * Returns the table's row count, or -1 when rawQuery yields no cursor.
     */
    public int count() {
        String countQuery = "SELECT  count(*)  FROM " + getTableName();
        SQLiteDatabase db = getReadableDatabase();
        int count = -1;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return count;
    }

}
