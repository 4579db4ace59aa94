/*
 * Records a picture prepared for face processing: its media id, processing state, size, file path
 * and row id. Instances come only from the Builder, either empty or filled from a cursor row.
 * SqliteBinder writes them to ContentValues or to a prepared statement under the same column
 * names. The state is stored as its integer code and read back through FacePictureState.fromValue,
 * so an unknown stored code returns as UNDEFINED. equals and hashCode cover every field, including
 * id.
 */
package com.telvetra.personalphotos.data.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.data.db.enums.FacePictureState;

public class FacePicture {

    private int id;
    private int mediaId;
    private FacePictureState pictureState;
    private int width;
    private int height;
    private String filePath;

    private FacePicture() { /* initialized by builder */ }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FacePicture facePicture = (FacePicture) o;

        if (id != facePicture.id) {
            return false;
        }
        if (mediaId != facePicture.mediaId) {
            return false;
        }
        if (width != facePicture.width) {
            return false;
        }
        if (height != facePicture.height) {
            return false;
        }
        if (pictureState != facePicture.pictureState) {
            return false;
        }
        // Null-safe path check: two null paths match, but a null and a non-null path do not.
        return (filePath != null ? filePath.equals(facePicture.filePath) : facePicture.filePath == null);

    }

    public String getFilePath() {
        return filePath;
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

    public FacePictureState getPictureState() {
        return pictureState;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // Mixes the same six fields that equals compares, using the 31 multiplier, so equal
        // pictures hash alike. A null state or path adds 0.
        int result = id;
        result = 31 * result + mediaId;
        result = 31 * result + (pictureState != null ? pictureState.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        return result;
    }

    public static class Builder {

        /**
         * Each builder holds one instance, and build returns it without copying. Setter calls made
         * after build still change the returned picture.
         */
        private final FacePicture facePicture;

        public Builder() {
            facePicture = new FacePicture();
        }

        /**
         * id is set only here, from _id, so pictures from the empty builder keep id 0.
         */
        public Builder(Cursor cursor) {
            this();
            facePicture.id = cursor.getInt(cursor.getColumnIndex("_id"));
            facePicture.mediaId = cursor.getInt(cursor.getColumnIndex("media_id"));
            // Stored codes outside 0 to 4 come back as UNDEFINED; a stored 7, for example, becomes
            // UNDEFINED.
            facePicture.pictureState = FacePictureState.fromValue(cursor.getInt(cursor.getColumnIndex("state")));
            facePicture.width = cursor.getInt(cursor.getColumnIndex("width"));
            facePicture.height = cursor.getInt(cursor.getColumnIndex("height"));
            facePicture.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        }

        public FacePicture build() {
            return facePicture;
        }

        public Builder setFilePath(String filePath) {
            facePicture.filePath = filePath;
            return this;
        }

        public Builder setHeight(int height) {
            facePicture.height = height;
            return this;
        }

        public Builder setMediaId(int mediaId) {
            facePicture.mediaId = mediaId;
            return this;
        }

        public Builder setPictureState(FacePictureState pictureState) {
            facePicture.pictureState = pictureState;
            return this;
        }

        public Builder setWidth(int width) {
            facePicture.width = width;
            return this;
        }
    }

    public static class SqliteBinder {

        /**
         * Writes every field except id. pictureState must be non-null, or getValue throws.
         */
        public void bind(FacePicture facePicture, ContentValues values) {
            values.put("media_id", facePicture.mediaId);
            values.put("state", facePicture.pictureState.getValue());
            values.put("width", facePicture.width);
            values.put("height", facePicture.height);
            values.put("file_path", facePicture.filePath);
        }

        public void bind(FacePicture facePicture, SQLiteStatement sqLiteStatement) {
            // Placeholders start at 1 in the order media id, state, width, height, file path, and
            // the statement's column list must match this order. Numbers are bound as decimal
            // strings, e.g. state PROCESSED as "2".
            int i = 1;
            bindValue(sqLiteStatement, i++, String.valueOf(facePicture.mediaId));
            bindValue(sqLiteStatement, i++, String.valueOf(facePicture.pictureState.getValue()));
            bindValue(sqLiteStatement, i++, String.valueOf(facePicture.width));
            bindValue(sqLiteStatement, i++, String.valueOf(facePicture.height));
            bindValue(sqLiteStatement, i++, facePicture.filePath);
        }

        /**
         * Binds SQL NULL for a null value, since bindString does not accept null.
         */
        protected void bindValue(SQLiteStatement sqLiteStatement, int index, String value) {
            if (value == null) {
                sqLiteStatement.bindNull(index);
            } else {
                sqLiteStatement.bindString(index, value);
            }
        }
    }
}
