package com.telvetra.personalphotos.data.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.data.db.contracts.PictureTransferableContract;
import com.telvetra.personalphotos.data.db.model.PictureTransferable;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "picture_transferable" table: the upload state of each picture, keyed by its
 * local _id and pointing at its media row.
 */
public class PictureTransferableDAO extends BaseTransferableSqliteDAO<PictureTransferable> {

    /**
     * Only subclasses and classes in this package can create the DAO.
     */
    protected PictureTransferableDAO(DataManager dataManager) {
        super(PictureTransferable.class, dataManager);
    }

    @Override
    protected void doUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Databases older than version 24 have no transfer table; it must exist before PicDAO
        // moves the old picture states into it, and this upgrade runs first.
        if (oldVersion < 24) {
            // A database already at version 24 or later keeps its table and rows untouched.
            createTable(sqLiteDatabase);
        }
    }

    @Override
    protected List<String> getCreateTableStatements() {
        List<String> statements = new ArrayList<>();

        // The local _id is assigned by SQLite and never reused, because of AUTOINCREMENT.
        statements.add("_id" + " INTEGER PRIMARY KEY AUTOINCREMENT");
        statements.add(PictureTransferableContract.COLUMN_MEDIA_ID + " INTEGER");

        return statements;
    }

    @Override
    public String getTableName() {
        return PictureTransferableContract.TABLE_NAME;
    }

    /**
     * Returns 0 when the count query yields no row.
     */
    public int countAll() {
        SQLiteDatabase db = getWritableDatabase();
        String countQuery = "SELECT  count(*)  FROM " + getTableName();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    @Override
    public PictureTransferable getById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(getTableName(), null, "_id" + " = ? ", new String[]{String.valueOf(id)}, null, null, null);
        PictureTransferable ret = null;
        if (c.moveToFirst()) {
            ret = new PictureTransferable.Builder(c).build();
        }
        c.close();
        return ret;
    }

    @Override
    public int removeById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(getTableName(), "_id" + " = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the transfers of all given media; returns the number of rows removed.
     */
    public int removeByMediaId(List<Long> mediaIds) {
        // An empty list returns 0 without touching the database.
        if (mediaIds.isEmpty()) {
            return 0;
        }
        // Each id gets one placeholder and is bound as a string, so three ids give "IN (?,?,?)".
        StringBuilder where = new StringBuilder(PictureTransferableContract.COLUMN_MEDIA_ID).append(DBConstants.IN).append("(");
        String[] args = new String[mediaIds.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(mediaIds.get(i));
        }
        where.append(")");
        return getWritableDatabase().delete(getTableName(), where.toString(), args);
    }

    public long bulkInsert(List<PictureTransferable> transferables) {
        return bulkInsert(getWritableDatabase(), transferables);
    }

    /**
     * Inserts every transfer inside one transaction on the given handle, so it also works while
     * that handle is being upgraded, and returns how many inserts reported a nonzero row id.
     */
    public long bulkInsert(SQLiteDatabase db, List<PictureTransferable> transferables) {
        long retValue = 0;
        // All inserts commit together. An exception other than a constraint failure skips
        // setTransactionSuccessful, so endTransaction rolls back every row.
        db.beginTransaction();

        StringBuilder sb = new StringBuilder();

        // The columns follow the order in which PictureTransferable.SqliteBinder binds them;
        // the contract's field list has another order and only gives the placeholder count.
        sb.append("INSERT INTO ")
                .append(getTableName())
                .append(" (")
                .append("id")
                .append(",")
                .append("retry_count")
                .append(",")
                .append("transfer_state")
                .append(",")
                .append(PictureTransferableContract.COLUMN_MEDIA_ID)
                .append(")")
                .append(" VALUES ").append("(");

        // The placeholder count comes from the contract's field list. It has to equal the four
        // columns named above, or compileStatement fails.
        String[] allFields = PictureTransferableContract.getAllFields();
        for (int i = 0; i < allFields.length; i++) {
            sb.append("?,");
        }
        // This drops the trailing comma, so four fields give "(?,?,?,?)".
        sb.deleteCharAt(sb.length() - 1).append(")");
        SQLiteStatement statement = db.compileStatement(sb.toString());

        PictureTransferable.SqliteBinder binder = new PictureTransferable.SqliteBinder();

        try {
            for (PictureTransferable transferable : transferables) {
                // Clearing the bindings stops a value bound for the previous transfer from
                // carrying over to one the binder leaves unbound.
                statement.clearBindings();
                binder.bind(transferable, statement);
                try {
                    // A row that breaks a constraint is skipped and not counted, and the remaining
                    // rows are still inserted.
                    retValue += (statement.executeInsert() == 0 ? 0 : 1);
                } catch (SQLiteConstraintException e) {
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The statement is closed only after the transaction has ended, whether it committed
            // or rolled back.
            statement.close();
        }
        return retValue;
    }
}
