/*
 * Maintains the person_photo table, which links a person_id to a photo_id and a face id with a
 * confidence value, and reads it back as PersonPhoto objects. Lookups by person group by photo_id
 * so each photo appears once per person. Writes insert single rows or batch them through one
 * compiled statement in a transaction, and removals match on the full link key, the photo_id or
 * everything. Two queries join Media, one to test a person against media sources and one to list
 * the sources and file types of linked photos.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.data.db.contracts.PersonPhotoContract;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.model.PersonPhoto;

import java.util.ArrayList;
import java.util.List;

public class PersonPhotoDAO extends SqliteDAO {

    protected PersonPhotoDAO(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    public String getTableName() {
        return "person_photo";
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // The unique key includes ref_face_id, so one photo can link to the same person several
        // times through different faces; an exact repeat of all three values is ignored by a plain
        // insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS person_photo(_id INTEGER PRIMARY KEY AUTOINCREMENT,photo_id TEXT,image_confidence INTEGER,ref_person_id INTEGER,ref_face_id TEXT, UNIQUE(photo_id,ref_person_id,ref_face_id) ON CONFLICT IGNORE)");
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases created before version 22 lack this table; IF NOT EXISTS makes a repeat call
        // harmless.
        if (oldVersion < 22) {
            createTable(db);
        }
    }

    public PersonPhoto getById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("person_photo",
                null,
                "_id = ? ",
                new String[]{String.valueOf(id)},
                null,
                null,
                null);


        PersonPhoto personPhoto = null;
        if (cursor.moveToFirst()) {
            personPhoto = new PersonPhoto.Builder(cursor).build();
        }
        cursor.close();
        return personPhoto;
    }

    public List<PersonPhoto> selectAll() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("person_photo",
                null,
                null,
                null,
                null,
                null,
                null);

        List<PersonPhoto> PersonPhotoList = new ArrayList<>();

        while (cursor.moveToNext()) {
            PersonPhoto personPhoto = new PersonPhoto.Builder(cursor).build();
            PersonPhotoList.add(personPhoto);
        }

        cursor.close();

        return PersonPhotoList;

    }

    public List<PersonPhoto> selectByPersonId(long personId) {
        SQLiteDatabase db = getWritableDatabase();
        // Grouping by photo_id returns one row per photo even when the person is linked to it
        // through several faces; SQLite chooses which face row stands for the group.
        Cursor cursor = db.query("person_photo",
                null,
                "ref_person_id = ? ",
                new String[]{String.valueOf(personId)},
                "photo_id",
                null,
                null);

        List<PersonPhoto> PersonPhotoList = new ArrayList<>();

        while (cursor.moveToNext()) {
            PersonPhoto personPhoto = new PersonPhoto.Builder(cursor).build();
            PersonPhotoList.add(personPhoto);
        }

        cursor.close();

        return PersonPhotoList;
    }

    public List<PersonPhoto> selectByPersonIdAndFilters(long personId, String commaSeparatedSources, String commaSeparatedFileTypes) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("person_photo",
                null,
                "ref_person_id = ? ",
                new String[]{String.valueOf(personId)},
                "photo_id",
                null,
                null);

        List<PersonPhoto> PersonPhotoList = new ArrayList<>();

        while (cursor.moveToNext()) {
            PersonPhoto personPhoto = new PersonPhoto.Builder(cursor).build();
            PersonPhotoList.add(personPhoto);
        }

        cursor.close();

        return PersonPhotoList;
    }

    /**
     * A plain insert follows the table's IGNORE rule, so an exact duplicate link is not stored
     * twice.
     */
    public long insert(PersonPhoto dto) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        new PersonPhoto.SqliteBinder().bind(dto, values);
        return db.insert(getTableName(), null, values);
    }

    public long bulkInsert(List<PersonPhoto> dtos) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        StringBuilder builder = new StringBuilder();
        StringBuilder columnBuilder = new StringBuilder();
        columnBuilder.append("(");
        // INSERT OR REPLACE overrides the IGNORE rule and replaces an existing link with the same
        // photo, person and face with a new row.
        builder.append("INSERT OR REPLACE").append(" INTO ").append("person_photo").append(" ");
        columnBuilder.append("photo_id").append(",").append("image_confidence").append(",").append("ref_person_id").append(",").append("ref_face_id");
        columnBuilder.append(")");
        builder.append(columnBuilder).append(" VALUES ").append("(");

        for (int i = 0; i < PersonPhotoContract.ALL_FIELDS.length; i++) {
            builder.append("?").append(",");
        }
        builder.deleteCharAt(builder.length() - 1).append(")");
        String insertQuery = builder.toString();
        SQLiteStatement sqLiteStatement = db.compileStatement(insertQuery);
        PersonPhoto.SqliteBinder binder = new PersonPhoto.SqliteBinder();
        long count = 0;
        try {
            for (PersonPhoto dto : dtos) {
                sqLiteStatement.clearBindings();
                binder.bind(dto, sqLiteStatement);
                try {
                    // A constraint failure on one link is caught and skipped, so the rest of the
                    // batch still commits.
                    count += sqLiteStatement.executeInsert() == 0 ? 0 : 1;
                } catch (SQLiteConstraintException e) {
                }
            }
            db.setTransactionSuccessful();

            return count;

        } finally {
            db.endTransaction();
            sqLiteStatement.close();
        }
    }

    public int remove(String photoId, long personId, String refFaceId) {
        SQLiteDatabase db = getWritableDatabase();

        // All three parts of the unique key must match, so only one specific face link is removed.
        return db.delete(getTableName(),
                "photo_id" + " = ? " + " AND " + "ref_person_id" + " = ? " + " AND " + "ref_face_id" + " = ? ",
                new String[]{photoId, String.valueOf(personId), refFaceId});
    }

    public int removeAll() {
        SQLiteDatabase db = getWritableDatabase();

        return db.delete("person_photo",
                null,
                null);
    }

    /**
     * photo_id is TEXT, so the numeric media id is compared as its decimal string; 15 matches
     * "15".
     */
    public int removeAllByMediaId(long mediaId) {
        return getWritableDatabase().delete(
                getTableName(),
                "photo_id = ? ",
                new String[]{String.valueOf(mediaId)});
    }

    public int removeAllByPictureHash(String hash) {
        return getWritableDatabase().delete(
                getTableName(),
                "photo_id = ? ",
                new String[]{hash});
    }

    /**
     * Moves every link from one person to another. A link whose new (photo, person, face) key
     * already exists is skipped under the table's IGNORE rule and keeps the old person id.
     */
    public int setNewPersonIdForPhotos(long oldPersonId, long newPersonId) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("ref_person_id", newPersonId);

        return db.update("person_photo",
                values,
                "ref_person_id = ? ",
                new String[]{String.valueOf(oldPersonId)});
    }

    public boolean suitsCriteria(long personId, String mediaSources) {
        boolean suitsCriteria = false;
        // personId and mediaSources are concatenated into the SQL, so mediaSources must be a ready
        // comma-separated list such as "0,2".
        String query = "SELECT " + " count(*) " + " FROM " + getTableName()
                + " INNER JOIN " + "Media" + " ON " + "Media" + "." + "media_id" + " =" + getTableName() + "." + "photo_id"
                + " WHERE " + getTableName() + "." + "ref_person_id" + " =" + personId
                + " AND " + "Media" + "." + "source" + " IN "
                + "(" + mediaSources + ")";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // count(*) always yields one row, so column 0 is readable after moveToFirst; any count
            // above 0 means the person has a photo from one of the sources.
            if (cursor.getInt(0) > 0)
                suitsCriteria = true;
            cursor.close();
        }
        return suitsCriteria;
    }

    Tuple<List<MediaSource>, List<FileType>> getAllMediaSourcesAndTypesForPhotos() {
        String distinctSql = "SELECT " + " DISTINCT " + "Media" + "." + "source"
                + " FROM " + "Media"
                + " INNER JOIN " + "person_photo" + " ON " + "Media" + "." + "media_id" + " =" + " CAST(" + "person_photo" + "." + "photo_id" + " as " + " INTEGER)";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(distinctSql, null);

        List<MediaSource> distinctMediaSources = new ArrayList<MediaSource>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // Stored source values are read as enum ordinals, so 2 maps to the third
                // MediaSource constant, and a value outside the enum's range throws
                // ArrayIndexOutOfBoundsException. UNKNOWN and SCREENSHOTS are left out of the
                // result.
                MediaSource source = MediaSource.values()[cursor.getInt(0)];
                if (source != MediaSource.UNKNOWN && source != MediaSource.SCREENSHOTS)
                    distinctMediaSources.add(source);
                cursor.moveToNext();
            }
        }

        cursor.close();

        // A second query reads the distinct media_type values of linked photos, mapped the same
        // way as FileType ordinals.
        distinctSql = "SELECT " + " DISTINCT " + "Media" + "." + "media_type"
                + " FROM " + "Media"
                + " INNER JOIN " + "person_photo" + " ON " + "Media" + "." + "media_id" + " =" + " CAST(" + "person_photo" + "." + "photo_id" + " as " + " INTEGER)";
        db = getReadableDatabase();
        cursor = db.rawQuery(distinctSql, null);

        List<FileType> distinctTypes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FileType source = FileType.values()[cursor.getInt(0)];
                // Only VIDEO and SCREENSHOT are kept; every other type found is dropped.
                if (source == FileType.VIDEO || source == FileType.SCREENSHOT)
                    distinctTypes.add(source);
                cursor.moveToNext();
            }
        }

        cursor.close();

        // The first element holds the sources and the second the file types.
        return new Tuple<>(distinctMediaSources, distinctTypes);
    }
}
