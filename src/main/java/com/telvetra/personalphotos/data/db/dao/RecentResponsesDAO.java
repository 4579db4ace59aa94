package com.telvetra.personalphotos.data.db.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * DAO for the table of recent search responses, one row per query with the response and the time
 * it was received.
 */
public class RecentResponsesDAO extends SqliteDAO {

    private static final String TABLE_NAME = "Responses";

    protected RecentResponsesDAO(DataManager manager) {
        super(manager);
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        StringBuilder command = new StringBuilder();
        // q is the primary key, so each query text can have only one row. date is stored as an
        // integer.
        command.append(DBConstants.CREATE_TABLE)
                .append(TABLE_NAME)
                .append(" (")
                .append("q").append(DBConstants.TEXT_TYPE).append(DBConstants.PRIMARY_KEY).append(DBConstants.COMMA)
                .append("response").append(DBConstants.TEXT_TYPE).append(DBConstants.COMMA)
                .append("date").append(DBConstants.INTEGER_TYPE)
                .append(")");
        db.execSQL(command.toString());
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Created only if missing; existing rows are kept.
        createTable(db);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
