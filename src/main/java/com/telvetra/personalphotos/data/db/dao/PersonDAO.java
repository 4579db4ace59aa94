/*
 * Reads and writes rows of the Person table in SQLite and turns them into Person objects. Several
 * selects join the person_photo link table, and the view-type query also joins Media, to attach
 * each person's photos. The join-based selects share one pattern: each cursor row is one
 * person/photo pair, and rows are folded into a map keyed by person_id, rebuilding the Person each
 * time with its photo list extended by one. Bulk writes compile one statement and reuse it for
 * every item inside a single transaction. Some selects call back into the person-photo DAO from
 * DataManager to drop people who have no photos.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.telvetra.personalphotos.data.db.contracts.PersonContract;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.PersonPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonDAO extends SqliteDAO {

    protected PersonDAO(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    public String getTableName() {
        return "Person";
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // person_id is the key every update and delete here uses. The table-level
        // UNIQUE(person_id) ON CONFLICT IGNORE makes a plain insert of an existing person_id do
        // nothing, while statements with their own conflict clause, such as INSERT OR REPLACE or
        // INSERT OR FAIL below, override that rule.
        db.execSQL("CREATE TABLE IF NOT EXISTS Person(_id INTEGER PRIMARY KEY AUTOINCREMENT,person_id INTEGER,person_name TEXT,contact_id INTEGER,cover_photo TEXT,view_type INTEGER, UNIQUE(person_id) ON CONFLICT IGNORE)");
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases created before version 22 lack this table; IF NOT EXISTS in createTable makes
        // a repeat call harmless.
        if (oldVersion < 22) {
            createTable(db);
        }
    }

    /**
     * Exact, case-sensitive match on the name. When several rows share the name only the first row
     * the cursor yields is returned, and null when none match.
     */
    public Person getByName(String personName) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("Person",
                null,
                "person_name = ? ",
                new String[]{personName},
                null,
                null,
                null);


        Person person = null;
        if (cursor.moveToFirst()) {
            person = new Person.Builder(cursor).build();
        }
        cursor.close();
        return person;
    }

    /**
     * contact_id is an INTEGER column but is bound here as a string; SQLite's column affinity
     * converts a numeric string such as "42" before comparing. Returns the first match or null.
     */
    public Person getByContactId(String contactId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("Person",
                null,
                "contact_id = ? ",
                new String[]{contactId},
                null,
                null,
                null);


        Person person = null;
        if (cursor.moveToFirst()) {
            person = new Person.Builder(cursor).build();
        }
        cursor.close();
        return person;
    }

    /**
     * _id is the autoincrement row key, unlike person_id, which the other lookups and all updates
     * use.
     */
    public Person getById(long id) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("Person",
                null,
                "_id = ? ",
                new String[]{String.valueOf(id)},
                null,
                null,
                null);


        Person person = null;
        if (cursor.moveToFirst()) {
            person = new Person.Builder(cursor).build();
        }
        cursor.close();
        return person;
    }

    public Person getByPersonId(long personId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("Person",
                null,
                "person_id = ? ",
                new String[]{String.valueOf(personId)},
                null,
                null,
                null);


        Person person = null;
        if (cursor.moveToFirst()) {
            person = new Person.Builder(cursor).build();
        }
        cursor.close();
        return person;
    }

    public Person getByNameIgnoreCase(String personName) {
        SQLiteDatabase db = getWritableDatabase();
        // COLLATE NOCASE ignores case only for ASCII letters, so "anna" finds "Anna". The first
        // matching row is returned, or null.
        String query = "SELECT " + " * " + " FROM " + "Person" + " WHERE " + "person_name" + " = ? " + " COLLATE NOCASE";
        Cursor cursor = db.rawQuery(
                query,
                new String[]{personName});


        Person person = null;
        if (cursor.moveToFirst()) {
            person = new Person.Builder(cursor).build();
        }
        cursor.close();
        return person;
    }

    public List<Person> selectAll() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("Person",
                null,
                null,
                null,
                null,
                null,
                null);

        List<Person> personList = new ArrayList<>();

        while (cursor.moveToNext()) {
            Person person = new Person.Builder(cursor).build();
            personList.add(person);
        }

        cursor.close();

        return personList;
    }

    public List<Person> selectAllForMediaId(long mediaId) {

        SQLiteDatabase db = getReadableDatabase();

        // The subquery picks every person linked to photo mediaId, and the outer join then returns
        // all photos of those persons, not only mediaId. Example: person 7 linked to photos 10 and
        // 11 with mediaId 10 comes back with both photos.
        String query = "SELECT " + " * " + " FROM " + getTableName()
                + " INNER JOIN " + "person_photo" + " ON " + "Person" + "." + "person_id" + " =" + "person_photo" + "." + "ref_person_id"
                + " WHERE " + getTableName() + "." + "person_id" + " IN " + "(SELECT " + " DISTINCT " + "(" + "ref_person_id" + ")"
                + " FROM " + "person_photo"
                + " WHERE " + "person_photo" + "." + "photo_id" + " = ? )";

        Cursor cursor = db.rawQuery(
                query,
                new String[]{String.valueOf(mediaId)});

        // One row per person/photo pair; merge the photos into one Person per person_id
        Map<Long, Person> personsHashMap = new HashMap<>();
        while (cursor.moveToNext()) {
            long personId = (cursor.getInt(cursor.getColumnIndex("person_id")));
            Person person;
            if (personsHashMap.containsKey(personId)) {
                person = personsHashMap.get(personId);
            } else {
                // The first row for a person builds the Person from the joined columns; later rows
                // reuse the map entry.
                person = new Person.Builder(cursor).build();
            }
            PersonPhoto personPhoto = new PersonPhoto.Builder(cursor).build();
            List<PersonPhoto> dbPhotoList = person.getPersonPhotoList();
            // The photo list is copied before appending, so the Person already in the map is not
            // changed in place; a new Person built from the copy then replaces the map entry.
            List<PersonPhoto> personPhotoList = new ArrayList<>();
            personPhotoList.addAll(dbPhotoList);

            personPhotoList.add(personPhoto);

            Person newPerson = new Person.Builder(person).setPhotoList(personPhotoList).build();
            personsHashMap.put(personId, newPerson);


        }

        cursor.close();

        List<Person> personList = new ArrayList<>();
        // The result follows HashMap iteration order, not the query's row order.
        personList.addAll(personsHashMap.values());
        return personList;
    }

    public List<Person> selectListWithNames() {

        SQLiteDatabase db = getWritableDatabase();

        // The empty string bound to ? excludes blank names. The NOT NULL test is needed because !=
        // against NULL yields NULL rather than true.
        Cursor cursor = db.query("Person",
                null,
                "person_name" + " != ?  AND " + "person_name" + " is NOT NULL ",
                new String[]{""},
                null,
                null,
                null);

        List<Person> personList = new ArrayList<>();

        while (cursor.moveToNext()) {
            Person person = new Person.Builder(cursor).build();

            // One extra query per named person keeps only people with at least one linked photo,
            // so the cost grows with the number of named persons.
            if (DataManager.getPersonPhotoDAO(null).selectByPersonId(person.getPersonId()).size() > 0) {
                personList.add(person);
            }

        }

        cursor.close();

        return personList;
    }

    public List<Person> selectAllWithPhotos() {
        SQLiteDatabase db = getWritableDatabase();

        // The inner join drops persons with no person_photo rows. Each remaining person arrives
        // once per linked photo row and is merged below as in selectAllForMediaId.
        String query = "SELECT " + " * " + " FROM " + "Person"

                + " INNER JOIN " + "person_photo" + " ON " + "Person" + "." + "person_id" + " =" + "person_photo" + "." + "ref_person_id";


        Cursor cursor = db.rawQuery(
                query,
                new String[]{});

        Map<Long, Person> personsHashMap = new HashMap<>();
        while (cursor.moveToNext()) {
            long personId = (cursor.getInt(cursor.getColumnIndex("person_id")));
            Person person;
            if (personsHashMap.containsKey(personId)) {
                person = personsHashMap.get(personId);
            } else {
                person = new Person.Builder(cursor).build();
            }
            PersonPhoto personPhoto = new PersonPhoto.Builder(cursor).build();
            List<PersonPhoto> dbPhotoList = person.getPersonPhotoList();
            List<PersonPhoto> personPhotoList = new ArrayList<>();
            personPhotoList.addAll(dbPhotoList);

            personPhotoList.add(personPhoto);

            Person newPerson = new Person.Builder(person).setPhotoList(personPhotoList).build();
            personsHashMap.put(personId, newPerson);


        }

        cursor.close();

        List<Person> personList = new ArrayList<>();
        personList.addAll(personsHashMap.values());
        return personList;
    }

    /**
     * Both strings are pasted into the SQL as they are, so each must already be a comma-separated
     * list of SQL literals such as "0,2". An empty or null string drops that filter.
     */
    public List<Person> selectAllWithPhotosByViewType(int viewType, String commaSeparatedSources, String commaSeparatedFileTypes) {
        SQLiteDatabase db = getWritableDatabase();
        List<String> wheres = new ArrayList<>();
        wheres.add("Person" + "." + "view_type" + " =" + viewType);
        String whereMediaSourceAndTypes = "";
        if (!TextUtils.isEmpty(commaSeparatedSources)) {
            whereMediaSourceAndTypes += "Media.source IN (" + commaSeparatedSources + ")";
        }
        if (!TextUtils.isEmpty(commaSeparatedFileTypes)) {
            if (!TextUtils.isEmpty(commaSeparatedSources)) {
                // The source and file-type filters are OR-ed, so a photo passes if either list
                // matches; the combined group is then AND-ed with the view type.
                whereMediaSourceAndTypes += " OR ";
            }
            whereMediaSourceAndTypes += "Media.file_type IN (" + commaSeparatedFileTypes + ")";
        }
        if (!whereMediaSourceAndTypes.isEmpty()){
            wheres.add(whereMediaSourceAndTypes);
        }

        // Only Person and person_photo columns are selected, so the row carries no Media columns.
        // photo_id is stored as TEXT and is cast to INTEGER for the join with Media.media_id.
        String query = "SELECT " + "Person.person_id,Person.person_name,Person.cover_photo,Person.contact_id,Person.view_type,person_photo.ref_person_id,person_photo.photo_id,person_photo.ref_face_id,person_photo.image_confidence"
                + " FROM (" + "(" + "Person"
                + " INNER JOIN " + "person_photo" + " ON " + "Person" + "." + "person_id" + " =" + "person_photo" + "." + "ref_person_id" + ")"

                + " INNER JOIN " + "Media" + " ON " + "Media" + "." + "media_id" + " =" + " CAST(" + "person_photo" + "." + "photo_id" + " as " + " INTEGER)" + ")";

        // wheres always holds the view-type clause, so this branch always runs. Example: viewType
        // 1, sources "0,2" and no file types give WHERE ((Person.view_type =1) AND (Media.source
        // IN (0,2))).
        if (!wheres.isEmpty()) {
            query += " WHERE (";
            for (int i = 0; i < wheres.size(); i++) {
                String where = wheres.get(i);
                query += "(" + where + ")";
                if (i + 1 < wheres.size()) {
                    query += " AND ";
                }
            }
            query += ")";
        }


        // Grouping by person and photo collapses rows where one photo links to the same person
        // through several faces, so each photo is added once per person.
        query += " GROUP BY Person.person_id,person_photo.photo_id";
        Cursor cursor = db.rawQuery(
                query,
                new String[]{});

        cursor.getCount();
        Map<Long, Person> personsHashMap = new HashMap<>();
        while (cursor.moveToNext()) {
            long personId = (cursor.getInt(cursor.getColumnIndex("person_id")));
            Person person;
            if (personsHashMap.containsKey(personId)) {
                person = personsHashMap.get(personId);
            } else {
                person = new Person.Builder(cursor).build();
            }
            PersonPhoto personPhoto = new PersonPhoto.Builder(cursor).build();
            List<PersonPhoto> dbPhotoList = person.getPersonPhotoList();
            List<PersonPhoto> personPhotoList = new ArrayList<>();
            personPhotoList.addAll(dbPhotoList);

            personPhotoList.add(personPhoto);

            Person newPerson = new Person.Builder(person).setPhotoList(personPhotoList).build();
            personsHashMap.put(personId, newPerson);


        }

        cursor.close();

        List<Person> personList = new ArrayList<>();
        personList.addAll(personsHashMap.values());
        return personList;
    }

    /**
     * The table's ON CONFLICT IGNORE rule applies, so a Person whose person_id already exists is
     * not inserted.
     */
    public long insert(Person dto) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        new Person.SqliteBinder().bind(dto, values);
        return db.insert(getTableName(), null, values);
    }

    public long bulkInsert(List<Person> dtos) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        StringBuilder builder = new StringBuilder();
        StringBuilder columnBuilder = new StringBuilder();
        columnBuilder.append("(");
        // INSERT OR REPLACE overrides the table's IGNORE rule. A row with an existing person_id is
        // deleted and inserted again with a new _id, taking all bound columns from dto.
        builder.append("INSERT OR REPLACE").append(" INTO ").append("Person").append(" ");
        columnBuilder.append("person_id").append(",").append("person_name").append(",").append("contact_id").append(",").append("cover_photo").append(",").append("view_type");
        columnBuilder.append(")");
        builder.append(columnBuilder).append(" VALUES ").append("(");

        for (int i = 0; i < PersonContract.ALL_FIELDS.length; i++) {
            builder.append("?").append(",");
        }
        // Drops the trailing comma after the last placeholder before closing the list.
        builder.deleteCharAt(builder.length() - 1).append(")");
        String insertQuery = builder.toString();
        SQLiteStatement sqLiteStatement = db.compileStatement(insertQuery);
        Person.SqliteBinder binder = new Person.SqliteBinder();
        long count = 0;
        try {
            for (Person dto : dtos) {
                // Bindings are cleared for each item, so no value from the previous Person stays
                // in a slot the binder leaves unset.
                sqLiteStatement.clearBindings();
                binder.bindInsert(dto, sqLiteStatement);
                try {
                    // Each executeInsert result other than 0 counts as one row. Constraint
                    // failures are caught and skipped, so one failing row does not end the batch.
                    count += sqLiteStatement.executeInsert() == 0 ? 0 : 1;
                } catch (SQLiteConstraintException e) {
                }
            }
            // Marking success commits every row when endTransaction runs. If an exception escapes
            // the loop, endTransaction in the finally block rolls back the whole batch.
            db.setTransactionSuccessful();

            return count;

        } finally {
            db.endTransaction();
            sqLiteStatement.close();
        }
    }

    public long bulkInsertOrUpdate(List<Person> dtos) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        StringBuilder builder = new StringBuilder();
        StringBuilder columnBuilder = new StringBuilder();
        columnBuilder.append("(");
        // INSERT OR FAIL overrides the table's IGNORE rule, so a duplicate person_id raises
        // SQLiteConstraintException, and the loop turns that into an update of that person.
        builder.append("INSERT OR FAIL").append(" INTO ").append("Person").append(" ");
        columnBuilder.append("person_id").append(",").append("person_name").append(",").append("cover_photo").append(",").append("view_type");
        columnBuilder.append(")");
        builder.append(columnBuilder).append(" VALUES ").append("(");

        for (int i = 0; i < PersonContract.ALL_FIELDS.length; i++) {
            builder.append("?").append(",");
        }
        builder.deleteCharAt(builder.length() - 1).append(")");
        String insertQuery = builder.toString();
        SQLiteStatement sqLiteStatement = db.compileStatement(insertQuery);
        // On conflict only cover_photo and view_type are refreshed; the existing row keeps its
        // person_name and contact_id.
        String updateQuery = "UPDATE " + "Person" + " SET " + "cover_photo" + " =" + " ? " + "," + "view_type" + " =" + " ? " + " WHERE " + "person_id" + " =" + " ? ";
        SQLiteStatement updateStatement = db.compileStatement(updateQuery);
        Person.SqliteBinder sqliteBinder = new Person.SqliteBinder();
        long count = 0;
        try {
            for (Person dto : dtos) {
                sqLiteStatement.clearBindings();
                sqliteBinder.bindInsert(dto, sqLiteStatement);
                try {
                    // count covers only new inserts; rows handled by the update branch add
                    // nothing.
                    count += sqLiteStatement.executeInsert() == 0 ? 0 : 1;
                } catch (SQLiteConstraintException e) {
                    // The update statement is not cleared between conflicts, so each call relies
                    // on bindUpdate setting all three placeholders.
                    sqliteBinder.bindUpdate(dto, updateStatement);
                    updateStatement.executeUpdateDelete();
                }
            }
            db.setTransactionSuccessful();

            return count;

        } finally {
            db.endTransaction();
            sqLiteStatement.close();
            updateStatement.close();
        }
    }

    /**
     * One placeholder per id keeps the values out of the SQL text. An empty call returns 0 before
     * the database is opened, so no empty IN () is built. Example: ids 4 and 9 give person_id IN (
     * ? , ? ) with args "4" and "9".
     */
    public int remove(long... personIds) {
        if (personIds.length == 0) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        String[] whereArgs = new String[personIds.length];
        String whereClause = "person_id" + " IN (";
        for (int i = 0; i < personIds.length; i++) {
            whereClause += " ? ";
            if (i < personIds.length - 1) {
                whereClause += ",";
            }
            whereArgs[i] = String.valueOf(personIds[i]);
        }
        whereClause += ")";

        // Only Person rows are deleted; links in person_photo are not touched here.
        return db.delete(getTableName(),
                whereClause,
                whereArgs);

    }

    public int remove(long personId) {
        SQLiteDatabase db = getWritableDatabase();

        return db.delete(getTableName(),
                "person_id" + " = ? ",
                new String[]{String.valueOf(personId)});
    }

    /**
     * Deletes every person row; person_photo links remain until they are removed through
     * PersonPhotoDAO.
     */
    public int removeAll() {
        SQLiteDatabase db = getWritableDatabase();

        return db.delete(getTableName(),
                null,
                null);
    }

    /**
     * This method and the two updates below each return the number of rows changed, which is 0
     * when no person has that person_id.
     */
    public int updatePersonName(long personId, String newPersonName) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("person_name", newPersonName);

        return db.update(getTableName(),
                values,
                "person_id" + " = ? ",
                new String[]{String.valueOf(personId)});
    }

    public int updatePersonContactId(long personId, int contactId) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);

        return db.update(getTableName(),
                values,
                "person_id" + " = ? ",
                new String[]{String.valueOf(personId)});
    }

    public int updateCoverPhoto(long personId, String coverPhoto) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("cover_photo", coverPhoto);

        return db.update(getTableName(),
                values,
                "person_id" + " = ? ",
                new String[]{String.valueOf(personId)});
    }

    /**
     * The two patterns match names that start with match or that have a later word starting with
     * it, so "an" finds "Anna" and "Mary Ann". SQLite's LIKE ignores ASCII case by default, and a
     * % or _ inside match acts as a wildcard.
     */
    public List<Person> selectAutoComplete(String match) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT " + " * " + " FROM " + getTableName() + " WHERE (" + "person_name" + " LIKE ? OR " + "person_name" + " LIKE ?)";
        Cursor cursor = db.rawQuery(
                query,
                new String[]{match + '%', "% " + match + '%'});
        List<Person> persons = new ArrayList<>();
        while (cursor.moveToNext()) {
            Person person = new Person.Builder(cursor).build();
            // Photos are loaded for each person and set on the Person, and persons with no linked
            // photo are left out.
            List<PersonPhoto> personPhotos = DataManager.getPersonPhotoDAO(null).selectByPersonId(person.getPersonId());
            person.setPersonPhotoList(personPhotos);
            if (person.getPersonPhotoList().size() > 0) {
                persons.add(person);
            }
        }
        cursor.close();
        return persons;
    }
}
