/*
 * Describes a picture transfer row: a row id and the media id it refers to. It plugs into the
 * generic Transferable framework with its own Builder and its own SqliteBinder. The Builder reads
 * _id and media_id from a cursor after the parent builder's constructor runs. The SqliteBinder
 * appends media_id after the values the parent binder binds. Equality and hashing use the row id
 * alone.
 */
package com.telvetra.personalphotos.data.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * @see Transferable
 */
public class PictureTransferable extends Transferable<PictureTransferable> {

    private int id;
    /**
     * -1 means no media has been set, and Builder.validate throws while it is still -1.
     */
    private int mediaId = -1;

    public PictureTransferable() {
    }

    public PictureTransferable(int id, int mediaId) {
        this.id = id;
        this.mediaId = mediaId;
    }

    public static class Builder extends Transferable.TransferableBuilder<PictureTransferable, Builder> {

        public Builder(Cursor cursor) {
            super(PictureTransferable.class, cursor);
            // After the parent constructor runs, this.transferable is filled from the _id and
            // media_id columns of the current row.
            this.transferable.id = cursor.getInt(cursor.getColumnIndex("_id"));
            this.transferable.mediaId = cursor.getInt(cursor.getColumnIndex("media_id"));
        }

        public Builder() {
            super(PictureTransferable.class);
        }

        public Builder setMediaId(int mediaId) {
            transferable.mediaId = mediaId;
            return this;
        }

        @Override
        protected void validate() {
            // Only mediaId is checked here; the row id may stay at 0.
            if (transferable.mediaId == -1) {
                throw new RuntimeException("mediaId should be not null");
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PictureTransferable that = (PictureTransferable) o;

        return id == that.id;

    }

    @Override
    public Transferable.TransferableSqliteBinder<PictureTransferable> getBinder() {
        return new SqliteBinder();
    }

    @Override
    public Builder getBuilder() {
        return new Builder();
    }

    @Override
    public Builder getBuilder(Cursor cursor) {
        return new Builder(cursor);
    }

    public int getId() {
        return id;
    }

    public int getMediaId() {
        return mediaId;
    }

    @Override
    public int hashCode() {
        // The row id itself is the hash, which matches equals.
        return id;
    }

    public static class SqliteBinder extends Transferable.TransferableSqliteBinder<PictureTransferable> {

        @Override
        public int bind(PictureTransferable item, SQLiteStatement stmt) {
            // The parent's bind returns the next free placeholder index, so media_id goes directly
            // after the parent's values. The returned value is again the next free index.
            int i = super.bind(item, stmt);
            bindValue(stmt, i++, String.valueOf(item.mediaId));
            return i;
        }

        @Override
        public void bind(PictureTransferable item, ContentValues values) {
            super.bind(item, values);
            values.put("media_id", item.getMediaId());
        }
    }

}
