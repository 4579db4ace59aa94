/*
 * Stores video metadata in the Videos table, whose rows reference Media rows by media_id, and
 * turns joined cursor rows back into Video models by column name. insert writes a Media row and
 * then a Videos row for each video in a single transaction, and hands back timeline entries for
 * the rows that were stored. removeByMediaId deletes both rows for one media_id.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.enums.MediaItemType;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.MediaType;
import com.telvetra.personalphotos.data.db.model.Video;
import com.telvetra.personalphotos.data.db.utils.MediaDBUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoDAO extends SqliteDAO {
    /**
     * Bind positions in the Videos insert; position 1 is the _id, which is left NULL.
     */
    static final int I_MEDIA_ID = 2;
    static final int I_VIDEO_DURATION = 3;


    protected VideoDAO(DataManager dbManager) {
        super(dbManager);
    }

    public static Video getVideo(Cursor cursor) {
        return getVideo(cursor, true);
    }

    /**
     * Reads columns by name, so it works on any cursor that has the Media and Videos columns, such
     * as the timeline join. Returns null when the cursor is already past the last row. Closes the
     * cursor only when asked; the one-argument form always closes it.
     */
    public static Video getVideo(Cursor cursor, boolean shouldCloseCursor) {
        Video video = null;
        if (!cursor.isAfterLast()) {
            video = new Video();
            video.setMediaId(cursor.getLong(cursor.getColumnIndex("media_id")));
            video.setVideoLength(cursor.getString(cursor.getColumnIndex("video_duration")));
            video.setDate(cursor.getLong(cursor.getColumnIndex("created_at")));
            video.setIsFavorite((cursor.getInt(cursor.getColumnIndex("fav")) != 0));
            video.setDisplayableUri(cursor.getString(cursor.getColumnIndex("uri")));
            video.setMediaType(MediaType.VIDEO);
            // source and location are stored as enum ordinals and are mapped back by index.
            video.setMediaSource(MediaSource.values()[cursor.getInt(cursor.getColumnIndex("source"))]);
            video.setMediaLocation(MediaLocation.values()[cursor.getInt(cursor.getColumnIndex("location"))]);
        }
        if (shouldCloseCursor) {
            cursor.close();
        }

        return video;
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        StringBuilder query = new StringBuilder();
        query.append("CREATE TABLE IF NOT EXISTS ")
                .append("Videos")
                .append(" (")
                .append("_id").append(" INTEGER")
                .append(" PRIMARY KEY")
                .append(" AUTOINCREMENT")
                .append(",").append("media_id").append(" INTEGER")
                .append(" NOT NULL ")
                .append(",").append("video_duration").append(" TEXT")
                .append(" NOT NULL ")
                .append(",")
                .append(" FOREIGN KEY").append("(").append("media_id").append(") REFERENCES ")
                .append("Media").append("(").append("media_id").append(")")
                .append(" );");
        query.append("CREATE_UNIQUE_INDEX ").append("media_id_index")
                .append(" ON ").append("Videos").append("(media_id);");
        db.execSQL(query.toString());
    }

    @Override
    public void deleteTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Videos");
    }

    @Override
    protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 12) {
            createTable(db);
        }
    }

    @Override
    public String getTableName() {
        return "Videos";
    }

    /**
     * Fills in missing source, location and date on the passed Video objects, then writes a Media
     * row and a Videos row for each one. Only videos whose two inserts both produced a row id
     * yield an InsertableTimelineItem. Nothing is written to the timeline here.
     */
    public List<TimelineDAO.InsertableTimelineItem> insert(List<Video> videos) {
        SQLiteDatabase db = getWritableDatabase();
        String mediaInsertQuery = "INSERT OR IGNORE INTO " + "Media" + " VALUES (?,?,?,?,?,?,?,?)";
        String videoInsertQuery = "INSERT OR IGNORE INTO " + "Videos" + " VALUES (?,?,?)";
        SQLiteStatement mediaStatement = db.compileStatement(mediaInsertQuery);
        SQLiteStatement videoStatement = db.compileStatement(videoInsertQuery);
        db.beginTransactionNonExclusive();
        List<TimelineDAO.InsertableTimelineItem> timelineItems = new ArrayList<>();
        try {
        for (Video video : videos) {
            // A missing source is derived from the URI, a missing location defaults to STORAGE,
            // and a zero date is read from the file.
            if (video.getMediaSource() == null) {
                video.setMediaSource(MediaDBUtils.getSource(video.getDisplayableUri()));
            }
            if (video.getMediaLocation() == null) {
                video.setMediaLocation(MediaLocation.STORAGE);
            }
            if (video.getDate() == 0) {
                video.setDate(MediaDBUtils.getOriginalCreationDate(new File(video.getDisplayableUri())));
            }
            // Media position 1 is never bound, so SQLite uses NULL for it; bindings are not
            // cleared, so each video overwrites positions 2 to 8.
            mediaStatement.bindLong(2, 0L);
            mediaStatement.bindLong(3, video.getMediaSource().ordinal());
            mediaStatement.bindLong(4, video.getMediaLocation().ordinal());
            mediaStatement.bindString(5, video.getDisplayableUri());
            mediaStatement.bindLong(6, MediaType.VIDEO.ordinal());
            mediaStatement.bindLong(7, video.getDate());
            mediaStatement.bindLong(8, video.getFileType().ordinal());
            long mediaId = mediaStatement.executeInsert();
            // With OR IGNORE, an ignored row makes executeInsert return -1, so that video gets no
            // Videos row and no timeline item.
            if (mediaId != -1) {
                video.setMediaId(mediaId);
                videoStatement.bindLong(I_MEDIA_ID, video.getMediaId());
                videoStatement.bindString(I_VIDEO_DURATION, video.getVideoLength());
                video.setId(videoStatement.executeInsert());
                if ((video.getId() != -1) && (mediaId != -1)) {
                    TimelineDAO.InsertableTimelineItem item = new TimelineDAO.InsertableTimelineItem(MediaItemType.VIDEO, mediaId, video.getDate());
                    timelineItems.add(item);
                }
            }
        }
        // Commits the whole batch; an exception skips this line, so endTransaction rolls back all
        // rows.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return timelineItems;

    }

    /**
     * Removes the Videos row and then the Media row for one media_id, each with its own delete
     * call outside a transaction.
     */
    public void removeByMediaId(long mediaId) {

        DataManager.getMediaDAO(null);

        // The Videos row goes first because it references Media through a foreign key.
        long deleted = this.getWritableDatabase().delete("Videos", "media_id" + " = ? ", new String[]{Long.toString(mediaId)});
        long deletedMedia = this.getWritableDatabase().delete("Media", "media_id" + " = ? ", new String[]{Long.toString(mediaId)});
        if (deleted != -1 && deletedMedia != -1) {
            Logger.d("DeleteFlow", "deletedVideoForMediaId:" + mediaId);
        }
    }

}
