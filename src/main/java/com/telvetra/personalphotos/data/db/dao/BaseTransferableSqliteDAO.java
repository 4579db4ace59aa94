/*
 * A generic base for SQLite DAOs that store transferable items, where every row has a text id, a
 * retry_count and a transfer_state plus subclass columns. Subclasses supply the table name, extra
 * column definitions and the id-based lookups; this class creates the table and handles inserts,
 * deletes, retry counts and state queries keyed by the _id column. Objects go into rows through
 * the element's binder filling ContentValues. Rows come back as objects through a builder that a
 * reflectively made prototype instance creates over the cursor.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.Transferable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTransferableSqliteDAO<T extends Transferable<T>> extends SqliteDAO {

    /**
     * T is built through newInstance, so it needs an accessible no-argument constructor.
     */
    private final Class<T> cls;

    public abstract T getById(int id);

    public abstract int removeById(int id);

    protected BaseTransferableSqliteDAO(Class<T> cls, DataManager manager) {
        super(manager);
        this.cls = cls;
    }

    /**
     * Returns null, after printing the stack trace, if reflective construction fails.
     */
    private T createInstance() {
        T obj = null;
        try {
            obj = cls.newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }

        return obj;
    }

    public long insert(T element) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        element.getBinder().bind(element, values);

        // Android returns the new row ID, or -1 when the insert fails.
        long result = database.insert(getTableName(), null, values);
        return result;
    }

    /**
     * Matches the text id column, not _id, and returns the number of rows deleted.
     */
    public int remove(String path) {

        SQLiteDatabase database = getWritableDatabase();

        String whereClause = "id = ? ";
        String[] whereParams = {path};

        int result = database.delete(getTableName(), whereClause, whereParams);

        return result;
    }

    public void incrementRetry(int itemIndex) {

        SQLiteDatabase database = getWritableDatabase();
        // The increment runs inside SQL, so there is no separate read and write of the count.
        String query = "UPDATE " + getTableName() + " SET " + "retry_count" + " =" + "retry_count" + " + 1" + " WHERE " + "_id" + " = ? ";
        String[] args = {String.valueOf(itemIndex)};
        database.execSQL(query, args);
    }

    public int getRetryCount(int itemIndex) {

        SQLiteDatabase database = getReadableDatabase();
        // This value is returned when no row has the given _id.
        int retries = 3;
        String query = "SELECT " + "retry_count" + " FROM " + getTableName() + " WHERE " + "_id" + " = ? ";
        String[] args = {String.valueOf(itemIndex)};

        Cursor cursor = database.rawQuery(query, args);
        if (cursor != null) {
            cursor.moveToFirst();

            // On an empty cursor, moveToFirst leaves it after the last row, so retries keeps its
            // default.
            if (!cursor.isAfterLast()) {
                retries = cursor.getInt(0);
            }
            cursor.close();
        }

        return retries;
    }

    public int updateState(int itemIndex, TransferState state) {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("transfer_state", state.getValue());

        String whereClause = "_id" + " = ? ";
        String[] whereParams = {String.valueOf(itemIndex)};
        int result = database.update(getTableName(), values, whereClause, whereParams);

        return result;
    }

    /**
     * Writes the text id column of the row found by its local _id, and returns the number of rows
     * changed.
     */
    public int updateServerId(int itemIndex, String id) {
        SQLiteDatabase database = getWritableDatabase();

        String whereClause = "_id" + " = ? ";
        String[] whereParams = {String.valueOf(itemIndex)};

        ContentValues values = new ContentValues();
        values.put("id", id);
        int result = database.update(getTableName(), values, whereClause, whereParams);

        return result;
    }

    public List<T> selectRetriedItemList() {

        SQLiteDatabase database = getWritableDatabase();

        String whereClause = "retry_count" + "> ? ";
        String whereParams[] = {String.valueOf(0)};

        Cursor result = database.query(getTableName(), null, whereClause, whereParams, null, null, null);

        List<T> list = new ArrayList<T>();

        // One prototype serves only as a builder factory; every row gets a freshly built object.
        T object = createInstance();

        while (result.moveToNext()) {

            T so = object.getBuilder(result).build();
            list.add(so);
        }

        result.close();
        return list;

    }

    public List<T> selectByRetryCount(int retry) {

        SQLiteDatabase database = getWritableDatabase();

        String whereClause = "retry_count" + " = ? ";
        String whereParams[] = {String.valueOf(retry)};

        Cursor result = database.query(getTableName(), null, whereClause, whereParams, null, null, null);

        List<T> list = new ArrayList<T>();

        T object = createInstance();

        while (result.moveToNext()) {

            T so = object.getBuilder(result).build();

            list.add(so);

        }

        result.close();
        return list;
    }

    public void resetStarted() {
        SQLiteDatabase database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("transfer_state", TransferState.NOT_STARTED.getValue());

        String whereClause = "transfer_state" + " = ? ";
        String[] whereParams = {String.valueOf(TransferState.STARTED.getValue())};
        database.update(getTableName(), values, whereClause, whereParams);
    }

    /**
     * Only FAILED rows with retry_count of at least 5 get their count set back to 0, and their
     * state stays FAILED.
     */
    public void resetFailed() {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("retry_count", 0);
        String whereClause = "transfer_state" + " = ?  AND " + "retry_count" + " >=  ? ";
        String[] whereParams = {String.valueOf(TransferState.FAILED.getValue()), String.valueOf(5)};
        database.update(getTableName(), values, whereClause, whereParams);

    }

    /**
     * For extra statements ["c INTEGER"] this yields "CREATE TABLE IF NOT EXISTS X (id
     * TEXT,retry_count INTEGER,transfer_state INTEGER,c INTEGER)".
     */
    @Override
    protected final void createTable(SQLiteDatabase database) {

        StringBuilder builder = new StringBuilder();
        builder.append(DBConstants.CREATE_TABLE).append(getTableName()).append(" (");

        builder.append("id").append(DBConstants.TEXT_TYPE).append(DBConstants.COMMA);
        builder.append("retry_count").append(DBConstants.INTEGER_TYPE).append(DBConstants.COMMA);
        builder.append("transfer_state").append(DBConstants.INTEGER_TYPE);

        List<String> additionalStatements = getCreateTableStatements();

        for (String statement : additionalStatements) {

            builder.append(",").append(statement);
        }
        builder.append(")");
        database.execSQL(builder.toString());

    }

    /**
     * Each entry is one column or constraint definition without a leading comma, since createTable
     * adds the comma.
     */
    protected abstract List<String> getCreateTableStatements();

    /**
     * A hook that returns null here. When a subclass returns SQL, selectByState runs it with no
     * arguments and ignores the generated state clause.
     */
    protected String getQuery(TransferState... states) {
        return null;
    }

    /**
     * The states array must hold at least one state, or states[0] throws. For (10, STARTED,
     * FAILED) the clause is "transfer_state = ?  OR transfer_state = ? " with both values, and at
     * most 10 items come back.
     */
    public List<T> selectByState(int limit, TransferState... states) {

        SQLiteDatabase database = getWritableDatabase();

        Cursor result = null;
        String query = getQuery(states);

        String whereClause = "transfer_state" + " = ? ";
        String whereParams[] = new String[states.length];
        whereParams[0] = String.valueOf(states[0].getValue());
        if (states.length > 1) {
            for (int index = 1; index < states.length; index++) {

                TransferState state = states[index];
                whereClause += " OR " + "transfer_state" + " = ? ";

                whereParams[index] = String.valueOf(state.getValue());

            }
        }

        if (query == null) {
            result = database.query(getTableName(), null, whereClause, whereParams, null, null, null);
        }
        else {
            result = database.rawQuery(query, null);

        }
        List<T> list = new ArrayList<T>();

        int counter = 0;
        T object = createInstance();

        while (result.moveToNext()) {

            T so = object.getBuilder(result).build();

            list.add(so);
            counter++;
            // a limit of -1 means no limit
            if (counter >= limit && limit != -1) {

                break;
            }

        }

        result.close();

        return list;
    }

    /**
     * Uses the same OR clause as selectByState inside "SELECT  count(*)  FROM table WHERE ...",
     * and returns 0 if the cursor has no first row.
     */
    public int countByState(TransferState... states) {

        SQLiteDatabase database = getWritableDatabase();

        int counter = 0;
        String whereClause = "transfer_state" + " = ? ";
        String whereParams[] = new String[states.length];
        whereParams[0] = String.valueOf(states[0].getValue());
        if (states.length > 1) {
            for (int index = 1; index < states.length; index++) {

                TransferState state = states[index];
                whereClause += " OR " + "transfer_state" + " = ? ";

                whereParams[index] = String.valueOf(state.getValue());

            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append(DBConstants.SELECT).append(DBConstants.COUNT_STAR).append(DBConstants.FROM).append(getTableName());
        builder.append(DBConstants.WHERE).append(whereClause);
        String query = builder.toString();
        Cursor result = database.rawQuery(query, whereParams);

        if (result.moveToFirst()) {

            counter = result.getInt(0);

        }

        result.close();

        return counter;
    }

}
