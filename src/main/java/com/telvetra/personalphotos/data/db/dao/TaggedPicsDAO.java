/*
 * Stores which tags apply to which pictures, with one row per tag id and picture hash that also
 * holds a score and a confidence value. save bulk-inserts rows in one transaction. The read
 * methods count a tag's pictures, pick a cover picture, list a picture's tag names or tag ids, and
 * find a tag's newest picture date by joining through the pics and media tables. Several queries
 * put the tag id into the SQL with String.format or concatenation and bind only the hash as a
 * parameter, and CountCoverWrapper carries the count and cover chosen by getCountCover back to
 * callers.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telvetra.personalphotos.common.model.Tuple;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaggedPicsDAO extends SqliteDAO {

    /**
     * WHERE fragment for a bound hash; hashTagSelection appends it after the tag condition.
     */
    final String selectTagged =
            DataModel.TaggedPics.COLUMN_HASH + " = ? ";
    /**
     * String.format fills %s with the tag id, and rows come back highest score first, which is the
     * order both cover pickers depend on.
     */
    private final String GET_HASH_SCORE_BY_TID = "SELECT  *  FROM " +
            DataModel.TaggedPics.TABLE_NAME + " WHERE " +
            DataModel.TaggedPics.TABLE_NAME + "." +
            DataModel.TaggedPics.COLUMN_TAG_ID + " =%s" + " ORDER BY " +
            DataModel.TaggedPics.TABLE_NAME + "." +
            DataModel.TaggedPics.COLUMN_SCORE + " DESC ";
    private final String DELETE_BY_HASH = "DELETE FROM " +
            DataModel.TaggedPics.TABLE_NAME + " WHERE " +
            DataModel.TaggedPics.TABLE_NAME + "." +
            DataModel.TaggedPics.COLUMN_HASH + " = ? ";
    private final String COUNT_PICS_FOR_TID = "SELECT COUNT(*) FROM " +
            DataModel.TaggedPics.TABLE_NAME + " WHERE " +
            DataModel.TaggedPics.TABLE_NAME + "." +
            DataModel.TaggedPics.COLUMN_TAG_ID + " =%s";
    /**
     * Bind positions for the insert in save; they match the table's column order of tag id, score,
     * hash and confidence, as set by createTable and extended by doUpgrade.
     */
    private final static int I_HASH = 3;
    private final static int I_TAG_ID = 1;
    private final static int I_SCORE = 2;
    private final static int I_CONFIDENCE = 4;
    String selectTidForHash = "SELECT " +
            DataModel.TaggedPics.TABLE_NAME + "." +
            DataModel.TaggedPics.COLUMN_TAG_ID + " FROM " + DataModel.TaggedPics.TABLE_NAME + " WHERE " +
            DataModel.TaggedPics.TABLE_NAME + "." +
            DataModel.TaggedPics.COLUMN_HASH + " = ? ";

    /**
     * %s takes the tag id, and the hash goes in as the single bind argument.
     */
    private String hashTagSelection = DataModel.TaggedPics.COLUMN_TAG_ID + " =%s AND " +
            selectTagged;


    protected TaggedPicsDAO(DataManager manager) {
        super(manager);
    }

    /**
     * hashTagSelection has one %s, which String.format fills with the tag, so the hash reaches the
     * query only through the bind array.
     */
    private boolean contains(int tag, String hash){
        long numberOfEntries = DatabaseUtils.queryNumEntries(getReadableDatabase(), getTableName(),
                String.format(hashTagSelection, tag, hash),new String[]{hash});
        return !(numberOfEntries==0);
    }

    /**
     * Counts every row for the tag whatever its confidence, unlike getCountCover, which counts
     * only confidence 1.
     */
    public int countPicsForTagId(int tid){
        return (int)DatabaseUtils.queryNumEntries(getReadableDatabase(), getTableName(),
                DataModel.TaggedPics.COLUMN_TAG_ID + " =" + tid, null);
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        StringBuilder createSearchesTableCommand = new StringBuilder();
        // UNIQUE(tag id, hash) allows one row per tag and picture, which is what lets save use
        // INSERT OR IGNORE to skip repeats.
        createSearchesTableCommand.append("CREATE TABLE IF NOT EXISTS ")
                .append(DataModel.TaggedPics.TABLE_NAME)
                .append(" (")
                .append(DataModel.TaggedPics.COLUMN_TAG_ID)
                .append(" INTEGER")
                .append(",")
                .append(DataModel.TaggedPics.COLUMN_SCORE)
                .append(" REAL")
                .append(",")
                .append(DataModel.TaggedPics.COLUMN_HASH)
                .append(" TEXT")
                .append(",")
                .append(DataModel.TaggedPics.COLUMN_CONFIDENCE)
                .append(" INTEGER")
                .append(",")
                .append("UNIQUE(")
                .append(DataModel.TaggedPics.COLUMN_TAG_ID)
                .append(",")
                .append(DataModel.TaggedPics.COLUMN_HASH)
                .append(")")
                .append(");");

        db.execSQL(createSearchesTableCommand.toString());
    }

    /**
     * Deletes every tag row for the picture and returns how many rows were removed.
     */
    public int deletePicture(String hash){
        return getWritableDatabase().delete(getTableName(),DataModel.TaggedPics.COLUMN_HASH+"=?",new String[]{hash});
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //add confidence column
        if (oldVersion < 10) {
            StringBuilder command = new StringBuilder();
            command.append("ALTER TABLE ").append(DataModel.TaggedPics.TABLE_NAME).
                    append(" ADD COLUMN ").append(DataModel.TaggedPics.COLUMN_CONFIDENCE).append(" INTEGER");
            db.execSQL(command.toString());
        }
    }

    /**
     * Only rows with a score of at least 1.0 count. Names pass through a HashSet, so two tag ids
     * that share a name give one entry, and the returned order need not follow the query order.
     */
    public List<String> getAllTagsForPic(String hash) {
        Set<String> allPossibleTags = new HashSet<String>();
        String query = "SELECT " +
                DataModel.Tags.TABLE_NAME + "." + DataModel.Tags.COLUMN_TAG_NAME +
                " FROM " + DataModel.TaggedPics.TABLE_NAME +
                " INNER JOIN " + DataModel.Tags.TABLE_NAME +
                " ON " +
                DataModel.Tags.TABLE_NAME + "." + DataModel.Tags.COLUMN_TAG_ID +
                " =" +
                DataModel.TaggedPics.TABLE_NAME + "." + DataModel.TaggedPics.COLUMN_TAG_ID +
                " WHERE " +
                DataModel.TaggedPics.TABLE_NAME + "." + DataModel.TaggedPics.COLUMN_SCORE +
                " >= " + 1.0 +
                " AND " +
                DataModel.TaggedPics.COLUMN_HASH + " =" +
                " ? ";
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{hash});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String combinedTag = cursor.getString(0);
                allPossibleTags.add(combinedTag);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return new ArrayList<String>(allPossibleTags);
    }

    /**
     * Unlike getAllTagsForPic, no score filter applies. The first row seen for each tag name is
     * kept in query order as the name with [category id, confidence], and later rows with the same
     * name are dropped.
     */
    public List<Tuple<String, Integer[]>> getAllTagsForPicWithCatId(String hash) {
        Set<String> allTags = new HashSet<String>();
        List<Tuple<String, Integer[]>> allTagCats = new ArrayList<>();
        String query = "SELECT " +
                DataModel.Tags.TABLE_NAME + "." + DataModel.Tags.COLUMN_TAG_NAME + "," +
                DataModel.Tags.TABLE_NAME + "." + DataModel.Tags.COLUMN_CAT_ID + "," +
                DataModel.TaggedPics.TABLE_NAME + "." + DataModel.TaggedPics.COLUMN_CONFIDENCE +
                " FROM " + DataModel.TaggedPics.TABLE_NAME +
                " INNER JOIN " + DataModel.Tags.TABLE_NAME +
                " ON " +
                DataModel.Tags.TABLE_NAME + "." + DataModel.Tags.COLUMN_TAG_ID +
                " =" +
                DataModel.TaggedPics.TABLE_NAME + "." + DataModel.TaggedPics.COLUMN_TAG_ID +
                " WHERE " +
                DataModel.TaggedPics.COLUMN_HASH + " =" +
                " ? ";
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{hash});
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                boolean added = allTags.add(cursor.getString(0));
                String combinedTag = cursor.getString(0);
                Integer catId = cursor.getInt(1);
                Integer conf = cursor.getInt(2);
                if (added) {
                    allTagCats.add(new Tuple<>(combinedTag, new Integer[]{catId, conf}));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return allTagCats;
    }


    /**
     * Counts the tag's rows with confidence 1 and returns, as cover, the hash of the last row
     * read; with the score-descending order that is the lowest-scored picture. With no rows the
     * count is 0 and the cover is null. Example: A (score 0.9, confidence 1) and B (score 0.5,
     * confidence 0) give count 1 and cover B.
     */
    public CountCoverWrapper getCountCover(int tag) {
        String query = String.format(GET_HASH_SCORE_BY_TID, tag);
        SQLiteDatabase db = getWritableDatabase();
        int counter = 0;
        String cover = null;
        Cursor cursor = db.rawQuery(query, null);
        int iFlickrID = cursor.getColumnIndex(DataModel.TaggedPics.COLUMN_HASH);
        int iTagScore = cursor.getColumnIndex(DataModel.TaggedPics.COLUMN_SCORE);
        int iConf = cursor.getColumnIndex(DataModel.TaggedPics.COLUMN_CONFIDENCE);
        cursor.moveToFirst();
        CountCoverWrapper countCoverWrapper = new CountCoverWrapper();
        while (!cursor.isAfterLast()) {
            cover = cursor.getString(iFlickrID);
            cursor.getDouble(iTagScore);
            int conf = cursor.getInt(iConf);
            if (conf == 1) {
                counter++;
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (countCoverWrapper.cover == null) {
            countCoverWrapper.cover = cover;
        }
        countCoverWrapper.count = counter;
        return countCoverWrapper;
    }

    //here we also check if the current hash (possible cover) is already in
    // use as a previous cover picture
    public CountCoverWrapper getCountCover(Set<String> excludedHashes, int tag) {
        String query = String.format(GET_HASH_SCORE_BY_TID, tag);
        SQLiteDatabase db = getWritableDatabase();
        int counter = 0;
        String cover = null;
        Cursor cursor = db.rawQuery(query, null);
        int iFlickrID = cursor.getColumnIndex(DataModel.TaggedPics.COLUMN_HASH);
        int iTagScore = cursor.getColumnIndex(DataModel.TaggedPics.COLUMN_SCORE);
        int iConf = cursor.getColumnIndex(DataModel.TaggedPics.COLUMN_CONFIDENCE);
        cursor.moveToFirst();
        CountCoverWrapper countCoverWrapper = new CountCoverWrapper();
        while (!cursor.isAfterLast()) {
            cover = cursor.getString(iFlickrID);
            cursor.getDouble(iTagScore);
            int conf = cursor.getInt(iConf);

            // The first hash in score order that is not excluded becomes the cover, and later rows
            // cannot replace it; with rows A 0.9, B 0.7 and C 0.2 and A excluded, the cover is B.
            if (countCoverWrapper.cover == null &&
                    !excludedHashes.contains(cover)) {
                countCoverWrapper.cover = cover;
            }

            // The count ignores the excluded set and depends only on confidence.
            if (conf == 1) {
                counter++;
            }
            cursor.moveToNext();
        }
        cursor.close();
        // If every hash was excluded, the last row's hash (C in the example) is used anyway, so
        // the cover is null only when the tag has no rows.
        if (countCoverWrapper.cover == null) {
            countCoverWrapper.cover = cover;
        }
        countCoverWrapper.count = counter;
        return countCoverWrapper;
    }

    /**
     * Returns 0 when the query yields no row.
     */
    public int getLowFAImageCountForTagID(int tag, String sources, String file_types) {
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(getLowFaImageCountForTagIdQuery(tag, sources, file_types), null);

        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * sources and file_types go into IN (...) as raw SQL text, so callers must pass
     * comma-separated lists already formatted as SQL and never null, because isEmpty is called on
     * both. A row matches if its media source or its file type is listed, and when both are empty
     * no media filter is added. Example: sources "1,2" with an empty file_types appends AND
     * (<media table>.<source column> IN (1,2)) after the confidence = 1 condition.
     */
    public String getLowFaImageCountForTagIdQuery(int tag, String sources, String file_types) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append(" count(*) ")
                .append(" FROM ")
                .append(DataModel.TaggedPics.TABLE_NAME)
                .append(" INNER JOIN ")
                .append(DataModel.Pics.TABLE_NAME)
                .append(" ON ")
                .append(DataModel.Pics.TABLE_NAME + "." + DataModel.Pics.COLUMN_PIC_HASH)
                .append(" =")
                .append(DataModel.TaggedPics.TABLE_NAME + "." + DataModel.TaggedPics.COLUMN_HASH)
                .append(" INNER JOIN ")
                .append(DataModel.Media.TABLE_NAME)
                .append(" ON ")
                .append(DataModel.Media.TABLE_NAME + "." + DataModel.Media.COLUMN_ID)
                .append(" =")
                .append(DataModel.Pics.TABLE_NAME + "." + DataModel.Pics.COLUMN_MEDIA_ID)
                .append(" WHERE ")
                .append(DataModel.TaggedPics.COLUMN_TAG_ID).append(" =").append(tag)
                .append(" AND ")
                .append(DataModel.TaggedPics.TABLE_NAME + "." + DataModel.TaggedPics.COLUMN_CONFIDENCE)
                .append(" =")
                .append(1);

        StringBuilder subQuery = new StringBuilder();
        if (!sources.isEmpty()) {
            subQuery
                    .append(DataModel.Media.TABLE_NAME + "." + DataModel.Media.COLUMN_SOURCE)
                    .append(" IN ")
                    .append("(").append(sources)
                    .append(")");
        }

        if (!file_types.isEmpty()) {
            // The two lists are joined with OR, so a picture needs to match only one of them.
            if (subQuery.length() > 0) {
                subQuery.append(" OR ");
            }
            subQuery
                    .append(DataModel.Media.TABLE_NAME + "." + DataModel.Media.COLUMN_FILE_TYPE)
                    .append(" IN ")
                    .append("(").append(file_types)
                    .append(")");
        }
        // The outer parentheses keep the OR from splitting the tag and confidence conditions
        // apart.
        if (subQuery.length() > 0) {
            query.append(" AND ").
                    append("(").append(subQuery.toString()).append(")");
        }

        return query.toString();
    }

    /**
     * Returns the media creation time of the newest confidence-1 picture for the tag, or -1 when
     * there is none.
     */
    public long getNewestTaggedPicForTag(int tagId) {
        String query = "SELECT " +
                DataModel.Media.TABLE_NAME + "." + DataModel.Media.COLUMN_CREATED_AT +
                " FROM " + DataModel.TaggedPics.TABLE_NAME +
                " INNER JOIN " + DataModel.Pics.TABLE_NAME +
                " ON " +
                DataModel.Pics.TABLE_NAME + "." + DataModel.Pics.COLUMN_PIC_HASH + " =" +
                DataModel.TaggedPics.TABLE_NAME + "." + DataModel.TaggedPics.COLUMN_HASH +
                " INNER JOIN " + DataModel.Media.TABLE_NAME +
                " ON " +
                DataModel.Pics.TABLE_NAME + "." + DataModel.Pics.COLUMN_MEDIA_ID + " =" +
                DataModel.Media.TABLE_NAME + "." + DataModel.Media.COLUMN_ID +
                " WHERE " +
                DataModel.TaggedPics.TABLE_NAME + "." + DataModel.TaggedPics.COLUMN_TAG_ID +
                " =" + tagId +
                " AND " +
                DataModel.TaggedPics.TABLE_NAME + "." + DataModel.TaggedPics.COLUMN_CONFIDENCE +
                " =1" +
                " ORDER BY " +
                DataModel.Media.TABLE_NAME + "." + DataModel.Media.COLUMN_CREATED_AT +
                " DESC " +
                " LIMIT 1";
        long date = -1;
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                date = cursor.getLong(0);
            }
            cursor.close();
        }
        return date;
    }

    @Override
    public String getTableName() {
        return DataModel.TaggedPics.TABLE_NAME;
    }

    /**
     * Returns every tag id stored for the hash in query order, regardless of score or confidence,
     * and logs each one.
     */
    public List<Integer> getTagIDsForHash(String hash) {
        List<Integer> tagIds = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(selectTidForHash, new String[]{hash});

        cursor.moveToFirst();
        int iTagID = cursor.getColumnIndex(DataModel.TaggedPics.COLUMN_TAG_ID);

        while (!cursor.isAfterLast()) {
            int tid = cursor.getInt(iTagID);
            tagIds.add(tid);
            Log.d("Flow", "Adding tag id:" + tid);
            cursor.moveToNext();
        }

        cursor.close();
        return tagIds;

    }

    /**
     * Walks the same score-ordered rows as the excluding getCountCover and picks a cover the same
     * way, including the fallback to the last hash; here the count is the total row count rather
     * than the number of confidence-1 rows.
     */
    public void logCountCoverPossibilities(Set<String> excludedHashes, int tag) {
        String query = String.format(GET_HASH_SCORE_BY_TID, tag);
        SQLiteDatabase db = getWritableDatabase();
        String cover = null;
        Cursor cursor = db.rawQuery(query, null);
        int iFlickrID = cursor.getColumnIndex(DataModel.TaggedPics.COLUMN_HASH);
        int iTagScore = cursor.getColumnIndex(DataModel.TaggedPics.COLUMN_SCORE);
        CountCoverWrapper countCoverWrapper = new CountCoverWrapper();
        cursor.moveToFirst();
        countCoverWrapper.count = cursor.getCount();
        while (!cursor.isAfterLast()) {
            cover = cursor.getString(iFlickrID);
            cursor.getDouble(iTagScore);
            if (!excludedHashes.contains(cover)) {
                if (countCoverWrapper.cover == null) {
                    countCoverWrapper.cover = cover;
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        if (countCoverWrapper.cover == null) {
            countCoverWrapper.cover = cover;
        }
    }

    /**
     * Inserts all rows in one transaction, so a failure partway through rolls back every row;
     * endTransaction in the finally block commits only if setTransactionSuccessful was reached. A
     * row whose tag id and hash already exist is skipped by INSERT OR IGNORE and keeps its old
     * score and confidence. An empty list commits an empty transaction.
     */
    public void save(List<InsertableTaggedPic> taggedPics) {
        SQLiteDatabase db = getWritableDatabase();

        SQLiteStatement insert =
                db.compileStatement("INSERT OR IGNORE INTO " +
                        DataModel.TaggedPics.TABLE_NAME + " VALUES (?,?,?,?)");
        db.beginTransactionNonExclusive();
        try {
            for (InsertableTaggedPic taggedPic : taggedPics) {
                insert.bindLong(I_TAG_ID, taggedPic.tagId);
                insert.bindString(I_HASH, taggedPic.hash);
                insert.bindDouble(I_SCORE, taggedPic.score);
                insert.bindLong(I_CONFIDENCE, taggedPic.confidence);

                insert.executeInsert();
                // The compiled statement is reused for every row, and its bindings are cleared
                // after each insert.
                insert.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Value holder for one row to save; save reads its package-private fields directly.
     */
    public static class InsertableTaggedPic {
        int tagId;
        String hash;
        double score;
        long confidence;

        public InsertableTaggedPic(int tagId, String hash, double score, long confidence) {
            this.tagId = tagId;
            this.hash = hash;
            this.score = score;
            this.confidence = confidence;

        }
    }

    /**
     * Non-static, so each instance belongs to a TaggedPicsDAO; cover and count are private, but
     * the enclosing DAO methods write them directly and callers read them through the getters.
     */
    public class CountCoverWrapper {
        private String cover;
        private int count;

        public int getCount() {
            return count;
        }

        public String getCover() {
            return cover;
        }
    }
}
