/*
 * Stores and reads photo tags in the "Tags" SQLite table and builds search suggestions from them.
 * Public queries mostly take SQL from TagContract, put ids or view-type lists into it, and pass
 * the cursor to a private reader (readTag, readAllTags, readAllTagIds or readRandomTags) that
 * turns rows into Tag objects. Several readers also call PicDAO through DataManager to load
 * picture lists and full cover pictures, so reading one tag can run more queries. Batch writes use
 * compiled statements inside transactions. Single-tag updates keep the cover hash, total and
 * newest-picture date columns in step with the tag's pictures. doUpgrade migrates the table schema
 * step by step by version.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.common.utils.CommonUtils;
import com.telvetra.personalphotos.data.db.contracts.TagContract;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Suggestions;
import com.telvetra.personalphotos.data.db.model.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Overrides createTable, doUpgrade and getTableName from SqliteDAO; every query here gets its
 * database from the inherited getReadableDatabase or getWritableDatabase.
 */
public class TagsDAO extends SqliteDAO {

    /**
     * Protected, so only code in this package or a subclass can create an instance; the
     * DataManager goes straight to SqliteDAO.
     */
    protected TagsDAO(DataManager manager) {
        super(manager);
    }

    /**
     * Pairs a row position with a date string already formatted for display;
     * getTagWithSectionsById returns a list of these next to the tag, taken from
     * PicDAO.getPicturesTupleByTagIDAndConf.
     */
    public static class Section {

        private int rowPos;

        private String formattedDate;

        public Section(int rowPos, String formattedDate) {
            this.rowPos = rowPos;
            this.formattedDate = formattedDate;
        }


        public String getFormattedDate() {
            return formattedDate;
        }

        public int getRowPos() {
            return rowPos;
        }

    }

    /**
     * One Tags row in flat form, ready for createOrUpdateTag to bind. Enums are held as ordinals
     * and the cover as a hash string, so binding needs no lookups.
     */
    public static class InsertableTag {

        int tagId;

        int catId;

        String label;

        int count;

        String cover;

        String meta1;

        String meta2;

        int viewType;

        int suggestedTagType;

        int taxonomyDomainId;

        double albumScore;

        long newestPicCreationDate;

        /**
         * Bound only when createOrUpdateTag runs with useOrder true; the Tag-based constructor
         * leaves it at 0.
         */
        int order = 0;

        /**
         * Both constructors overwrite this default, so UNSPECIFIED only remains when copied from a
         * Tag that carries it.
         */
        Tag.CoverOrientation coverOrientation = Tag.CoverOrientation.UNSPECIFIED;


        /**
         * fitLandscape picks LANDSCAPE when true and PORTRAIT when false, so this constructor
         * never yields UNSPECIFIED.
         */
        public InsertableTag(int tagId, int catId, String label, int count, String coverHash, String meta1, String meta2, int viewType,
                             int suggestedTagType, int taxonomyDomainId, double albumScore, long newestPicCreationDate,
                             int order, boolean fitLandscape) {
            this.tagId = tagId;
            this.catId = catId;
            this.label = label;
            this.count = count;
            this.cover = coverHash;
            this.meta1 = meta1;
            this.meta2 = meta2;
            this.viewType = viewType;
            this.suggestedTagType = suggestedTagType;
            this.taxonomyDomainId = taxonomyDomainId;
            this.albumScore = albumScore;
            this.newestPicCreationDate = newestPicCreationDate;
            this.order = order;
            this.coverOrientation = fitLandscape ? Tag.CoverOrientation.LANDSCAPE : Tag.CoverOrientation.PORTRAIT;
        }

        /**
         * Copies a loaded Tag so it can be written back. It runs a TaggedPicsDAO query for the
         * newest picture date, so building one per tag costs one query each.
         */
        public InsertableTag(Tag tag) {
            this.tagId = tag.getTagId();
            this.catId = tag.getCategoryId();
            this.label = tag.getLabel();
            this.count = tag.getTotalItems();
            // A null cover becomes an empty string, because createOrUpdateTag binds the cover with
            // bindString, which rejects null.
            this.cover = tag.getCover() != null ? tag.getCover().getHash() : "";
            this.meta1 = tag.getMeta1();
            this.meta2 = tag.getMeta2();
            this.viewType = tag.getViewType().ordinal();
            this.suggestedTagType = tag.getSuggestedTagType().ordinal();
            this.taxonomyDomainId = tag.getTaxonomyDomainId();
            this.albumScore = tag.getAlbumScore();
            this.newestPicCreationDate = DataManager.getTaggedPicsDAO(null).getNewestTaggedPicForTag(tag.getTagId());
            this.coverOrientation = tag.getCoverOrientation();

        }


        public int getViewType() {
            return viewType;
        }
    }

    /**
     * Reads each row's first three columns by position (a string, then two ints), so the query
     * must select them in that order. An empty cursor adds nothing. The cursor is closed here, so
     * callers must not use it again.
     */
    private void addSuggestionsFromCursor(Cursor c, List<Suggestions> suggestions) {
        c.moveToFirst();
        while (!c.isAfterLast()) {
            suggestions.add(new Suggestions(c.getString(0), c.getInt(1), c.getInt(2)));
            c.moveToNext();
        }
        c.close();

    }

    /**
     * sqlEscapeString doubles inner single quotes and wraps the text in quotes; the substring
     * removes the outer pair. Example: O'Neil becomes 'O''Neil', then O''Neil.
     */
    private String escapeTagName(String tagName) {
        String escapedString = DatabaseUtils.sqlEscapeString(tagName);
        escapedString = escapedString.substring(1, escapedString.length() - 1);

        return escapedString;
    }

    /**
     * Reads only the cursor's first row. The picture list and the sections come from one PicDAO
     * call with conf 1, and the cover is a full Picture fetched by its hash. When the cursor is
     * empty, sectionsTuple stays null and the method returns null rather than a tuple holding a
     * null tag. The cursor is closed in both cases.
     */
    private Tuple<Tag, List<Section>> getTagWithMainPictureSections(Cursor tagCursor, TagContract.ORDER_BY order) {
        Tag tag = null;
        tagCursor.moveToFirst();

        PicDAO picDAO = DataManager.getPicDAO(null);

        Tuple<List<Picture>, List<Section>> sectionsTuple = null;

        if (tagCursor.getCount() > 0) {
            int tagID = tagCursor.getInt(tagCursor.getColumnIndex("tid"));


            tag = new Tag(tagID);

            sectionsTuple = picDAO.getPicturesTupleByTagIDAndConf(tagID, 1, order);
            tag.setPictureList(sectionsTuple.getFirst());

            tag.setCategoryId(tagCursor.getInt(tagCursor.getColumnIndex("cid")));

            tag.setCover(picDAO.getPictureByHash(tagCursor.getString(tagCursor.getColumnIndex("chash"))));
            tag.setLabel(tagCursor.getString(tagCursor.getColumnIndex("label")));
            tag.setTotalItems(tagCursor.getInt(tagCursor.getColumnIndex("total")));
            // view_type holds an enum ordinal, so the stored value must lie inside Tag.ViewType's
            // range.
            tag.setViewType(Tag.ViewType.values()[tagCursor.getInt(tagCursor.getColumnIndex("view_type"))]);
        }
        tagCursor.close();

        if (sectionsTuple != null) {
            return new Tuple<>(tag, sectionsTuple.getSecond());
        } else {
            return null;
        }
    }

    /**
     * Maps a view type to a comma-separated list of view_type values that widens step by step:
     * ALL_VIEWS gives "0", SEARCH_ONLY gives "0,1", BLACKLIST gives "0,1,2". Any other value
     * returns an empty string.
     */
    public static String getViewTypeQuery(Tag.ViewType viewType) {
        String viewTypeQuery = "";
        switch (viewType) {
            case ALL_VIEWS:
                viewTypeQuery = "0";
                break;
            case SEARCH_ONLY:
                viewTypeQuery = "0,1";
                break;
            case BLACKLIST:
                viewTypeQuery = "0,1,2";
                break;
        }

        return viewTypeQuery;
    }

    /**
     * Keeps tag ids in the order they first appear and drops repeats through the set. Example:
     * rows 5, 3, 5 give [5, 3]. Closes the cursor.
     */
    private List<Integer> readAllTagIds(Cursor tagCursor) {

        List<Integer> tagIds = new ArrayList<>();

        Set<Integer> uniqueTagIds = new HashSet<>();

        int tagId;

        int tagIDIndex = tagCursor.getColumnIndex("tid");

        tagCursor.moveToFirst();

        while (!tagCursor.isAfterLast()) {
            tagId = tagCursor.getInt(tagIDIndex);

            if (!uniqueTagIds.contains(tagId)) {
                tagIds.add(tagId);
                uniqueTagIds.add(tagId);
            }

            tagCursor.moveToNext();

        }

        tagCursor.close();

        return tagIds;
    }


    /**
     * Turns every row into a Tag whose cover is a Picture with only its hash set, so no picture
     * lookup runs for covers. When fillPictures is true, each row runs two PicDAO queries limited
     * by sinceDate and untilDate: conf 1 ordered by date and conf 0 ordered by score. This happens
     * before the duplicate check, so rows dropped later still pay for those queries.
     */
    private List<Tag> readAllTags(Cursor tagCursor, boolean fillPictures, String sinceDate, String untilDate) {

        List<Tag> tags = new ArrayList<>();

        String label;

        Set<String> uniqueLabels = new HashSet<>();

        int cid;
        int tagId;
        int total;
        Tag.ViewType viewType;
        String meta1;
        int labelIndex, tagIDIndex, totalIndex, coverHashIndex, uriIndex, cidIndex, metaIndex, viewTypeIndex;

        coverHashIndex = tagCursor.getColumnIndex("chash");
        labelIndex = tagCursor.getColumnIndex("label");
        tagIDIndex = tagCursor.getColumnIndex("tid");
        uriIndex = tagCursor.getColumnIndex("uri");
        totalIndex = tagCursor.getColumnIndex("total");
        metaIndex = tagCursor.getColumnIndex("meta1");
        cidIndex = tagCursor.getColumnIndex("cid");
        viewTypeIndex = tagCursor.getColumnIndex("view_type");
        tagCursor.moveToFirst();

        PicDAO picDAO = DataManager.getPicDAO(null);

        tagCursor.moveToFirst();
        while (!tagCursor.isAfterLast()) {

            meta1 = tagCursor.getString(metaIndex);
            cid = tagCursor.getInt(cidIndex);
            tagId = tagCursor.getInt(tagIDIndex);
            total = tagCursor.getInt(totalIndex);
            label = tagCursor.getString(labelIndex);
            // view_type is an ordinal index into Tag.ViewType.
            viewType = Tag.ViewType.values()[tagCursor.getInt(viewTypeIndex)];

            Tag tag = new Tag(tagId);

            if (fillPictures) {
                tag.setPictureList(picDAO.getPicturesByTagIDAndConf(tag.getTagId(), 1, TagContract.ORDER_BY.DATE, sinceDate, untilDate));
                tag.setHigherFAPictureList(picDAO.getPicturesByTagIDAndConf(tag.getTagId(), 0, TagContract.ORDER_BY.SCORE, sinceDate, untilDate));
            }

            tag.setTotalItems(total);
            tag.setViewType(viewType);
            tag.setLabel(label);
            tag.setCategoryId(cid);
            tag.setMeta1(meta1);
            tag.setTagId(tagId);




            Picture cover = new Picture();
            cover.setHash(tagCursor.getString(coverHashIndex));
            tag.setCover(cover);

            // Duplicates are found by the lowercased label, and the first row wins. Example:
            // "Beach" and then "beach" keep only the "Beach" tag. The tag keeps its original
            // casing, because the label was already set above.
            label = label.toLowerCase();
            if (!uniqueLabels.contains(label)) {
                tags.add(tag);
                uniqueLabels.add(label);
            }

            tagCursor.moveToNext();
        }


        tagCursor.close();
        return tags;
    }

    /**
     * Takes up to limit tags, skipping any row whose label or cover hash was seen before. Labels
     * and hashes share one set. Example: limit 2 and rows (A,h1), (B,h1), (C,h2) give A and C,
     * because B reuses h1. Every returned tag is marked random, and the cursor is closed.
     */
    private List<Tag> readRandomTags(Cursor tagCursor, int limit) {
        List<Tag> tags = new ArrayList<>();
        Set<String> isExist = new HashSet<>();

        Tag tag;
        tagCursor.moveToFirst();
        int counter = 0;

        while (!tagCursor.isAfterLast()) {
            tag = readTag(tagCursor);
            tag.setRandom(true);
            // Checked after readTag, so one more row is parsed once the limit is reached, but it
            // is never added.
            if (counter >= limit) {
                break;
            }
            if (!isExist.contains(tag.getLabel()) && !isExist.contains(tag.getCover().getHash())) {
                tags.add(tag);
                isExist.add(tag.getLabel());
                isExist.add(tag.getCover().getHash());
                counter++;
            }
            tagCursor.moveToNext();
        }

        tagCursor.close();
        return tags;
    }

    /**
     * Reads the cursor's current row without moving or closing it, so callers drive the loop.
     * getColumnIndex returns -1 for a column the query did not select, which is how the optional
     * columns below are detected.
     */
    private Tag readTag(Cursor tagCursor) {
        Tag tag;

        int coverHashIndex, labelIndex, tagIDIndex, uriIndex, totalIndex, cidIndex, suggestedTagTypeIndex, taxonomyDomainId, albumScoreIndex;

        coverHashIndex = tagCursor.getColumnIndex("chash");
        labelIndex = tagCursor.getColumnIndex("label");
        tagIDIndex = tagCursor.getColumnIndex("tid");
        uriIndex = tagCursor.getColumnIndex("uri");
        totalIndex = tagCursor.getColumnIndex("total");
        cidIndex = tagCursor.getColumnIndex("cid");
        suggestedTagTypeIndex = tagCursor.getColumnIndex("suggested_tag_type");
        taxonomyDomainId = tagCursor.getColumnIndex("taxonomy_domain_id");
        albumScoreIndex = tagCursor.getColumnIndex("album_score");

        int tagId = tagCursor.getInt(tagIDIndex);
        tag = new Tag(tagId);

        tag.setLabel(tagCursor.getString(labelIndex));
        tag.setTotalItems((tagCursor.getInt(totalIndex)));
        tag.setCategoryId(tagCursor.getInt(cidIndex));
        tag.setAlbumScore(tagCursor.getDouble(albumScoreIndex));
        // Stores the value in the taxonomy_domain_id column; a query without that column gives -1.
        tag.setTaxonomyDomainId(taxonomyDomainId != -1 ? tagCursor.getInt(taxonomyDomainId) : -1);

        // The suggested type is set only when the column exists and is not -1; otherwise
        // setSuggestedTagType is never called.
        if (suggestedTagTypeIndex != -1 && tagCursor.getInt(suggestedTagTypeIndex) != -1) {
            tag.setSuggestedTagType(Tag.SuggestedTagType.values()[tagCursor.getInt(suggestedTagTypeIndex)]);
        }


        // The cover is built from the uri and chash columns only when uri was selected, without a
        // database lookup. Queries that omit uri return tags on which setCover was never called.
        if (uriIndex >= 0) {
            Picture cover = new Picture();
            cover.setDisplayableUri(tagCursor.getString(uriIndex));
            cover.setHash(tagCursor.getString(coverHashIndex));
            tag.setCover(cover);
        }

        return tag;
    }

    /**
     * Reads with the given order and empty since/until dates.
     */
    private Tag readTag(Cursor tagCursor, TagContract.ORDER_BY order) {
        return readTag(tagCursor, order, "", "");
    }

    /**
     * Reads only the first row and returns null when the cursor is empty. It runs two PicDAO
     * queries with the same order and date range, conf 1 for the picture list and conf 0 for the
     * second list. A third query loads the full cover Picture by hash. Closes the cursor.
     */
    private Tag readTag(Cursor tagCursor, TagContract.ORDER_BY order, String sinceDate, String untilDate) {
        Tag tag = null;
        tagCursor.moveToFirst();

        PicDAO picDAO = DataManager.getPicDAO(null);

        if (tagCursor.getCount() > 0) {
            int tagID = tagCursor.getInt(tagCursor.getColumnIndex("tid"));

            tag = new Tag(tagID);

            tag.setPictureList(picDAO.getPicturesByTagIDAndConf(tagID, 1, order, sinceDate, untilDate));
            tag.setHigherFAPictureList(picDAO.getPicturesByTagIDAndConf(tagID, 0, order, sinceDate, untilDate));

            tag.setCategoryId(tagCursor.getInt(tagCursor.getColumnIndex("cid")));

            Picture cover;

            cover = picDAO.getPictureByHash(tagCursor.getString(tagCursor.getColumnIndex("chash")));
            tag.setCover(cover);
            tag.setLabel(tagCursor.getString(tagCursor.getColumnIndex("label")));
            tag.setTotalItems(tagCursor.getInt(tagCursor.getColumnIndex("total")));
            tag.setViewType(Tag.ViewType.values()[tagCursor.getInt(tagCursor.getColumnIndex("view_type"))]);
            // horizontal_cover holds a CoverOrientation ordinal; doUpgrade gives the column
            // UNSPECIFIED's ordinal as its default.
            tag.setCoverOrientation(Tag.CoverOrientation.values()[tagCursor.getInt(tagCursor.getColumnIndex("horizontal_cover"))]);

            int suggestedType = tagCursor.getInt(tagCursor.getColumnIndex("suggested_tag_type"));
            // Only ordinals inside the enum are applied. Any other value, such as -1, is logged
            // and leaves the tag's suggested type unset.
            if (suggestedType >= 0 && suggestedType < Tag.SuggestedTagType.values().length) {
                tag.setSuggestedTagType(Tag.SuggestedTagType.values()[tagCursor
                        .getInt(tagCursor.getColumnIndex("suggested_tag_type"))]);
            } else {

                Logger.d("SuggestedTagTypeFlow", "received -1 for tagId" + tagID + " name: " + tag.getLabel());
            }


        }
        tagCursor.close();

        return tag;
    }

    /**
     * Inserts the tags, replacing existing rows with the same key.
     */
    public void createOrUpdateTag(List<InsertableTag> tags, SQLiteDatabase db, boolean useOrder) {
        // INSERT OR REPLACE removes a row whose unique key clashes and then inserts the new one,
        // so columns missing from the named list take their defaults rather than their old values.
        // The 15-value form without names depends on the table's column order: parameter 14 must
        // be the order column and 15 the cover orientation.
        String insertStr;

        if (useOrder) {
            insertStr = "INSERT OR REPLACE INTO Tags VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        } else {
            insertStr = "INSERT OR REPLACE INTO Tags(tid,cid,label,chash,updated,meta1,meta2,total,view_type," +
                    "suggested_tag_type,taxonomy_domain_id," +
                    "album_score,newest_pic_creation_date,horizontal_cover) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        // A caller that already holds a database or an open transaction can pass it in; null falls
        // back to the writable database.
        if (db == null) {
            db = this.getWritableDatabase();
        }

        SQLiteStatement statement = db.compileStatement(insertStr);
        // If any insert throws, setTransactionSuccessful is skipped, so endTransaction rolls back
        // the whole batch. The finally block also closes the compiled statement.
        db.beginTransactionNonExclusive();
        try {

        for (InsertableTag tag : tags) {
            // Parameter map: 1 tid, 2 cid, 3 label, 4 chash, 5 updated (set to the current time),
            // 6 meta1, 7 meta2, 8 total, 9 view_type, 10 suggested_tag_type, 11
            // taxonomy_domain_id, 12 album_score, 13 newest_pic_creation_date, and 14 (plus 15
            // with useOrder) as bound below. The numbers follow the column list, not the order of
            // these calls.
            statement.bindLong(1, tag.tagId);
            statement.bindLong(2, tag.catId);
            statement.bindString(3, tag.label);
            // bindString rejects null, so cover must be non-null; the Tag-based constructor turns
            // a missing cover into an empty string.
            statement.bindString(4, tag.cover);
            statement.bindLong(8, tag.count);

            if (tag.meta1 != null) {
                statement.bindString(6, tag.meta1);
            } else {
                statement.bindNull(6);
            }

            if (tag.meta2 != null) {
                statement.bindString(7, tag.meta2);
            } else {
                statement.bindNull(7);
            }

            statement.bindLong(9, tag.viewType);
            statement.bindLong(10, tag.suggestedTagType);
            statement.bindLong(11, tag.taxonomyDomainId);
            statement.bindDouble(12, tag.albumScore);
            statement.bindLong(5, System.currentTimeMillis());
            statement.bindLong(13, tag.newestPicCreationDate);

            if (useOrder) {
                statement.bindLong(14, tag.order);
                statement.bindLong(15, tag.coverOrientation.ordinal());
            } else {
                statement.bindLong(14, tag.coverOrientation.ordinal());
            }

            statement.executeInsert();
            // Resets every parameter to NULL so the next tag starts from empty bindings.
            statement.clearBindings();
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            statement.close();
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // The auto-complete views are created right after the table, in the same call.
        db.execSQL(TagContract.CREATE_TABLE);
        AutoCompleteViewsHelper.createViews(db);

    }

    /**
     * SQLiteDatabase.delete returns the number of deleted rows, so 0 means no tag had this id.
     */
    public long deleteTagByTagId(int tagId) {
        SQLiteDatabase db = this.getWritableDatabase();
        long status = db.delete("Tags", "Tags.tid = ? ", new String[]{Integer.toString
                (tagId)});

        Logger.d("TagRemovedFlow", "deleting tag by tagId: " + tagId + " status: " + status);
        return status;
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 2) {
            String ALTER_TABLE = "ALTER TABLE " + "Tags" + " ADD COLUMN " + "updated" + " INTEGER";


            db.execSQL(ALTER_TABLE);
        }

        if (oldVersion < 5) {

            String ALTER_TABLE = "ALTER TABLE " + "Tags" + " ADD COLUMN " + "view_type" + " INTEGER";

            db.execSQL(ALTER_TABLE);
        }

        // Before version 11 the table is rebuilt from scratch, so the rows are lost; from 11 on,
        // columns are added in place.
        if (oldVersion < 11) {

            deleteTable(db);
            createTable(db);
        } else {
            if (oldVersion < 16) {
                AutoCompleteViewsHelper.createViews(db);

                String ALTER_TABLE = "ALTER TABLE " + "Tags" + " ADD COLUMN " + "suggested_tag_type" + " INTEGER";

                db.execSQL(ALTER_TABLE);

                ALTER_TABLE = "ALTER TABLE " + "Tags" + " ADD COLUMN " + "taxonomy_domain_id" + " INTEGER";

                db.execSQL(ALTER_TABLE);

                ALTER_TABLE = "ALTER TABLE " + "Tags" + " ADD COLUMN " + "album_score" + " REAL";

                db.execSQL(ALTER_TABLE);

                ALTER_TABLE = "ALTER TABLE " + "Tags" + " ADD COLUMN " + "newest_pic_creation_date" + " INTEGER";

                db.execSQL(ALTER_TABLE);
            }

            if (oldVersion < 19) {
                String ALTER_TABLE = "ALTER TABLE " + "Tags" + " ADD COLUMN " + "me_order" + " INTEGER " +
                        "DEFAULT 0";

                db.execSQL(ALTER_TABLE);
            }

            if (oldVersion < 20) {
                // Existing rows get UNSPECIFIED, matching the value readTag maps through
                // CoverOrientation.values().
                String ALTER_TABLE = "ALTER TABLE " + "Tags" + " ADD COLUMN " + "horizontal_cover" + " INTEGER " +
                        "DEFAULT " + Tag.CoverOrientation.UNSPECIFIED.ordinal();

                db.execSQL(ALTER_TABLE);
            }

        }

    }

    /**
     * Uses SEARCH_ONLY, which covers view_type values 0 and 1.
     */
    public Set<String> getAllCovers() {
        return getAllCovers(Tag.ViewType.SEARCH_ONLY);
    }

    /**
     * The view-type list is placed into the SQL text. Null hashes are skipped, and the set removes
     * repeats.
     */
    public Set<String> getAllCovers(Tag.ViewType viewType) {

        Cursor cursor = this.getReadableDatabase().rawQuery(String.format(TagContract.GET_ALL_COVERS, getViewTypeQuery(viewType)), null);
        int coverIndex = cursor.getColumnIndex("chash");
        cursor.moveToFirst();
        Set<String> coverHashes = new HashSet<>();
        String coverHash;

        while (!cursor.isAfterLast()) {
            coverHash = cursor.getString(coverIndex);
            if (coverHash != null) {
                coverHashes.add(coverHash);
            }
            cursor.moveToNext();
        }
        cursor.close();

        return coverHashes;
    }

    public List<Integer> getAllMyStuffTagIds(int catId) {
        String myStuffQuery = String.format(TagContract.GET_ALL_MY_STUFF_TAG_IDS_SQL, catId);

        Cursor tagCursor = this.getReadableDatabase().rawQuery(myStuffQuery, null);
        return readAllTagIds(tagCursor);
    }

    /**
     * categoryID is placed into the SQL text, while the view-type list and tagId are passed as the
     * two bound arguments, in that order.
     */
    public List<Integer> getAllTagIdsByCategoryId(int tagId, int categoryID, Tag.ViewType viewType) {


        String categoryQuery = String.format(TagContract.GET_ALL_TAG_IDS_FOR_CATEGORY_SQL, categoryID);
        String viewTypeQuery = getViewTypeQuery(viewType);
        Cursor tagCursor = this.getReadableDatabase().rawQuery(categoryQuery,
                new String[]{viewTypeQuery, String.valueOf(tagId)});
        return readAllTagIds(tagCursor);
    }

    /**
     * get all tags from DB
     *
     * @return collection of tags
     */
    public List<Tag> getAllTags(int categoryId, Tag.ViewType viewType, String sinceDate, String untilDate) {


        String viewTypeQuery;
        String searchQuery;

        viewTypeQuery = getViewTypeQuery(viewType);
        searchQuery = String.format(TagContract.GET_ALL_TAGS_SQL, categoryId);


        Cursor tagCursor = this.getReadableDatabase().rawQuery(searchQuery,
                new String[]{viewTypeQuery});

        return readAllTags(tagCursor, false, sinceDate, untilDate);
    }


    /**
     * With fillPictures true, each row runs two picture queries limited to sinceDate and
     * untilDate.
     */
    public List<Tag> getAllTags(int categoryId, boolean fillPictures, Tag.ViewType viewType, String sinceDate, String untilDate) {


        String viewTypeQuery;
        String searchQuery;

        viewTypeQuery = getViewTypeQuery(viewType);
        searchQuery = String.format(TagContract.GET_ALL_TAGS_SQL, categoryId);

        Cursor tagCursor = this.getReadableDatabase().rawQuery(searchQuery,
                new String[]{viewTypeQuery});

        return readAllTags(tagCursor, fillPictures, sinceDate, untilDate);
    }


    /**
     * The caller owns the returned cursor and must close it. The format fills catId, then the
     * ALL_VIEWS list, then categoryId.
     */
    public Cursor getBrowsableTagsAsCursorByCategory(int categoryId, int catId, String sinceDate, String untilDate) {
        String query;

        query = String.format(TagContract.GET_TAGS_BY_CAT_ID, catId, getViewTypeQuery(Tag.ViewType.ALL_VIEWS), categoryId);

        return this.getReadableDatabase().rawQuery(query, null);
    }

    public List<Tag> getBrowsableTagsByCategory(int categoryId, int catId, String sinceDate, String untilDate) {


        String query;

        query = String.format(TagContract.GET_TAGS_BY_CAT_ID, catId, getViewTypeQuery(Tag.ViewType.ALL_VIEWS), categoryId);


        Cursor tagCursor = this.getReadableDatabase().rawQuery(query, null);

        return readAllTags(tagCursor, false, sinceDate, untilDate);
    }

    /**
     * Returns -1 when no row has this tid; with several rows the first one wins.
     */
    public int getCategoryByTagId(int tagId) {
        String categoryQuery = "SELECT cid FROM Tags WHERE tid =" + tagId;
        int categoryId = -1;

        Cursor cursor = this.getReadableDatabase().rawQuery(categoryQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                categoryId = cursor.getInt(0);
            }

            cursor.close();
        }


        return categoryId;
    }

    /**
     * Matches the label exactly with a bound parameter, with no change of case. Returns -1 when
     * nothing matches.
     */
    public int getCategoryByTagName(String tagName) {
        int categoryId = -1;

        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT cid FROM Tags WHERE label = ? ", new String[]{tagName});

        if (cursor != null) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                categoryId = cursor.getInt(0);
            }

            cursor.close();
        }

        return categoryId;
    }

    /**
     * Count of all meaningful tags in DB
     *
     * @param categoryId - Category for tags filter
     * @return count of tags
     */
    public int getCountOfBrowsableTagsForCategory(int categoryId) {
        int count = 0;

        Cursor cursor = this.getReadableDatabase().rawQuery(TagContract.GET_BROWSABLE_TAGS_COUNT_FOR_CATEGORY, new String[]{String.valueOf
                (categoryId)});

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
     * catId is placed into the SQL text; an empty result counts as 0.
     */
    public int getCountOfMyStuffTags(int catId) {
        int count;

        Cursor c = this.getReadableDatabase().rawQuery(String.format(TagContract.GET_COUNT_MY_STUFF_TAGS, catId), null);

        if (c.moveToFirst()) {

            count = c.getInt(0);
        } else {
            count = 0;
        }
        c.close();
        return count;
    }

    /**
     * Returns an empty string when the id is missing, unlike getTagLabelById, which returns null.
     */
    public String getLabelForTagId(int tagId) {
        String label = "";
        Cursor cursor = this.getReadableDatabase().rawQuery(TagContract.GET_LABEL_BY_ID(tagId), null);
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            label = cursor.getString(cursor.getColumnIndex("label"));
        }

        cursor.close();

        return label;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getMyStuffAsCursor(int catId) {
        Cursor c = this.getReadableDatabase().rawQuery(String.format(TagContract.GET_MY_STUFF_SQL, catId), null);

        return c;
    }

    /**
     * @return Returns a list of random tag by category
     */
    public List<Tag> getRandomTagByCategory(final int categoryId, final int limit, List<Integer> excludes) {
        List<Tag> tags = new ArrayList<>();
        excludes.add(0);
        String excludesStrList = String.valueOf(excludes.get(0));
        for (int i = 1; i < excludes.size(); i++) {
            excludesStrList = excludesStrList + "," + String.valueOf(excludes.get(i));
        }

        Cursor cursor = this.getReadableDatabase().rawQuery(String.format(TagContract.RANDOM_TAG_BY_CATEGORY_QUERY, excludesStrList),
                new String[]{String.valueOf(categoryId), String.valueOf(limit)});
        Tag tag;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tag = readTag(cursor);
            tags.add(tag);
            cursor.moveToNext();
        }
        cursor.close();

        return tags;
    }

    public List<Tag> getRandomTagBySuggestedType(Tag.SuggestedTagType suggestedTagType, int limit, List<Integer> excludes) {
        List<Tag> tags = new ArrayList<>();

        // A null list is replaced, so the appended 0 then touches only the local list; a list
        // passed in is changed.
        if (excludes == null) {
            excludes = new ArrayList<>();
        }

        excludes.add(0);

        String excludesStrList = CommonUtils.listToStringedList(excludes);


        // A subquery giving 5% of the tags with this suggested type, cast to an integer, which
        // drops the fraction. Example: 250 such tags give 12.5, then 12, and the query below
        // limits to 12+1 = 13 rows.
        String limitStr = "(SELECT CAST( count(*) * (" + 5 + ".00/100) AS INTEGER) FROM " + "Tags" + " WHERE " + "suggested_tag_type" + " =" + suggestedTagType
                .ordinal() + ")";

        // Only tags with at least 5 pictures, not blacklisted and not excluded are selected. No
        // uri column is selected, so readTag leaves these tags without a cover.
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT ").append("Tags").append(".").append("label")
                .append(",").append("Tags").append(".").append("tid").
                append(",").append("Tags").append(".").append("total")
                .append(",").append("Tags").append(".").append("chash")
                .append(",").append("Tags").append(".").append("cid")
                .append(",").append("Tags").append(".").append("album_score")
                .append(",").append("Tags").append(".").append("taxonomy_domain_id")
                .append(",").append("Tags").append(".").append("suggested_tag_type")

                .append(" FROM ")
                .append("Tags").
                append(" WHERE ")
                .append("Tags").append(".").append("suggested_tag_type").
                append(" =").
                append(" ? ")
                .append(" AND ")
                .append("Tags").append(".").append("suggested_tag_type").
                append(" !=").
                append(-1)
                .append(" AND ")
                .append("Tags").append(".").append("total").append(" >= ").
                append(5)
                .append(" AND ")
                .append("Tags").append(".").append("view_type").append(" !=").
                append(Tag.ViewType.BLACKLIST.ordinal())
                .append(" AND ")
                .append("Tags").append(".").append("tid").
                append(" NOT IN(").
                append(excludesStrList)
                .append(")");
        // GEO_LOCATION and DATE tags come back in random order with no row limit; other types take
        // the top album_score rows, capped by limitStr.
        if (suggestedTagType == Tag.SuggestedTagType.GEO_LOCATION || suggestedTagType == Tag.SuggestedTagType.DATE) {
            queryBuilder.append(" ORDER BY ").append(" RANDOM() ");
        } else {
            queryBuilder.append(" ORDER BY ").append("album_score").append(" DESC ")
                    .append(" LIMIT ").append(limitStr).append("+1");
        }
        String query = queryBuilder.toString();

        Tag tag;
        Cursor cursor = this.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(suggestedTagType.ordinal())});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tag = readTag(cursor);
            tags.add(tag);
            cursor.moveToNext();
        }

        cursor.close();

        List<Tag> randomList = new ArrayList<>();
        // Picks up to limit tags at random without repeats by removing each pick from tags.
        // Example: 13 rows and limit 3 give three distinct tags. A limit of 0 or less returns
        // every row, in query order.
        if (limit > 0) {

            Random random = new Random();
            while (!tags.isEmpty() && limit > 0) {
                randomList.add(tags.remove(random.nextInt(tags.size())));
                limit--;
            }
        } else {
            randomList = tags;
        }


        return randomList;
    }

    /**
     * Appends 0 to the caller's excludesIds, which changes that list, and joins it into the SQL
     * text. The limit is bound in SQL and applied again by readRandomTags after it drops repeated
     * labels and covers, so fewer than limit tags can come back.
     */
    public List<Tag> getRandomTagWithExcludeId(final int limit, final int categoryId, List<Integer> excludesIds) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        excludesIds.add(0);
        String excludesStrList = String.valueOf(excludesIds.get(0));
        for (int i = 1; i < excludesIds.size(); i++) {
            excludesStrList = excludesStrList + "," + String.valueOf(excludesIds.get(i));
        }
        String query = String.format(TagContract.RANDOM_TAGS_EXCLUDE_SQL, excludesStrList);
        cursor = db.rawQuery(query,
                new String[]{Integer.toString(categoryId), Integer.toString(limit)});
        List<Tag> randomTags = readRandomTags(cursor, limit);

        return randomTags;
    }


    /**
     * Same as the method above but with no exclusions; the result can be shorter than limit after
     * duplicate labels or covers are dropped.
     */
    public List<Tag> getRandomTags(final int limit, int categoryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(TagContract.RANDOM_TAGS_SQL,
                new String[]{Integer.toString(categoryId), Integer.toString(limit)});
        List<Tag> randomTags = readRandomTags(cursor, limit);

        return randomTags;
    }

    /**
     * Builds suggestions from several sources in a fixed order. It runs two auto-complete queries,
     * adds random events (2 requested), then up to 3 people, and finally a third auto-complete
     * query. The escaped prefix picks the view, while the raw prefix goes into the LIKE patterns.
     */
    public List<Suggestions> getSuggestionsStartingWith(String queryStartParam) {

        long start = System.currentTimeMillis();
        List<Suggestions> suggestions = new ArrayList<>();

        String viewSuffix = AutoCompleteViewsHelper.getViewName(escapeTagName(queryStartParam));
        Cursor c;



        // The patterns match the prefix at the start of the text ("x%") or at the start of any
        // later word ("% x%").
        c = this.getReadableDatabase().rawQuery(TagContract
                        .getAutoCompleteQuery(viewSuffix),
                new String[]{String.valueOf(2), String.valueOf(0), queryStartParam + '%', "% " + queryStartParam + '%',
                        String.valueOf(4)});
        addSuggestionsFromCursor(c, suggestions);


        c = this.getReadableDatabase().rawQuery(TagContract
                        .getAutoCompleteQuery(viewSuffix),
                new String[]{String.valueOf(9), String.valueOf(0), queryStartParam + '%', "% " + queryStartParam + '%',
                        String.valueOf(2)});
        addSuggestionsFromCursor(c, suggestions);

        suggestions.addAll(DataManager.getEventsDAO(null).getRandomEventsAsSuggestions(queryStartParam, 2, new ArrayList<Long>()));


        int counter = 0;
        for (Person person : DataManager.getPersonDAO(null).selectAutoComplete(queryStartParam)) {


            suggestions.add(new Suggestions(person.getPersonName(), person.getPersonPhotoList().size(), CategoryID.FACES,
                    -1L, person.getPersonId()));

            counter++;

            // The check runs after adding, so at most three people are added: the counter reaches
            // 3 on the third and breaks.
            if (counter > 2) {
                break;
            }
        }

        // The last bound value is 8 minus the number of suggestions so far, so this query fills
        // the list up toward eight.
        c = this.getReadableDatabase().rawQuery(TagContract
                        .getAutoCompleteQuery(viewSuffix),
                new String[]{String.valueOf(1), String.valueOf(0), queryStartParam + '%', "% " + queryStartParam + '%',
                        String.valueOf(8 - suggestions.size())});

        addSuggestionsFromCursor(c, suggestions);


        // Sorts by picture count, largest first.
        Collections.sort(suggestions, new Comparator<Suggestions>() {
            @Override
            public int compare(Suggestions lhs, Suggestions rhs) {
                return lhs.getPicsAmount() > rhs.getPicsAmount() ? -1 : 1;
            }
        });


        Log.d("SEARCH_CACHE", String.valueOf(System.currentTimeMillis() - start));
        return suggestions;
    }

    @Override
    public String getTableName() {
        return "Tags";
    }

    /**
     * Defaults to DATE order and no date bounds.
     */
    public Tag getTagByID(int tagId) {
        return getTagByID(tagId, "", "");
    }

    public Tag getTagByID(int tagId, TagContract.ORDER_BY order) {
        return getTagByID(tagId, order, "", "");
    }

    public Tag getTagByID(int tagId, TagContract.ORDER_BY order, String sinceDate, String untilDate) {
        Cursor tagCursor = this.getReadableDatabase().rawQuery(TagContract.GET_TAG_BY_ID(tagId), null);
        return readTag(tagCursor, order, sinceDate, untilDate);
    }

    public Tag getTagByID(int tagId, String sinceDate, String untilDate) {

        return getTagByID(tagId, TagContract.ORDER_BY.DATE, sinceDate, untilDate);
    }

    /**
     * The label is lowercased before binding; the result is null when no row matches.
     */
    public Tag getTagByLabel(String label) {
        Cursor tagCursor = this.getReadableDatabase().rawQuery(TagContract.GET_TAG_BY_LABEL(), new String[]{label.toLowerCase()});
        return readTag(tagCursor, TagContract.ORDER_BY.DATE);
    }

    public Tag getTagByLabel(String label, TagContract.ORDER_BY order) {
        Cursor tagCursor = this.getReadableDatabase().rawQuery(TagContract.GET_TAG_BY_LABEL(), new String[]{label.toLowerCase()});
        return readTag(tagCursor, order);
    }

    /**
     * Uses LIKE, so SQLite matches ASCII letters without regard to case, and % or _ inside label
     * act as wildcards. Returns -1 when nothing matches, or the first match otherwise.
     */
    public int getTagIdByLabel(final String label) {
        int tagId = -1;

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("tid").append(" FROM ")
                .append("Tags").append(" WHERE ").append("label")
                .append(" LIKE ").append("?");

        Cursor cursor = this.getReadableDatabase().rawQuery(sb.toString(), new String[]{label});


        if (cursor != null) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                tagId = cursor.getInt(0);
            }

            cursor.close();
        }

        return tagId;
    }

    /**
     * Returns null when the id is missing.
     */
    public String getTagLabelById(int tagId) {

        String tag = null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ").append("Tags").append(".").append("label")
                .append(" FROM ").append("Tags").append(" WHERE ").append("Tags").
                append(".").append("tid").
                append(" =")
                .append(" ? ");


        Cursor cursor = this.getReadableDatabase().rawQuery(stringBuilder.toString(),
                new String[]{Integer.toString(tagId)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tag = cursor.getString(cursor.getColumnIndex("label"));
        }
        cursor.close();

        return tag;
    }

    /**
     * Reads every row with pictures loaded and no date bounds, so it runs one query plus two
     * picture queries per row.
     */
    public List<Tag> getTagReport() {
        String selectQuery = "SELECT  *  FROM " + getTableName();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        return readAllTags(cursor, true, "", "");
    }

    /**
     * Returns null when no tag has this id.
     */
    public Tuple<Tag, List<Section>> getTagWithSectionsById(int tagId) {


        Cursor tagCursor = this.getReadableDatabase().rawQuery(TagContract.GET_TAG_BY_ID(tagId), null);

        Tuple<Tag, List<Section>> sectionTuple = getTagWithMainPictureSections(tagCursor, TagContract.ORDER_BY.DATE);

        return sectionTuple;
    }

    /**
     * A null hash returns an empty list without running a query.
     */
    public List<Integer> getTagsIdsByCoverHash(String coverHash) {

        List<Integer> tagIds;

        if (coverHash == null) {
            tagIds = new ArrayList<>();
        } else {
            tagIds = new ArrayList<>();

            Cursor tagIdCursor = this.getReadableDatabase().rawQuery(TagContract.GET_TAGS_BY_ALBUM_COVER_HASH, new String[]{coverHash});
            if (tagIdCursor != null) {
                tagIdCursor.moveToFirst();

                while (!tagIdCursor.isAfterLast()) {
                    tagIds.add(tagIdCursor.getInt(0));
                    tagIdCursor.moveToNext();
                }

                tagIdCursor.close();
            }
        }


        return tagIds;
    }

    /**
     * Returns 0 when no row has this tid.
     */
    public int getTotalImagesForTagId(int tagId) {
        String categoryQuery = "SELECT total FROM Tags WHERE tid =" + tagId;
        int total = 0;

        Cursor cursor = this.getReadableDatabase().rawQuery(categoryQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                total = cursor.getInt(0);
            }

            cursor.close();
        }


        return total;
    }

    public boolean hasBrowsableTags(int categoryId) {
        boolean hasTags = false;

        Cursor cursor = this.getReadableDatabase().rawQuery(TagContract.GET_BROWSABLE_TAGS_COUNT_FOR_CATEGORY,
                new String[]{String.valueOf(categoryId)});

        int count = 0;

        if (cursor != null) {
            cursor.moveToFirst();


            if (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        if (count > 0) {
            hasTags = true;
        }

        return hasTags;
    }

    public boolean hasTags() {
        return isTagExist("%");
    }

    /**
     * Counts rows whose chash equals the hash exactly; true when at least one tag uses it as its
     * cover.
     */
    public boolean isImageTagCover(String hash) {
        boolean isTagCover = false;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ").
                append(" count(*) ").
                append(" FROM ").
                append("Tags").
                append(" WHERE ").
                append("chash").
                append(" =").
                append(" ? ");

        Cursor cursor = this.getReadableDatabase().rawQuery(stringBuilder.toString(), new String[]{hash});

        if (cursor != null) {
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                isTagCover = cursor.getInt(0) > 0;
            }

            cursor.close();
        }

        return isTagCover;
    }


    /**
     * A null name returns false without a query; otherwise the first column of the count query
     * decides.
     */
    public boolean isTagExist(String tagName) {
        boolean isFound = false;

        if (tagName != null) {

            Cursor tagCursor = this.getReadableDatabase().rawQuery(TagContract.COUNT_TAGS_BY_NAME(),
                    new String[]{tagName});

            tagCursor.moveToFirst();
            int count = tagCursor.getInt(0);
            tagCursor.close();

            if (count > 0) {
                isFound = true;
            }
        }

        return isFound;
    }

    /**
     * @param tags - ids of the tags whose cover and photo count are recalculated
     */
    public void recalculateCoverAndPhotoCount(List<Integer> tags) {


        // The cover set is read once, before the transaction, and the same set is passed to
        // getCountCover for every tag.
        final Set<String> coverList = getAllCovers();

        SQLiteDatabase db = getWritableDatabase();
        final SQLiteStatement stmnt = db.compileStatement(TagContract.RECALCULATE_COVER_AND_COUNT);
        // A failure in any tag rolls back all updates in this batch; the statement is closed
        // either way.
        db.beginTransaction();
        try {

        for (int tid : tags) {
            TaggedPicsDAO.CountCoverWrapper wrapper = DataManager.getTaggedPicsDAO(null).getCountCover(coverList, tid);

            // Placeholders are 1 for the cover hash, 2 for the count and 3 for the tid;
            // executeInsert is what runs the statement.
            stmnt.bindString(1, wrapper.getCover());
            stmnt.bindLong(2, wrapper.getCount());
            stmnt.bindLong(3, tid);

            stmnt.executeInsert();
            stmnt.clearBindings();
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmnt.close();
        }
    }

    /**
     * Reloads the tag with its conf-1 pictures in date order. With pictures, it picks a random
     * picture as cover, sets total to the list size, and sets the newest date to the largest
     * picture date, starting from 0. Example: dates 100, 300 and 200 give 300. With no pictures,
     * it deletes the tag row. If the tag is not found, nothing happens.
     */
    public void updateCoverAndCountByTagId(int tagId) {
        Tag tag = getTagByID(tagId);
        long newestPicCreationDate = 0;

        if (tag != null) {
            String coverHash = null;
            Random random = new Random();
            if (tag.getPictureList().size() > 0) {
                coverHash = tag.getPictureList().get(random.nextInt(tag.getPictureList().size())).getHash();
                for (Picture picture : tag.getPictureList()) {
                    newestPicCreationDate = picture.getDate() > newestPicCreationDate ? picture.getDate() : newestPicCreationDate;
                }
                ContentValues values = new ContentValues();
                values.put("tid", tag.getTagId());
                values.put("cid", tag.getCategoryId());
                values.put("label", tag.getLabel());
                values.put("chash", coverHash);
                values.put("total", tag.getPictureList().size());
                if (tag.getMeta1() != null) {
                    values.put("meta1", tag.getMeta1());
                } else {
                    values.putNull("meta1");
                }
                if (tag.getMeta2() != null) {
                    values.put("meta2", tag.getMeta2());
                } else {
                    values.putNull("meta2");
                }

                values.put("view_type", tag.getViewType().ordinal());
                values.put("suggested_tag_type", tag.getSuggestedTagType().ordinal());
                values.put("album_score", tag.getAlbumScore());
                values.put("updated", System.currentTimeMillis());
                values.put("newest_pic_creation_date", newestPicCreationDate);
                values.put("horizontal_cover", tag.getCoverOrientation().ordinal());


                // update writes only the columns in values, so taxonomy_domain_id keeps its stored
                // value.
                this.getWritableDatabase().update("Tags", values, "Tags" + "." + "tid" +
                                " =" + " ? "
                        , new String[]{Integer.toString(tagId)});
            } else {
                this.getWritableDatabase()
                        .delete("Tags",
                                "tid = ? "
                                , new String[]{Integer.toString(tag.getTagId())});
            }


        }

    }

    /**
     * Sets total from PicDAO's count for conf 1 and returns the number of updated rows, which is 0
     * when the tag does not exist.
     */
    public long updateTagCountByTagId(int tagId) {


        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("total", DataManager.getPicDAO(null).countOfPicturesByTagIdAndConf(tagId, 1));

        // Issue update
        return db.update("Tags", values, "Tags.tid = ? ", new String[]{Integer.toString
                (tagId)});
    }


    /**
     * Refreshes one auto-complete view per character given; with no characters nothing runs.
     */
    public void updateViews(char... chars) {
        if (chars.length > 0) {
            for (char chr :
                    chars) {
                AutoCompleteViewsHelper.updateView(chr, this.getWritableDatabase());
            }
        }
    }

}
