/*
 * Holds one person row and moves it between SQLite and Java objects. Person.Builder either starts
 * empty and is filled by its setters, or copies the person_id, person_name, contact_id and
 * cover_photo columns from the Cursor's current row. In both cases build() checks the id and name
 * before returning the object. SqliteBinder goes the other way, writing fields into ContentValues
 * or into numbered statement placeholders in a fixed order that the SQL text must match. The
 * cursor constructor does not read the photo list; it is attached through setPersonPhotoList or
 * Builder.setPhotoList. Equality and hashing depend on personId alone.
 */
package com.telvetra.personalphotos.data.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

public class Person {

    private static final String FIELD_NAME_PERSON_ID = "person_id";
    private static final String FIELD_NAME_PERSON_NAME = "person_name";
    private static final String FIELD_NAME_CONTACT_ID = "contact_id";
    private static final String FIELD_NAME_COVER_PHOTO = "cover_photo";
    private static final String FIELD_NAME_VIEW_TYPE = "view_type";

    /**
     * -1 marks an id that was never set, and Builder.validate rejects a person that still holds
     * it.
     */
    private long personId = -1;

    private String personName;

    private List<PersonPhoto> personPhotoList;

    private long contactId;

    private String coverPhoto;

    private int viewType;

    /**
     * Private, so outside code gets instances only through the nested Builder, which is allowed to
     * call it.
     */
    private Person() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Person person = (Person) o;

        // Two persons with the same id are equal even when their names, photos or cover photos
        // differ.
        return personId == person.personId;

    }

    public long getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public List<PersonPhoto> getPersonPhotoList() {
        // A null list comes back as an empty list, and callers always get a read-only view, so add
        // or remove through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(
                personPhotoList == null ? Collections.<PersonPhoto>emptyList() : personPhotoList
        );
    }

    public long getContactId() {
        return contactId;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does; for example, id 5 gives 5.
        // This keeps hashCode consistent with equals, which also uses only personId.
        return (int) (personId ^ (personId >>> 32));
    }

    public void setPersonPhotoList(List<PersonPhoto> personPhotoList) {
        this.personPhotoList = personPhotoList;
    }

    @Override
    public String toString() {
        return "Person{" +
                "personId=" + personId +
                ", personName='" + personName + '\'' +
                ", personPhotoList=" + personPhotoList +
                ", contactId=" + contactId +
                ", coverPhoto='" + coverPhoto + '\'' +
                ", viewType=" + viewType +
                '}';
    }

    public static class Builder {

        private final Person person;

        /**
         * Wraps an existing person, so the setters change that same instance in place rather than
         * a copy.
         */
        public Builder(Person person) {
            this.person = person;
        }

        public Builder() {
            this.person = new Person();
        }

        /**
         * The cursor must already be on a row, and the query must select these column names,
         * because getColumnIndex returns -1 for a column it cannot find.
         */
        public Builder(Cursor cursor) {
            this();
            person.personId = cursor.getInt(cursor.getColumnIndex(FIELD_NAME_PERSON_ID));
            person.personName = cursor.getString(cursor.getColumnIndex(FIELD_NAME_PERSON_NAME));
            person.contactId = cursor.getInt(cursor.getColumnIndex(FIELD_NAME_CONTACT_ID));
            person.coverPhoto = cursor.getString(cursor.getColumnIndex(FIELD_NAME_COVER_PHOTO));
        }

        /**
         * Only the id and name are required; contactId, coverPhoto, viewType and the photo list
         * may stay at their defaults.
         */
        private void validate() {
            if (person.personId == -1) {
                throw new RuntimeException("personId should be not -1");
            }
            if (person.personName == null) {
                throw new RuntimeException("personName should be not null");
            }
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called after build()
         * still change the returned person.
         */
        public Person build() {
            validate();

            return person;
        }

        public Builder setCoverPhoto(String coverPhoto) {
            this.person.coverPhoto = coverPhoto;
            return this;
        }

        public Builder setPersonId(int personId) {
            this.person.personId = personId;
            return this;
        }

        public Builder setPersonName(String personName) {
            this.person.personName = personName;
            return this;
        }

        public Builder setPhotoList(List<PersonPhoto> photoList) {
            this.person.personPhotoList = photoList;
            return this;
        }

        public Builder setViewType(int viewType) {
            this.person.viewType = viewType;
            return this;
        }
    }

    public static class SqliteBinder {

        public void bind(Person person, ContentValues values) {
            values.put(FIELD_NAME_PERSON_ID, person.personId);
            values.put(FIELD_NAME_PERSON_NAME, person.personName);
            values.put(FIELD_NAME_COVER_PHOTO, person.coverPhoto);
            values.put(FIELD_NAME_VIEW_TYPE, person.viewType);
        }

        /**
         * Binds placeholders 1 to 4 as id, name, cover photo and view type, then returns 5, the
         * next free index. Numbers are bound as strings.
         */
        public int bindInsert(Person person, SQLiteStatement stmt) {
            int i = 1;

            bindValue(stmt, i++, String.valueOf(person.personId));
            bindValue(stmt, i++, person.personName);
            bindValue(stmt, i++, person.coverPhoto);
            bindValue(stmt, i++, String.valueOf(person.viewType));
            return i;
        }

        /**
         * Binds cover photo and view type first and the id third, which fits an UPDATE that sets
         * those two columns before a WHERE on the id. Returns 4.
         */
        public int bindUpdate(Person person, SQLiteStatement stmt) {
            int i = 1;
            bindValue(stmt, i++, person.coverPhoto);
            bindValue(stmt, i++, String.valueOf(person.viewType));
            bindValue(stmt, i++, String.valueOf(person.personId));
            return i;
        }

        /**
         * A null field is bound as SQL NULL, because bindString does not accept null.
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
