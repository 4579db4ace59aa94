/*
 * Reads and writes picture rows in a SQLite table named Pics, where each row is tied by media_id
 * to a row in the Media table, and turns query results into Picture objects. Inserting writes a
 * Media row and then a Pics row for each picture inside one transaction, and returns timeline
 * items for the caller. Lookups join Pics to Media, and to TagdPics for tag queries. They either
 * return a Cursor that the caller must close, or pass it to the static cursor readers, which read
 * it into pictures and close it themselves. Table creation and version upgrades rebuild the table
 * or migrate it, carrying picture states over into transfer records. Hash updates work against the
 * unique hash column, so a clashing row is either removed first or the update is ignored.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.common.utils.CommonUtils;
import com.telvetra.personalphotos.common.utils.DevUtils;
import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.data.db.contracts.TagContract;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.MediaType;
import com.telvetra.personalphotos.data.db.enums.PicState;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.PictureTransferable;
import com.telvetra.personalphotos.data.db.utils.MediaDBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Data-access object for the Pics table. Its constructor is protected, so instances are created by
 * code in the same package or by subclasses.
 */
public class PicDAO extends SqliteDAO {


    /**
     * This fragment is appended directly after a table name, so it starts with a space. It links
     * each Pics row to its Media row, which is what makes Media columns such as uri, source and
     * created_at available to the readers below.
     */
    private static final String JOIN_ON_MEDIA_ID = " INNER JOIN " + "Media"
            + " ON " + "Media" + "." + "media_id" + " ="
            + "Pics" + "." + "media_id";

    /**
     * Orders rows newest first by the media creation time.
     */
    private static final String ORDER_BY_DATE = " ORDER BY " + "Media" + "." +
            "created_at" + " DESC ";

    /**
     * Sorts by tag score first and breaks ties with the newest media. It names TagdPics, so it
     * only works in queries that join that table.
     */
    private static final String ORDER_BY_SCORE =
            " ORDER BY " + "TagdPics" + "." + "score" +
                    " DESC ," + "Media" + "." + "created_at" + " DESC ";
    private static final int I_EXTERNAL_ID = 5;
    private static final int I_FULL_SIZE_URL = 6;
    private static final int I_HASH = 2;
    private static final int I_MEDIA_ID = 3;
    private static final int I_PICSTATE = 4;

    private String TAG = getClass().getSimpleName();

    protected PicDAO(DataManager aManager) {
        super(aManager);
    }

    /**
     * Reads the cursor's current row and then closes the cursor, so the caller must not use the
     * cursor afterwards.
     */
    public static Picture getPicture(Cursor aCursor) {
        return getPicture(aCursor, true);
    }

    /**
     * The caller must already have positioned the cursor on a row, because only isAfterLast is
     * checked; an empty result after moveToFirst gives null. Unlike the list readers, this sets
     * the id from the Pics _id column and stores media_id in its own field. Enum columns are
     * stored as ordinals and mapped back through values(), so an ordinal outside the enum throws.
     * Confidence is read only when the query selected a conf column, as the tag joins do.
     */
    public static Picture getPicture(Cursor aCursor, boolean aShouldCloseCursor) {

        Picture pic = null;
        if (!aCursor.isAfterLast()) {
            pic = new Picture();
            pic.setId(aCursor.getLong(aCursor.getColumnIndex("_id")));
            pic.setHash(aCursor.getString(aCursor.getColumnIndex("hash")));
            pic.setMediaId(aCursor.getLong(aCursor.getColumnIndex("media_id")));
            pic.setDate(aCursor.getLong(aCursor.getColumnIndex("created_at")));
            pic.setIsFavorite(aCursor.getInt(aCursor.getColumnIndex("fav")) != 0);
            pic.setDisplayableUri(aCursor.getString(aCursor.getColumnIndex("uri")));
            pic.setMediaType(MediaType.IMAGE);
            pic.setMediaSource(MediaSource.values()[aCursor.getInt(aCursor.getColumnIndex("source"))]);
            pic.setMediaLocation(MediaLocation.values()[aCursor.getInt(aCursor.getColumnIndex("location"))]);
            pic.setFileType(FileType.values()[aCursor.getInt(aCursor.getColumnIndex("file_type"))]);
            pic.setExternalId(aCursor.getString(aCursor.getColumnIndex("network_external_id")));
            int confIndex = aCursor.getColumnIndex("conf");
            if (confIndex != -1) {
                pic.setImageConfidence(aCursor.getInt(confIndex));
            }
        }
        if (aShouldCloseCursor) {
            aCursor.close();
        }
        return pic;
    }

    /**
     * Reads every row into a list and closes the cursor; a null cursor gives null rather than an
     * empty list. Here the Picture id is set from media_id, not from the Pics _id. The optional
     * columns conf, score, full_size_url, network_external_id and match_type are read only when
     * the query includes them, because getColumnIndex returns -1 for absent columns.
     */
    private static List<Picture> getPictures(Cursor aPicsCursor) {
        List<Picture> allResults = null;
        if (aPicsCursor != null) {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs
            // and an empty list is returned.
            aPicsCursor.moveToFirst();
            int mediaIdIndex = aPicsCursor.getColumnIndex("media_id");
            int dateCreatedIndex = aPicsCursor.getColumnIndex("created_at");
            int favouriteIndex = aPicsCursor.getColumnIndex("fav");
            int uriIndex = aPicsCursor.getColumnIndex("uri");
            int locationIndex = aPicsCursor.getColumnIndex("location");
            int hashIndex = aPicsCursor.getColumnIndex("hash");
            int confIndex = aPicsCursor.getColumnIndex("conf");
            int mediaSourceIndex = aPicsCursor.getColumnIndex("source");
            int scoreIndex = aPicsCursor.getColumnIndex("score");
            int fileTypeIndex = aPicsCursor.getColumnIndex("file_type");
            int externalIdIndex = aPicsCursor.getColumnIndex("network_external_id");
            int fullSizeURLIndex = aPicsCursor.getColumnIndex("full_size_url");

            // In DEV_MODE a query may repeat a picture once for each match type, and the grouping
            // loop below then consumes every row of one hash. Outside DEV_MODE, or when the column
            // is absent, each row is one picture.
            int matchTypeIndex = -1;
            if (DevUtils.DEV_MODE) {
                matchTypeIndex = aPicsCursor.getColumnIndex("match_type");
            }
            allResults = new ArrayList<>();
            while (!aPicsCursor.isAfterLast()) {
                Picture pic = new Picture();
                String hash = aPicsCursor.getString(hashIndex);
                pic.setHash(hash);
                pic.setDisplayableUri(aPicsCursor.getString(uriIndex));
                if (confIndex != -1) {
                    pic.setImageConfidence(aPicsCursor.getInt(confIndex));
                }

                if (scoreIndex != -1) {
                    pic.setScore(aPicsCursor.getDouble(scoreIndex));
                }

                pic.setMediaType(MediaType.IMAGE);
                pic.setId(aPicsCursor.getLong(mediaIdIndex));
                pic.setMediaLocation(MediaLocation.values()[aPicsCursor.getInt(locationIndex)]);
                pic.setIsFavorite(aPicsCursor.getInt(favouriteIndex) != 0);
                pic.setDate(aPicsCursor.getLong(dateCreatedIndex));
                pic.setMediaSource(MediaSource.values()[aPicsCursor.getInt(mediaSourceIndex)]);
                pic.setFileType(FileType.values()[aPicsCursor.getInt(fileTypeIndex)]);
                if (fullSizeURLIndex != -1) {
                    pic.setFullSizeURL(aPicsCursor.getString(fullSizeURLIndex));
                }
                if (externalIdIndex != -1) {
                    pic.setExternalId(aPicsCursor.getString(externalIdIndex));
                }

                // each hash may have multiple match types. Match types column is only accessible in DEV_MODE
                // collect all the match types to set in the Picture object.
                if (matchTypeIndex != -1) {
                    Set<String> matchTypes = new HashSet<>();
                    String currentHash = hash;
                    // Rows must arrive grouped by hash. For rows (h1,a), (h1,b), (h2,a), the first
                    // picture gets match types a and b, and the cursor is left on the h2 row. On
                    // the last row, currentHash is replaced so that the comparison fails and the
                    // loop ends.
                    while (currentHash.equals(hash)) {
                        matchTypes.add(aPicsCursor.getString(matchTypeIndex));
                        aPicsCursor.moveToNext();
                        if (!aPicsCursor.isAfterLast()) {
                            currentHash = aPicsCursor.getString(hashIndex);
                        } else {
                            currentHash = "";
                        }
                    }
                    pic.setMatchTypes(new ArrayList<>(matchTypes));
                }

                allResults.add(pic);
                // The grouping loop has already advanced the cursor, so the cursor moves here only
                // when match types were not read; moving again would skip a picture.
                if (matchTypeIndex == -1) {
                    aPicsCursor.moveToNext();
                }
            }
            aPicsCursor.close();
        }
        return (allResults);
    }

    /**
     * Reads all rows into pictures the way getPictures does, but without file type, external id or
     * full-size URL, and also builds date section headers. Each Section records the list index
     * where a new formatted day starts. Sections follow the cursor order, so with rows sorted by
     * date each day gets one header; otherwise the same day can get several. The cursor is closed,
     * and a null cursor gives null.
     */
    public static Tuple<List<Picture>, List<TagsDAO.Section>> getPicturesTuple(Cursor aPicsCursor) {
        Tuple<List<Picture>, List<TagsDAO.Section>> allResultsTuple = null;
        if (aPicsCursor != null) {
            aPicsCursor.moveToFirst();
            int mediaIdIndex = aPicsCursor.getColumnIndex("media_id");
            int dateCreatedIndex = aPicsCursor.getColumnIndex("created_at");
            int favouriteIndex = aPicsCursor.getColumnIndex("fav");
            int uriIndex = aPicsCursor.getColumnIndex("uri");
            int locationIndex = aPicsCursor.getColumnIndex("location");
            int hashIndex = aPicsCursor.getColumnIndex("hash");
            int confIndex = aPicsCursor.getColumnIndex("conf");
            int mediaSourceIndex = aPicsCursor.getColumnIndex("source");
            int scoreIndex = aPicsCursor.getColumnIndex("score");

            // init a list to store all results
            List<Picture> allResults = new ArrayList<>();

            // init a list to store the dates headers
            List<TagsDAO.Section> dates = new ArrayList<>();
            String previousTime = null;
            int i = 0;
            // loop all the pics returned until the last one.
            while (!aPicsCursor.isAfterLast()) {
                Picture tPic = new Picture();
                String hash = aPicsCursor.getString(hashIndex);
                tPic.setHash(hash);
                tPic.setDisplayableUri(aPicsCursor.getString(uriIndex));
                if (confIndex != -1) {
                    tPic.setImageConfidence(aPicsCursor.getInt(confIndex));
                }

                if (scoreIndex != -1) {
                    tPic.setScore(aPicsCursor.getDouble(scoreIndex));
                }

                tPic.setMediaType(MediaType.IMAGE);
                tPic.setId(aPicsCursor.getLong(mediaIdIndex));
                tPic.setMediaLocation(MediaLocation.values()[aPicsCursor.getInt(locationIndex)]);
                tPic.setIsFavorite(aPicsCursor.getInt(favouriteIndex) != 0);
                tPic.setDate(aPicsCursor.getLong(dateCreatedIndex));
                tPic.setMediaSource(MediaSource.values()[aPicsCursor.getInt(mediaSourceIndex)]);

                // add the pic result to the results' list
                allResults.add(tPic);

                String currentTime = previousTime;

                // no previous date yet: this is the first iteration.
                if (previousTime == null) {
                    // add a header for the first entry in the results list.
                    String firstEntryTime = OSUtils.millisecondsToHumanDateString(allResults.get(0).getDate(), "MMM dd, yyyy");
                    dates.add(new TagsDAO.Section(i, firstEntryTime));
                    currentTime = firstEntryTime;
                } else {
                    // format the date of the current entry in the results list.
                    currentTime = OSUtils.millisecondsToHumanDateString(allResults.get(i).getDate(), "MMM dd, yyyy");
                    // if there's a date mismatch while iterate over the results list
                    if (!currentTime.equals(previousTime)) {
                        // add a section for the current time
                        dates.add(new TagsDAO.Section(i, currentTime));
                    }
                }
                // Carrying the formatted day forward lets the next row compare against it. For
                // three rows formatted as day A, day A, day B, the first row adds Section(0, A),
                // the second matches A and adds nothing, and the third adds Section(2, B).
                previousTime = currentTime;
                i++;
                aPicsCursor.moveToNext();
            }
            aPicsCursor.close();
            allResultsTuple = new Tuple<>(allResults, dates);
        }
        return (allResultsTuple);
    }

    /**
     * Joins the tag ids into a comma-separated string.
     *
     * @param aTagIDList - tag ids
     */
    public static String getTagIdList(List<Integer> aTagIDList) {
        aTagIDList.toArray(new Integer[aTagIDList.size()]);
        StringBuilder builder = new StringBuilder();
        // For [3, 7, 12] this produces "3,7,12", with no trailing comma because the last index is
        // excluded. An empty list yields no text, and a null element throws while being unboxed.
        for (int i = 0; i < aTagIDList.size(); i++) {
            builder.append(Integer.toString(aTagIDList.get(i)));
            if (i != aTagIDList.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Runs during the upgrade from versions before 24. It turns each picture's stored PicState
     * into a PictureTransferable with the matching TransferState, then bulk-inserts them through
     * the PictureTransferable DAO on the same database handle the upgrade was given.
     */
    private void migrateStatesToPictureTransferable(SQLiteDatabase db) {
        String[] projection = new String[]{
                "media_id",
                "state"
        };
        Cursor picturesCursor = db.query("Pics", projection, null, null, null, null, null);
        List<PictureTransferable> transfersBatch = new ArrayList<>();
        // db.query leaves the cursor before the first row, so the first moveToNext reaches the
        // first row. An empty table skips the loop, and an empty batch is still passed to
        // bulkInsert.
        if (!picturesCursor.isAfterLast()) {
            int mediaIdIndex = picturesCursor.getColumnIndex("media_id");
            while (picturesCursor.moveToNext()) {
                PictureTransferable.Builder builder = new PictureTransferable.Builder();
                PicState state = PicState.values()[picturesCursor.getInt(picturesCursor.getColumnIndex("state"))];
                // UPLOADED and PROCESSED both map to FINISHED. DELETED pictures get no transfer
                // record, because continue skips the build and the add.
                switch (state) {
                    case NOT_UPLOADED:
                        builder.setTransferState(TransferState.NOT_STARTED);
                        break;
                    case UPLOADED:
                        builder.setTransferState(TransferState.FINISHED);
                        break;
                    case PROCESSED:
                        builder.setTransferState(TransferState.FINISHED);
                        break;
                    case DELETED:
                        continue;
                    case FAILED:
                        builder.setTransferState(TransferState.FAILED);
                        break;
                    default:
                        break;
                }
                int mediaId = picturesCursor.getInt(mediaIdIndex);
                PictureTransferable pt = builder.setMediaId(mediaId)
                        .build();
                transfersBatch.add(pt);
            }
        }
        DataManager.getPictureTransferableDAO(null).bulkInsert(db, transfersBatch);
        picturesCursor.close();
    }

    /**
     * Counts pictures tagged with aTagID at exactly aConfidence. The query also joins Media, so
     * only pictures that have a media row are counted. The two ints are inserted with
     * String.format rather than bound. The result stays -1 only if the cursor has no row.
     */
    public int countOfPicturesByTagIdAndConf(int aTagID, int aConfidence) {
        // Build query.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(" count(*) ")
                .append(" FROM ").append("Pics").append(" INNER JOIN ").append("TagdPics")
                .append(" ON ").append("TagdPics").append(".").append("hash")
                .append(" =")
                .append("Pics").append(".").append("hash")
                .append(JOIN_ON_MEDIA_ID)
                .append(" WHERE ").append("TagdPics").append(".").append("tid")
                .append(" =").append("%s")
                .append(" AND ").append("conf")
                .append(" =").append("%s");

        // insert tag ID & confidence to the query
        String query = String.format(builder.toString(), aTagID, aConfidence);
        Cursor counterCursor = getReadableDatabase().rawQuery(query, null);
        int result = -1;
        if (counterCursor.getCount() > 0) {
            counterCursor.moveToFirst();
            result = counterCursor.getInt(0);
        }
        counterCursor.close();
        return result;
    }

    /**
     * <br> Create Pics table
     *
     * @param aDB - sqlite DB
     */
    @Override
    protected void createTable(SQLiteDatabase aDB) {
        // The UNIQUE hash is why the hash update methods in this class deal with conflicts.
        // media_id is required and references Media. The column order here is the order the
        // positional insert statement follows.
        StringBuilder b = new StringBuilder();
        b.append("CREATE TABLE IF NOT EXISTS ").append("Pics").append(" (")
                .append("_id").append(" INTEGER").append(" PRIMARY KEY").append(" AUTOINCREMENT")
                .append(",")
                .append("hash").append(" TEXT").append(" UNIQUE").append(",")
                .append("media_id").append(" INTEGER").append(" NOT NULL ").append(",")
                .append("state").append(" INTEGER").append(",")
                .append("network_external_id").append(" TEXT").append(",")
                .append("full_size_url").append(" TEXT").append(",")
                .append(" FOREIGN KEY").append("(").append("media_id").append(") REFERENCES ")
                .append("Media").append("(").append("media_id").append(")")
                .append(" );");

        b.append("CREATE_UNIQUE_INDEX ").append("media_id_index").append(" ON ").
                append("Pics").append("(media_id);");
        aDB.execSQL(b.toString());
    }

    /**
     * Versions are handled in steps. Below 11 the table is dropped and recreated, and its rows are
     * not kept. From 11 up, each later step runs if oldV predates it: oldV 20 runs both the
     * transfer migration and the rebuild, while oldV 24 runs only the rebuild. newV is not
     * consulted.
     */
    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldV, int newV) {

        // drop and recreate the pics table for all versions prior to 11
        if (oldV < 11) {
            deleteTable(db);
            createTable(db);
        } else {
            if (oldV < 24) {
                migrateStatesToPictureTransferable(db);
            }

            if (oldV < 25) {
                // Rows are read into memory before the table is dropped, and getPictures closes
                // the cursor. match_type is not selected, so each row becomes exactly one picture,
                // even in DEV_MODE.
                String retrievePicturesQuery = "SELECT Pics. * ,Media. *  FROM Pics INNER JOIN Media ON Pics.media_id =Media.media_id";
                Cursor picturesCursor = db.rawQuery(retrievePicturesQuery, null);

                List<Picture> picturesBatch = getPictures(picturesCursor);
                deleteTable(db);
                createTable(db);
                // The Media rows stay, so each picture's row is written back on its media row (found
                // by uri), with NOT_UPLOADED as its state.
                for (Picture picture : picturesBatch) {
                    // OR IGNORE drops a row whose hash repeats, or whose uri finds no Media row
                    // (which would leave media_id NULL), instead of aborting the upgrade.
                    db.execSQL("INSERT OR IGNORE INTO Pics (hash, media_id, state, network_external_id, full_size_url) VALUES (?, (SELECT media_id FROM Media WHERE uri = ?), ?, ?, ?)",
                            new Object[]{picture.getHash(), picture.getDisplayableUri(), PicState.NOT_UPLOADED.ordinal(), picture.getExternalId(), picture.getFullSizeURL()});
                }
            }
        }
    }

    /**
     * aTag is bound as a single value inside IN (?), so it matches one tag id. The returned set
     * holds the source of the first row only, because readSources reads just the current row.
     */
    public Set<MediaSource> getAvailableMediaSources(String aTag) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ")
                .append("Media").append(".").append("source");
        builder.append(" FROM ").append("Pics")
                .append(" INNER JOIN ").append("TagdPics").append(" ON ")
                .append("TagdPics").append(".").append("hash")
                .append(" =")
                .append("Pics").append(".").append("hash")
                .append(JOIN_ON_MEDIA_ID);
        builder.append(" WHERE ").append("TagdPics").append(".").append("tid")
                .append(" IN ").append("(").append(" ? ").append(")");
        Cursor pictureSourceCursor = getReadableDatabase().rawQuery(builder.toString(), new String[]{aTag});
        pictureSourceCursor.moveToFirst();
        Set<MediaSource> result = readSources(pictureSourceCursor);
        pictureSourceCursor.close();
        return result;
    }

    /**
     * Returns the Media uri of the picture with this hash, or null when no row matches. The cursor
     * is closed in both cases.
     */
    public String getFilePathForHash(String hash)
    {
        String columnToGet = "uri";
        String query = "SELECT " + "Media" + "." + columnToGet + " FROM " + getTableName() +
                JOIN_ON_MEDIA_ID +
                " WHERE " + getTableName() + "." + "hash" + " = ? ";
        Cursor filePathCursor = getReadableDatabase().rawQuery(query, new String[]{hash});
        filePathCursor.moveToFirst();
        String result = null;
        if (filePathCursor.getCount() > 0)
        {
            result = filePathCursor.getString(filePathCursor.getColumnIndex(columnToGet));
        }
        filePathCursor.close();
        return result;
    }

    /**
     * Same uri lookup as getFilePathForHash, keyed by the Pics media_id; the int is bound as text.
     */
    public String getFilePathForMediaId(int aMediaId) {
        String columnToGet = "uri";
        String query = "SELECT " + "Media" + "." + columnToGet + " FROM " + getTableName() +
                JOIN_ON_MEDIA_ID +
                " WHERE " + getTableName() + "." + "media_id" + " = ? ";
        Cursor filePathCursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(aMediaId)});
        filePathCursor.moveToFirst();
        String result = null;
        if (filePathCursor.getCount() > 0) {
            result = filePathCursor.getString(filePathCursor.getColumnIndex(columnToGet));
        }
        filePathCursor.close();
        return result;
    }

    /**
     * Returns the hash of the Pics row with this media_id, or null when none exists.
     */
    public String getHashForId(long aMediaId) {
        String hash = null;
        String select = "SELECT " + "hash" + " FROM " + getTableName() +
                " WHERE " + "media_id" + " =" + " ? ";
        Cursor resultsCursor = getReadableDatabase().rawQuery(select, new String[]{String.valueOf(aMediaId)});
        if (resultsCursor != null) {
            resultsCursor.moveToFirst();
            if (!resultsCursor.isAfterLast()) {
                hash = resultsCursor.getString(resultsCursor.getColumnIndex("hash"));
            }
        }
        resultsCursor.close();
        return hash;
    }

    /**
     * Looks the hash up by Media.uri. String.valueOf turns a null path into the text "null", so a
     * null path only matches a row whose uri is that text.
     */
    public String getHashForPath(String filePath) {
        String hash = null;
        String query = "SELECT " + "Pics" + "." + "hash" + " FROM " + "Pics" + JOIN_ON_MEDIA_ID + " WHERE " +
                "Media" + "." + "uri" + " =?";
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(filePath)});
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                hash = cursor.getString(0);
            }
            cursor.close();
        }
        return hash;
    }

    /**
     * Returns the media_id of the Pics row with this hash, or -1 when none matches.
     */
    public long getIdsForHash(SQLiteDatabase aDatabase, String aHash) {
        long mediaId = -1;
        String select = "SELECT " + "media_id" + " FROM " + getTableName() +
                " WHERE " + "hash" + " =" + " ? ";
        Cursor resultsCursor = getReadableDatabase().rawQuery(select, new String[]{aHash});
        if (resultsCursor != null) {
            resultsCursor.moveToFirst();
            if (!resultsCursor.isAfterLast()) {
                mediaId = resultsCursor.getLong(resultsCursor.getColumnIndex("media_id"));
            }
        }
        resultsCursor.close();
        return mediaId;
    }

    /**
     * @param aHash - pic hash.
     * @return -  media Id.
     */
    public long getIdsForHash(String aHash) {
        return getIdsForHash(getReadableDatabase(), aHash);
    }

    /**
     * A null hash gives an empty Picture, not null. A hash with no matching row gives null from
     * getPicture, which replaceHash uses to detect a clash. getPicture closes the cursor.
     */
    public Picture getPictureByHash(String hash) {
        Picture pic;
        if (hash == null) {
            pic = new Picture();
        } else {
            String query = "SELECT Pics. * ,Media. *  FROM Pics" +
                    JOIN_ON_MEDIA_ID
                    + " WHERE Pics.hash = ? ";
            Cursor results = getPictureCursorByHash(hash);
            results.moveToFirst();
            pic = getPicture(results);
        }
        return pic;
    }

    /**
     * Unlike getPictureByHash, a null path gives null. The returned picture's id is the Pics _id,
     * and the cursor is closed by getPicture.
     */
    public Picture getPictureByPath(String path) {
        Picture result = null;
        if (path != null) {
            String query = "SELECT Pics. * ,Media. *  FROM Pics" +
                    JOIN_ON_MEDIA_ID
                    + " WHERE Media.uri = ? ";

            Cursor results = getReadableDatabase().rawQuery(query, new String[]{path});
            results.moveToFirst();
            result = getPicture(results);
        }
        return result;
    }

    /**
     * A null hash gives a null cursor. Otherwise the caller owns the cursor and must close it;
     * getPicture does this when called with it.
     */
    public Cursor getPictureCursorByHash(String aHash) {
        Cursor resultsCursor = null;
        if (aHash != null) {
            String query = "SELECT Pics. * ,Media. *  FROM Pics" +
                    JOIN_ON_MEDIA_ID +
                    " WHERE Pics.hash = ? ";
            resultsCursor = getReadableDatabase().rawQuery(query, new String[]{aHash});
        }
        return resultsCursor;
    }

    /**
     * Builds the tag query and returns an open cursor that the caller must close. Both filter
     * strings must be non-null, because isEmpty is called on them, and they are inserted as
     * written into IN lists. When both are given the filters are ORed: sources "0,1" and file
     * types "2" add AND (Media.source IN (0,1) OR Media.file_type IN (2)). Any ORDER_BY other than
     * DATE or SCORE leaves the order to SQLite.
     */
    public Cursor getPicturesAsCursorByTagIDAndConf(int aTagID, int aConfidence,
                                                    TagContract.ORDER_BY aOrderBy, String aRequestedMediaSourcesAsStringList,
                                                    String aRequestedMediaFileTypesAsStringList) {


        // Build query.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append("Pics").append(".").append(" * ").append(",")
                .append("Media").append(".").append(" * ").append(",")
                .append("TagdPics").append(".").append("conf").append(",")
                .append("TagdPics").append(".").append("score");
        builder.append(" FROM ").append("Pics").append(" INNER JOIN ").append("TagdPics")
                .append(" ON ").append("TagdPics").append(".").append("hash")
                .append(" =").append("Pics").append(".").append("hash")
                .append(JOIN_ON_MEDIA_ID);
        builder.append(" WHERE ").append("TagdPics").append(".").append("tid")
                .append(" =").append("%s").append(" AND ").append("conf")
                .append(" =").append("%s");

        StringBuilder query = new StringBuilder();
        query.append("(");

        if (!aRequestedMediaSourcesAsStringList.isEmpty()) {
            query.append("Media").append(".").append("source").append(" IN ").
                    append("(").append(aRequestedMediaSourcesAsStringList).append(")");
        }

        if (!aRequestedMediaFileTypesAsStringList.isEmpty()) {
            if (!aRequestedMediaSourcesAsStringList.isEmpty()) {
                query.append(" OR ");
            }
            query.append("Media").append(".").append("file_type").append(" IN ").
                    append("(").append(aRequestedMediaFileTypesAsStringList).append(")");
        }
        query.append(")");

        // The parenthesised group is always built, but it is appended only when at least one list
        // is non-empty. With both lists empty, no filter is added and an empty "()" condition is
        // avoided.
        if (!aRequestedMediaFileTypesAsStringList.isEmpty() || !aRequestedMediaSourcesAsStringList.isEmpty()) {
            builder.append(" AND ").append(query.toString());
        }


        if (aOrderBy == TagContract.ORDER_BY.DATE) {
            builder.append(ORDER_BY_DATE);
        } else if (aOrderBy == TagContract.ORDER_BY.SCORE) {
            builder.append(ORDER_BY_SCORE);

        }


        // insert tag ID & confidence to the query
        String queryFormat = String.format(builder.toString(), aTagID, aConfidence);

        return getReadableDatabase().rawQuery(queryFormat, null);

    }

    /**
     * Runs the filtered tag query and reads it into a list. getPictures closes the cursor, and the
     * ids it sets are media ids.
     */
    public List<Picture> getPicturesByTagIDAndConf(int aTagID, int aConfidence,
                                                   TagContract.ORDER_BY aOrderBy, String aRequestedMediaSourcesAsStringList,
                                                   String aRequestedMediaFileTypesAsStringList) {
        Cursor picsCursor = getPicturesAsCursorByTagIDAndConf(aTagID, aConfidence,
                aOrderBy, aRequestedMediaSourcesAsStringList, aRequestedMediaFileTypesAsStringList);
        return getPictures(picsCursor);
    }

    /**
     * When aOrderByScore is true no ORDER BY is added, because this query selects no score column.
     * The hash list text from CommonUtils is placed inside IN (...) as returned. The caller must
     * close the cursor.
     */
    public Cursor getPicturesCursorByHash(List<String> hashes, boolean aOrderByScore) {

        Cursor resultsCursor = null;
        String query;
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append("Pics").append(".").append(" * ").append(",")
                .append("Media").append(".").append(" * ")
                .append(" FROM ").append("Pics")
                .append(JOIN_ON_MEDIA_ID);

        String hashesListString = CommonUtils.stringListToStringedList(hashes);
        builder.append(" WHERE ").append("Pics").
                append(".").append("hash").
                append(" IN ").
                append("(").append(hashesListString).append(")");
        if (!aOrderByScore) {
            builder.append(" ORDER BY ")
                    .append("Media").append(".").append("created_at")
                    .append(" DESC ");
        }
        query = builder.toString();

        resultsCursor = getReadableDatabase().rawQuery(query, null);
        // resultsCursor must be closed by the caller
        return resultsCursor;
    }

    /**
     * Same tag and confidence query without the source or file-type filters, read into pictures
     * plus day section headers. DATE ordering keeps each day contiguous, so each day gets one
     * header.
     */
    public Tuple<List<Picture>, List<TagsDAO.Section>> getPicturesTupleByTagIDAndConf(int aTagID, int aConfidence,
                                                                                      TagContract.ORDER_BY aOrderBy) {
        // Build query.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append("Pics").append(".").append(" * ").append(",")
                .append("Media").append(".").append(" * ").append(",")
                .append("TagdPics").append(".").append("conf").append(",")
                .append("TagdPics").append(".").append("score")
                .append(" FROM ").append("Pics").append(" INNER JOIN ").append("TagdPics")
                .append(" ON ")
                .append("TagdPics").append(".").append("hash")
                .append(" =")
                .append("Pics").append(".").append("hash")
                .append(JOIN_ON_MEDIA_ID)
                .append(" WHERE ").append("TagdPics").append(".").append("tid")
                .append(" =").append("%s")
                .append(" AND ").append("conf")
                .append(" =").append("%s");


        if (aOrderBy == TagContract.ORDER_BY.DATE) {
            builder.append(ORDER_BY_DATE);
        } else if (aOrderBy == TagContract.ORDER_BY.SCORE) {
            builder.append(ORDER_BY_SCORE);
        }

        // insert tag ID & confidence to the query
        String query = String.format(builder.toString(), aTagID, aConfidence);

        // Get all of the pics from DB with that confidence
        Cursor picsCursor = getReadableDatabase().rawQuery(query, null);
        return getPicturesTuple(picsCursor);
    }

    /**
     * Picks one random camera picture that is not a screenshot, created between fromDate and
     * toDate inclusive. Returns a two-element array holding its uri and a relative time phrase
     * formatted by PrettyTime. Both elements are null when nothing matches, but the array itself
     * is always returned.
     */
    public String[] getRandomOnBoardingImage(long fromDate, long toDate) {
        String query = "SELECT " + "Media" + "." + "uri" + "," + "Media" + "." + "created_at" +
                " FROM " +
                "Pics"
                + JOIN_ON_MEDIA_ID
                + " WHERE " + "Media" + "." + "source" + " =" + MediaSource.CAMERA.ordinal() +
                " AND " + "Media" + "." + "file_type" + " !=" + FileType.SCREENSHOT.ordinal() +
                " AND " + "Media" + "." + "created_at" + "<=" + toDate +
                " AND " + "Media" + "." + "created_at" + " >= " + fromDate
                + " ORDER BY "
                + " RANDOM() " + " LIMIT 1";
        Cursor results = getReadableDatabase().rawQuery(query, null);
        results.moveToFirst();
        String imagePath = null;
        String imageTimeAgo = null;
        // The array is created holding nulls. Assigning the locals later does not change it, which
        // is why the values are copied into it explicitly below.
        String[] imagePathAndDate = {imagePath, imageTimeAgo};
        if (results.getCount() > 0) {
            imagePath = results.getString(results.getColumnIndex("uri"));
            long timestamp = results.getLong(results.getColumnIndex("created_at"));
            PrettyTime p = new PrettyTime();
            imageTimeAgo = p.format(new Date((timestamp)));
            imagePathAndDate[0] = imagePath;
            imagePathAndDate[1] = imageTimeAgo;
        }
        results.close();
        return imagePathAndDate;
    }


    /**
     * No ORDER BY is added for score ordering, because this query does not join TagdPics.
     */
    public Cursor getSortedImagesByHashAsCursor(List<String> hashes, boolean aOrderByScore) {

        // Builds the same query as getPicturesCursorByHash; the caller must close the returned
        // cursor.
        String query = "SELECT " + "Pics" + "." + " * " + "," +
                "Media" + "." + " * " +
                " FROM " + "Pics"
                + JOIN_ON_MEDIA_ID
                + " WHERE " + "Pics" + "." + "hash" + " IN " + "(" + CommonUtils.stringListToStringedList(hashes) + ")"
                + (aOrderByScore ? "" : ORDER_BY_DATE);

        return getReadableDatabase().rawQuery(query, null);
    }

    @Override
    public String getTableName() {
        return "Pics";
    }

    /**
     * Inserts each picture as a Media row and then a Pics row, all in one transaction. The method
     * returns timeline items only for pictures whose rows were both inserted. If an exception
     * occurs, it is printed, the whole transaction is rolled back and an empty list is returned.
     */
    public List<TimelineDAO.InsertableTimelineItem> insert(SQLiteDatabase aDB, List<Picture> picList) {
        // Compile statements for inserting media and pics
        SQLiteStatement insertMedia = aDB.compileStatement("INSERT OR IGNORE INTO Media VALUES (?,?,?,?,?,?,?,?)");
        // For Pics, the unbound first placeholder is _id. SQLite binds it as NULL, so an
        // autoincremented id is assigned. Placeholders 2 to 6 follow the column order from
        // createTable.
        SQLiteStatement insertPic = aDB.compileStatement("INSERT OR IGNORE INTO Pics VALUES (?,?,?,?,?,?)");

        aDB.beginTransactionNonExclusive();
        List<TimelineDAO.InsertableTimelineItem> insertedPicIds = new ArrayList<>();
        try {
            // Both statements are reused for every picture. Every placeholder that gets bound is
            // rebound on each pass, so no value carries over from one picture to the next.
            for (Picture pic : picList) {
                // MEDIA insert
                insertMedia.bindLong(2, 0);
                // A missing source is derived from the uri. A screenshot source is stored as
                // CAMERA with the SCREENSHOT file type instead, which matches how
                // getRandomOnBoardingImage filters screenshots out by file type.
                if (pic.getMediaSource() == null) {
                    MediaSource source = MediaDBUtils.getSource(pic.getDisplayableUri());
                    pic.setMediaSource(MediaDBUtils.getSource(pic.getDisplayableUri()));
                    if (source == MediaSource.SCREENSHOTS) {
                        pic.setFileType(FileType.SCREENSHOT);
                        pic.setMediaSource(MediaSource.CAMERA);
                    }
                }

                if (pic.getMediaLocation() == null) {
                    pic.setMediaLocation(MediaLocation.STORAGE);
                }

                // Only pictures in local storage have their creation date read from the file, and
                // only when no date was given.
                if (pic.getDate() == 0 && pic.getMediaLocation() == MediaLocation.STORAGE) {
                    pic.setDate(MediaDBUtils.getOriginalCreationDate(new File(pic.getDisplayableUri())));
                }

                insertMedia.bindLong(3, pic.getMediaSource().ordinal());
                insertMedia.bindLong(4, pic.getMediaLocation().ordinal());
                insertMedia.bindString(5, pic.getDisplayableUri());
                insertMedia.bindLong(6, MediaType.IMAGE.ordinal());
                insertMedia.bindLong(7, pic.getDate());
                insertMedia.bindLong(8, pic.getFileType() != null ? pic.getFileType().ordinal() : FileType.UNKNOWN.ordinal());

                // With INSERT OR IGNORE, executeInsert returns -1 when the Media row is not
                // written. That picture is then skipped: it gets no Pics row and no timeline item.
                long mediaId = insertMedia.executeInsert();

                //add the new media ID to the object
                if (mediaId != -1) {
                    pic.setMediaId(mediaId);
                    // Pic insert
                    if (TextUtils.isEmpty(pic.getHash())) {
                        // An empty or null hash is stored as NULL. SQLite lets many rows hold NULL
                        // in a UNIQUE column.
                        insertPic.bindNull(2);
                    } else {
                        insertPic.bindString(2, pic.getHash());
                    }
                    insertPic.bindLong(3, pic.getMediaId());
                    insertPic.bindLong(4, PicState.NOT_UPLOADED.ordinal());

                    if (TextUtils.isEmpty(pic.getExternalId())) {
                        insertPic.bindNull(5);
                    } else {
                        insertPic.bindString(5, pic.getExternalId());
                    }
                    if (TextUtils.isEmpty(pic.getFullSizeURL())) {
                        insertPic.bindNull(6);
                    } else {
                        insertPic.bindString(6, pic.getFullSizeURL());
                    }
                    // A hash that already exists makes this -1, so the picture's id becomes -1 and
                    // no timeline item is added for it.
                    long picId = insertPic.executeInsert();
                    pic.setId(picId);
                    if (pic.getId() != -1 && mediaId != -1) {
                        insertedPicIds.add(new TimelineDAO.InsertableTimelineItem(MediaItemType.IMAGE, mediaId, pic.getDate()));
                    }
                }
            }
            aDB.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            insertedPicIds.clear();
        } finally {
            aDB.endTransaction();
        }
        return insertedPicIds;
    }

    /**
     * Uses the writable database; the overload above handles the transaction and failures.
     */
    public List<TimelineDAO.InsertableTimelineItem> insert(List<Picture> aPic) {
        return insert(getWritableDatabase(), aPic);
    }

    /**
     * Reads only the cursor's current row, which the caller must already have positioned, and maps
     * its source ordinal to a MediaSource. The set therefore holds one element.
     */
    public Set<MediaSource> readSources(Cursor cursor) {

        Set<MediaSource> availableSources = new HashSet<>();
        // returned cursor holds only one column - the Source
        String columnName = "source";
        int sourceIndex = cursor.getColumnIndex(columnName);
        // Add the source found in this cursor query to the returned list of sources
        int sourceOrdinal = cursor.getInt(sourceIndex);
        MediaSource source = MediaSource.values()[sourceOrdinal];
        availableSources.add(source);
        return availableSources;
    }

    /**
     * Because hash is UNIQUE, any picture that already holds newHash is first removed through
     * DataManager, so that originalHash's row can take the new value. getPictureByHash returns
     * null when no row has newHash, and in that case nothing is removed.
     */
    public void replaceHash(Context context, String originalHash, String newHash) {
        Picture duplicateItem = getPictureByHash(newHash);
        if (duplicateItem != null) {
            DataManager.removeDeletedMediaFromDB(context.getApplicationContext(), Arrays.asList(new DisplayableMedia[]{duplicateItem}));
        }
        ContentValues updateCV = new ContentValues();
        updateCV.put("hash", newHash);
        getWritableDatabase().update(getTableName(), updateCV, "hash" + " = ? ", new String[]{originalHash});
    }

    /**
     * Writes the new date to Media.created_at and to T_TIMELINE.date for this media id; the long
     * id is concatenated into both WHERE clauses. The addition happens before the comparison, so
     * the log prints SUCCESS when the two update counts sum to 2, for example one row in each
     * table.
     */
    public void updateDateByMediaId(long mediaId, long dateCreated){
        // update by media id in the Media table
        ContentValues values = new ContentValues();
        values.put("created_at", dateCreated);
        int mediaUpdateResults = getWritableDatabase().update("Media", values, "media_id" + "=" + mediaId, null);

        // update by media id in Timeline
        values.clear();
        values.put("date", dateCreated);
        int timeLineUpdateResults = getWritableDatabase().update("T_TIMELINE", values, "media_id" + "=" + mediaId, null);
        Log.v("TS_UPDATE", timeLineUpdateResults + mediaUpdateResults == 2 ? "SUCCESS" : "FAILURE");
    }

    /**
     * Resolves the media id from the file path through MediaDAO, then updates the hash on that
     * media id's Pics row.
     */
    public long updateHashByFilePath(String aFilePath, String newHash) {
        long mediaID = MediaDAO.getMediaIdByMediaPath(aFilePath, getReadableDatabase());
        return updateHashByMediaId(newHash, mediaID);
    }

    /**
     * With CONFLICT_IGNORE, a newHash already used by another picture leaves this row unchanged.
     * The return value is the number of rows changed, so 0 means either no row matched or the
     * update hit such a conflict.
     */
    public long updateHashByMediaId(String newHash, long mediaId) {
        ContentValues updateCV = new ContentValues();
        updateCV.put("hash", newHash);
        return getWritableDatabase().updateWithOnConflict("Pics", updateCV, "media_id" + " = " +
                "? ", new String[]{Long.toString(mediaId)}, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateStateByPath(String path, PicState state) {

    }

}
