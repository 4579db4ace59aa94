/*
 * Extends the person-photo model with a photo path. Its builder reads the standard photo columns
 * from a cursor into a PersonPhotoExtended instance, so build() can return the subclass type.
 */
package com.telvetra.personalphotos.data.db.model;

import android.database.Cursor;

public class PersonPhotoExtended extends PersonPhoto {

    private String photoPath;

    /**
     * Private, so only the nested Builder creates instances.
     */
    private PersonPhotoExtended() {
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public static class Builder extends PersonPhoto.Builder {

        public Builder(Cursor cursor) {
            super(new PersonPhotoExtended(), cursor);
            cursor.getString(cursor.getColumnIndex("media_id"));
        }

        @Override
        public PersonPhotoExtended build() {
            // The parent builder fills the PersonPhotoExtended this builder handed it.
            PersonPhotoExtended personPhotoExtended = (PersonPhotoExtended) super.build();

            return personPhotoExtended;
        }
    }
}
