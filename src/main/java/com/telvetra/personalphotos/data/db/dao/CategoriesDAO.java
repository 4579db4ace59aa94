/*
 * Keeps a small Cat table of integer ids and text names. createCategory inserts or overwrites a
 * category by id, and removeCategory deletes one by id.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class CategoriesDAO extends SqliteDAO {

    protected CategoriesDAO(DataManager manager) {
        super(manager);
    }

    @Override
    public String getTableName() {
        return "Cat";
    }

    @Override
    protected void createTable(SQLiteDatabase database) {

        StringBuilder builder = new StringBuilder();
        builder.append(DBConstants.CREATE_TABLE).append("Cat").append(" (");

        // The type is INT rather than INTEGER, so in SQLite this key is not an alias for rowid.
        builder.append("id").append(DBConstants.INT_TYPE).append(DBConstants.PRIMARY_KEY).append(DBConstants.COMMA);
        builder.append("name").append(DBConstants.TEXT_TYPE).append(" )");
        database.execSQL(builder.toString());

    }

    /**
     * It is left empty, so no change to the Cat table happens across version upgrades.
     */
    @Override
    protected void doUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    @Override
    protected void deleteTable(SQLiteDatabase db) {
        db.execSQL(DBConstants.DROP_TABLE + "Cat");
    }

    public void createCategory(int id, String name) {

        SQLiteDatabase database = getWritableDatabase();

        ContentValues values= new ContentValues();
        values.put("id", id);
        values.put("name", name);

        // CONFLICT_REPLACE removes any row with the same id first, so calling twice with id 3
        // leaves one row holding the latest name.
        database.insertWithOnConflict("Cat", null, values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    public void removeCategory(int id) {
        SQLiteDatabase database = getWritableDatabase();

        String whereClause = "id = ? ";
        String[] whereParams = {String.valueOf(id)};
        // Deleting an id that does not exist touches zero rows and raises no error.
        database.delete("Cat", whereClause, whereParams);

    }

}
