/*
 * Stores match records that link a tag name and id to a picture hash, with a match type, the
 * matched tag name and a score. save writes a batch of InsertableMatchSource holders in one
 * transaction. Two readers summarise the rows: one counts pictures by match type for a tag name,
 * and the other groups one picture's rows by tag name. Both readers treat scores of 1.0 and above
 * separately from lower scores.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.data.db.model.TagMatchSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatchSourcesDAO extends SqliteDAO {
    /**
     * Each constant is a 1-based column position in the table's declared order, the same positions
     * that save binds to.
     */
    private static final int I_TAG_NAME = 1;
    private static final int I_MATCH_TAG_NAME = 5;
    private static final int I_TAG_SCORE = 6;
    private static final int I_MATCH_TYPE = 4;
    private static final int I_PIC_HASH = 3;
    private static final int I_TAG_ID = 2;

    protected MatchSourcesDAO(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    protected void createTable(SQLiteDatabase sqLiteDatabase) {
        StringBuilder query = new StringBuilder();

        // The table has no key or unique constraint. The readers count distinct hashes or group
        // the rows themselves.
        query.append("CREATE TABLE IF NOT EXISTS ")
                .append("MatchSources")
                .append(" (")
                .append("tag_name")
                .append(" TEXT")
                .append(",")
                .append("tag_id")
                .append(" INTEGER")
                .append(",")
                .append("pic_hash")
                .append(" TEXT")
                .append(",")
                .append("match_type")
                .append(" TEXT")
                .append(",")
                .append("match_tag_name")
                .append(" TEXT")
                .append(",")
                .append("match_tag_score")
                .append(" REAL")
                .append(" )");

        sqLiteDatabase.execSQL(query.toString());
    }

    @Override
    protected void deleteTable(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    protected void doUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrades that start below version 21 create the table, and later starting versions leave
        // it unchanged.
        if (oldVersion < 21) {
            createTable(sqLiteDatabase);
            return;
        }
    }

    @Override
    public String getTableName() {
        return "MatchSources";
    }


    /**
     * Maps each match type to the number of distinct pictures that matched the tag name with a
     * score of at least 1.0. For example, rows (t1, A), (t1, A), (t1, B), (t2, A) give {t1=2,
     * t2=1}. A tag with no such rows gives an empty map.
     */
    public HashMap<String, Integer> getMatchTypesForTagName(String tagName) {
        StringBuilder rawQuery = new StringBuilder();
        rawQuery.append("SELECT ")
                .append("match_type")
                .append(",")
                .append(" COUNT(DISTINCT(")
                .append("pic_hash")
                .append("))")
                .append(" FROM ")
                .append("MatchSources")
                .append(" WHERE ")
                .append("tag_name")
                .append(" =").append(" ? ")
                .append(" AND ")
                .append("match_tag_score").append(" >= ").append(1.0)
                .append(" GROUP BY ")
                .append("match_type");

        HashMap<String, Integer> res = new HashMap<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(rawQuery.toString(), new String[]{tagName});

        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                res.put(c.getString(0), c.getInt(1));
                c.moveToNext();
            }
            c.close();
        }

        return res;
    }

    /**
     * Inserts the whole batch in one non-exclusive transaction, reusing a single compiled
     * statement. An empty list commits an empty transaction.
     */
    public void save(List<InsertableMatchSource> matchSources) {

        SQLiteDatabase db = getWritableDatabase();

        // VALUES fills all six columns by position. Each bind index below must therefore match the
        // column order from createTable, whatever order the bind calls are written in.
        SQLiteStatement stat = db.compileStatement("INSERT OR IGNORE INTO " + "MatchSources" + " VALUES (?,?,?,?,?,?)");

        db.beginTransactionNonExclusive();
        try {
        for (InsertableMatchSource matchSource : matchSources) {
            // bindString throws on a null string. setTransactionSuccessful is then skipped, so
            // endTransaction rolls back every row of the batch.
            stat.bindString(1, matchSource.tagName);
            stat.bindLong(2, matchSource.tagId);
            stat.bindString(4, matchSource.matchType);
            stat.bindString(5, matchSource.matchTagName);
            stat.bindString(3, matchSource.picHash);
            stat.bindDouble(6, matchSource.matchTagScore);

            stat.executeInsert();
            stat.clearBindings();
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Groups this picture's match rows by tag name, and each list keeps its rows in cursor order.
     * isFace selects scores of at least 1.0, and otherwise scores below 1.0 are selected. For
     * example, rows with tag names n1, n1, n2 give {n1=[two rows], n2=[one row]}.
     */
    public HashMap<String, List<TagMatchSource>> getMatchSourcesByImageHash(String imgHash, boolean isFace) {
        HashMap<String, List<TagMatchSource>> res = new HashMap<>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append(" * ")
                .append(" FROM ")
                .append("MatchSources")
                .append(" WHERE ")
                .append("pic_hash")
                .append(" =")
                .append(" ? ")
                .append(" AND ")
                .append("match_tag_score")
                .append(isFace ? " >= " : "<")
                .append(1.0);

        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery(query.toString(), new String[]{imgHash});

        if (c != null) {

            // The query selects every column with *, so each index is looked up by column name.
            int nameIndex = c.getColumnIndex("tag_name");
            int nameTypeIndex = c.getColumnIndex("match_type");
            int nameTagIndex = c.getColumnIndex("match_tag_name");
            int scoreIndex = c.getColumnIndex("match_tag_score");
            int tagIdIndex = c.getColumnIndex("tag_id");

            c.moveToFirst();
            while (!c.isAfterLast()) {
                TagMatchSource tagMatchSource = new TagMatchSource(c.getString(nameIndex));
                tagMatchSource.setMatchScore(c.getDouble(scoreIndex));
                tagMatchSource.setMatchTagName(c.getString(nameTagIndex));
                tagMatchSource.setMatchType(c.getString(nameTypeIndex));
                tagMatchSource.setTagId(c.getInt(tagIdIndex));

                List<TagMatchSource> tmsList = res.get(tagMatchSource.getName());
                if (tmsList == null)
                    tmsList = new ArrayList<>();

                tmsList.add(tagMatchSource);
                res.put(tagMatchSource.getName(), tmsList);

                c.moveToNext();
            }
            c.close();
        }

        return res;
    }

    /**
     * Holds one row for save to insert. save reads its public fields directly.
     */
    public static class InsertableMatchSource {
        public String tagName;
        public int tagId;
        public String picHash;
        public String matchType;
        public String matchTagName;
        public double matchTagScore;

        public InsertableMatchSource(String tagName, int tagId, String picHash, String matchType, String matchTagName, double matchTagScore) {
            this.tagName = tagName;
            this.picHash = picHash;
            this.matchType = matchType;
            this.matchTagName = matchTagName;
            this.matchTagScore = matchTagScore;
            this.tagId = tagId;
        }
    }

}
