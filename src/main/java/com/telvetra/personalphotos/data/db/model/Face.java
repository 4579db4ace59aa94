/*
 * Models a detected face region in a media item: a face id string, the owning media id, a bounding
 * box and a URI. The Builder reads these from a row, and SqliteBinder writes them back under the
 * same column names. The base Transferable types handle the rest of the row. Numeric fields start
 * at -1, which validate treats as unset. Identity rests on the database id alone.
 */
package com.telvetra.personalphotos.data.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class Face extends Transferable<Face> {

    private int id;
    private String fid;
    /**
     * -1 marks unset; validate rejects a face whose media id, position or size is still -1.
     */
    private int mediaId = -1;
    private int x = -1;
    private int y = -1;
    private int width = -1;
    private int height = -1;
    private String uri;

    public Face() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Face face = (Face) o;

        // Only id is compared, and hashCode returns that same id. Faces built without a cursor all
        // keep id 0, so they are equal to each other.
        return (id == face.id);
    }

    @Override
    public TransferableSqliteBinder<Face> getBinder() {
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

    public String getFid() {
        return fid;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static class Builder extends TransferableBuilder<Face, Builder> {

        public Builder() {
            super(Face.class);
        }

        /**
         * The base constructor runs first with the same cursor. The cursor must already be on the
         * wanted row, and each named column must be present in the query.
         */
        public Builder(Cursor cursor) {
            super(Face.class, cursor);
            // id is set only here, from _id. No setter exists, so faces built with the empty
            // constructor keep id 0.
            transferable.id = cursor.getInt(cursor.getColumnIndex("_id"));
            transferable.fid = cursor.getString(cursor.getColumnIndex("face_id"));
            transferable.mediaId = cursor.getInt(cursor.getColumnIndex("media_id"));
            transferable.x = cursor.getInt(cursor.getColumnIndex("face_x"));
            transferable.y = cursor.getInt(cursor.getColumnIndex("face_y"));
            transferable.width = cursor.getInt(cursor.getColumnIndex("face_width"));
            transferable.height = cursor.getInt(cursor.getColumnIndex("face_height"));
            transferable.uri = cursor.getString(cursor.getColumnIndex("uri"));
        }

        public Builder setFid(String fid) {
            transferable.fid = fid;
            return this;
        }

        public Builder setHeight(int height) {
            transferable.height = height;
            return this;
        }

        public Builder setMediaId(int mediaId) {
            transferable.mediaId = mediaId;
            return this;
        }

        public Builder setUri(String uri) {
            transferable.uri = uri;
            return this;
        }

        public Builder setWidth(int width) {
            transferable.width = width;
            return this;
        }

        public Builder setX(int x) {
            transferable.x = x;
            return this;
        }

        public Builder setY(int y) {
            transferable.y = y;
            return this;
        }

        @Override
        protected void validate() {
            // Each check rejects only null or the -1 sentinel; values such as 0 or -2 pass.
            if (transferable.fid == null) throw new RuntimeException("fid should be not null");
            if (transferable.mediaId == -1) throw new RuntimeException("mediaId should be not null");
            if (transferable.x == -1) throw new RuntimeException("x should be >=0");
            if (transferable.y == -1) throw new RuntimeException("y should be >=0");
            if (transferable.width == -1) throw new RuntimeException("width should be >0");
            if (transferable.height == -1) throw new RuntimeException("height should be >0");
            if (transferable.uri == null) throw new RuntimeException("uri should be not null");
        }
    }

    public static class SqliteBinder extends TransferableSqliteBinder<Face> {

        @Override
        public int bind(Face face, SQLiteStatement sqLiteStatement) {
            // The index that super.bind returns is the first placeholder for these fields. They
            // are bound in the order fid, media id, x, y, width, height, uri, which the prepared
            // statement's column list must match.
            int i = super.bind(face, sqLiteStatement);

            bindValue(sqLiteStatement, i++, face.fid);
            // Numbers are bound as decimal strings, e.g. media id 42 as "42".
            bindValue(sqLiteStatement, i++, String.valueOf(face.mediaId));
            bindValue(sqLiteStatement, i++, String.valueOf(face.x));
            bindValue(sqLiteStatement, i++, String.valueOf(face.y));
            bindValue(sqLiteStatement, i++, String.valueOf(face.width));
            bindValue(sqLiteStatement, i++, String.valueOf(face.height));
            bindValue(sqLiteStatement, i++, face.uri);
            return i;
        }

        @Override
        public void bind(Face face, ContentValues values) {
            // The column names match those the cursor Builder reads, so a row written here reads
            // back into the same field values.
            super.bind(face, values);
            values.put("face_id", face.fid);
            values.put("media_id", face.mediaId);
            values.put("face_x", face.x);
            values.put("face_y", face.y);
            values.put("face_width", face.width);
            values.put("face_height", face.height);
            values.put("uri", face.uri);
        }
    }
}
