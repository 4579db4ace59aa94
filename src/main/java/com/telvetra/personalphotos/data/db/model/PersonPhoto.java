/*
 * Models one photo linked to a person: the photo id, a confidence value, the id of the person it
 * refers to and an optional face id. Builder fills an instance either through setters or from the
 * current Cursor row, and build() rejects an empty photo id or a confidence or person id of -1.
 * The protected Builder constructor takes the instance to fill, which lets a subclass's builder
 * read the same columns into its own type. SqliteBinder writes the four fields in the order
 * photo_id, image_confidence, ref_person_id, ref_face_id, either into ContentValues or into
 * numbered placeholders. Identity rests on photoId alone.
 */
package com.telvetra.personalphotos.data.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

public class PersonPhoto {

    private static final String FIELD_NAME_PHOTO_ID = "photo_id";
    private static final String FIELD_NAME_IMAGE_CONFIDENCE = "image_confidence";
    private static final String FIELD_NAME_REF_PERSON_ID = "ref_person_id";
    private static final String FIELD_NAME_REF_FACE_ID = "ref_face_id";

    /**
     * Starts as an empty string, which validate treats as unset; TextUtils.isEmpty rejects null as
     * well.
     */
    private String photoId = "";

    private long imageConfidence;

    private long personId;

    private String faceId;

    private DisplayableMedia media;

    /**
     * Package-private so that subclasses in this package, such as PersonPhotoExtended, can call
     * it.
     */
    PersonPhoto() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PersonPhoto that = (PersonPhoto) o;

        // Compares photoId only, so the same photo under two different persons or faces is equal.
        return photoId.equals(that.photoId);

    }

    public String getFaceId() {
        return faceId;
    }

    public long getImageConfidence() {
        return imageConfidence;
    }

    public long getPersonId() {
        return personId;
    }

    public String getPhotoId() {
        return photoId;
    }

    @Override
    public int hashCode() {
        return photoId.hashCode();
    }

    @Override
    public String toString() {
        return "PersonPhoto{" +
                "personId=" + personId +
                ", photoId='" + photoId + '\'' +
                ", faceId='" + faceId + '\'' +
                ", imageConfidence=" + imageConfidence +
                '}';
    }

    public static class Builder {

        private final PersonPhoto personPhoto;

        public Builder() {
            personPhoto = new PersonPhoto();
        }

        /**
         * Passes a fresh PersonPhoto to the protected constructor, so the column reading lives in
         * one place.
         */
        public Builder(Cursor cursor) {
            this(new PersonPhoto(), cursor);
        }

        /**
         * Reads the row into the given photo, so a subclass's builder builds its own type.
         */
        protected Builder(PersonPhoto personPhoto, Cursor cursor) {
            this.personPhoto = personPhoto;
            personPhoto.photoId = cursor.getString(cursor.getColumnIndex(FIELD_NAME_PHOTO_ID));
            personPhoto.imageConfidence = cursor.getInt(cursor.getColumnIndex(FIELD_NAME_IMAGE_CONFIDENCE));
            personPhoto.personId = cursor.getInt(cursor.getColumnIndex(FIELD_NAME_REF_PERSON_ID));
            personPhoto.faceId = cursor.getString(cursor.getColumnIndex(FIELD_NAME_REF_FACE_ID));
        }

        /**
         * An empty or null photo id fails first. Confidence and person id fail only on exactly -1,
         * so any other value, including 0, passes.
         */
        private void validate() {
            if (TextUtils.isEmpty(personPhoto.photoId)) {
                throw new RuntimeException("photoId should be not be empty");
            }

            if (personPhoto.imageConfidence == -1) {
                throw new RuntimeException("imageConfidence should be not -1");
            }

            if (personPhoto.personId == -1) {
                throw new RuntimeException("personId should be not -1");
            }
        }

        public PersonPhoto build() {
            validate();

            return personPhoto;
        }

        public Builder setFaceId(String faceId) {
            this.personPhoto.faceId = faceId;
            return this;
        }

        public Builder setImageConfidence(long imageConfidence) {
            this.personPhoto.imageConfidence = imageConfidence;
            return this;
        }

        public Builder setPersonId(long personId) {
            this.personPhoto.personId = personId;
            return this;
        }

        public Builder setPhotoId(String photoId) {
            this.personPhoto.photoId = photoId;
            return this;
        }
    }

    public static class SqliteBinder {

        /**
         * Binds placeholders 1 to 4 and returns 5 as the next free index. Only faceId can be bound
         * as SQL NULL, because the other three go through String.valueOf and never reach bindValue
         * as null.
         */
        public int bind(PersonPhoto personPhoto, SQLiteStatement stmt) {
            int i = 1;

            bindValue(stmt, i++, String.valueOf(personPhoto.photoId));
            bindValue(stmt, i++, String.valueOf(personPhoto.imageConfidence));
            bindValue(stmt, i++, String.valueOf(personPhoto.personId));
            bindValue(stmt, i++, personPhoto.faceId);
            return i;
        }

        /**
         * Uses the same column names that Builder(Cursor) reads, so a row written from these
         * values can be read back by that builder.
         */
        public void bind(PersonPhoto personPhoto, ContentValues values) {
            values.put(FIELD_NAME_PHOTO_ID, personPhoto.photoId);
            values.put(FIELD_NAME_IMAGE_CONFIDENCE, personPhoto.imageConfidence);
            values.put(FIELD_NAME_REF_PERSON_ID, personPhoto.personId);
            values.put(FIELD_NAME_REF_FACE_ID, personPhoto.faceId);
        }

        /**
         * A null value is bound as SQL NULL, because bindString does not accept null.
         */
        protected final void bindValue(SQLiteStatement stmt, int i, String value) {
            if (value == null) {
                stmt.bindNull(i);
            } else {
                stmt.bindString(i, value);
            }
        }
    }
}
