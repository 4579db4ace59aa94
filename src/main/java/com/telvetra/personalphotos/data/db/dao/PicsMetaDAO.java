package com.telvetra.personalphotos.data.db.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.common.collect.Lists;
import com.telvetra.personalphotos.data.db.contracts.PictureMetaContract;

import java.util.List;

/**
 * DAO for the metadata the service sends for a picture, one row per picture hash.
 */
public class PicsMetaDAO extends SqliteDAO {

    /**
     * Hashes per delete statement, below SQLite's limit of bound parameters.
     */
    private static final int DELETE_BATCH_SIZE = 500;

    protected PicsMetaDAO(DataManager manager) {
        super(manager);
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        StringBuilder command = new StringBuilder();
        command.append(DBConstants.CREATE_TABLE)
                .append(PictureMetaContract.TABLE_NAME)
                .append(" (")
                .append(PictureMetaContract.COLUMN_PIC_HASH).append(DBConstants.TEXT_TYPE).append(DBConstants.PRIMARY_KEY).append(DBConstants.COMMA)
                .append(PictureMetaContract.COLUMN_PIC_META).append(DBConstants.TEXT_TYPE)
                .append(")");
        db.execSQL(command.toString());
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Created only if missing; existing metadata is kept.
        createTable(db);
    }

    @Override
    public String getTableName() {
        return PictureMetaContract.TABLE_NAME;
    }

    /**
     * Removes the metadata of every given hash.
     */
    public void removeMetaDataByHash(List<String> hashes) {
        SQLiteDatabase db = getWritableDatabase();
        // Lists.partition yields consecutive slices: 1200 hashes become deletes of 500, 500 and
        // 200. An empty list runs no delete.
        for (List<String> batch : Lists.partition(hashes, DELETE_BATCH_SIZE)) {
            StringBuilder where = new StringBuilder(PictureMetaContract.COLUMN_PIC_HASH).append(DBConstants.IN).append("(");
            // One placeholder per hash in this batch, so the last, shorter batch still matches its
            // arguments.
            for (int i = 0; i < batch.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
            }
            where.append(")");
            // Each batch is its own statement with no shared transaction. A failure stops the loop
            // with the earlier batches already deleted.
            db.delete(PictureMetaContract.TABLE_NAME, where.toString(), batch.toArray(new String[batch.size()]));
        }
    }

    /**
     * Saves all rows in one transaction; a hash that has metadata gets the new one.
     */
    public void savePicMeta(List<InsertablePicMeta> picsMeta) {
        // An empty list compiles no statement and opens no transaction.
        if (picsMeta.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Compiled once and rebound for every row. REPLACE acts on the pic_hash primary key.
        SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO " + PictureMetaContract.TABLE_NAME +
                " (" + PictureMetaContract.COLUMN_PIC_HASH + "," + PictureMetaContract.COLUMN_PIC_META + ") VALUES (?,?)");
        // Opens an immediate transaction, so other connections can still read while rows are
        // written.
        db.beginTransactionNonExclusive();
        try {
            for (InsertablePicMeta picMeta : picsMeta) {
                insert.bindString(1, picMeta.hash);
                // bindString rejects null, so a missing meta is stored as NULL. A null hash throws
                // and rolls back the whole list.
                if (picMeta.meta == null) {
                    insert.bindNull(2);
                } else {
                    insert.bindString(2, picMeta.meta);
                }
                insert.executeInsert();
                // Clears the bindings so no value from the previous row can carry over.
                insert.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, for example after an exception, this rolls back
            // every row of the list.
            db.endTransaction();
            insert.close();
        }
    }

    /**
     * Plain holder for one row passed to savePicMeta; its fields are read directly by the DAO.
     */
    public static class InsertablePicMeta {
        /**
         * Package-private: only code in this package, such as the DAO, reads them.
         */
        String hash;
        String meta;

        public InsertablePicMeta(String hash, String meta) {
            this.hash = hash;
            this.meta = meta;
        }
    }
}
