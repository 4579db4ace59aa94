/*
 * Stores and reads the Media table, the shared record behind pictures and videos, keyed by an
 * autoincrement media_id with a unique uri. Read queries join Media to Pics, Videos or
 * picture_transferable and pass the cursor to populateMediaCursor, which reads media_type on each
 * row and hands it to PicDAO or VideoDAO to build a DisplayableMedia. Large reads first run
 * count(*) and then fetch in pages of 1000 rows. Deletion walks a list inside one transaction,
 * clearing tag, duplicate, event and timeline rows for each item before its Media row, and posts
 * EventBus events. Upgrading from versions 11 to 16 adds file_type and fills it in on a background
 * thread.
 */
package com.telvetra.personalphotos.data.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telvetra.personalphotos.common.events.MediaDeleted;
import com.telvetra.personalphotos.common.events.NearDuplicateChanged;
import com.telvetra.personalphotos.common.events.TagsDownloadUpdate;
import com.telvetra.personalphotos.common.events.UpdateFilter;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.model.PreUploadNetworkImage;
import com.telvetra.personalphotos.common.utils.FileUtils;
import com.telvetra.personalphotos.data.db.contracts.MediaContract;
import com.telvetra.personalphotos.data.db.contracts.PictureContract;
import com.telvetra.personalphotos.data.db.contracts.VideoContract;
import com.telvetra.personalphotos.data.db.enums.MediaLocation;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.enums.MediaType;
import com.telvetra.personalphotos.data.db.enums.TransferState;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Video;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MediaDAO extends SqliteDAO {

    private String TAG = getClass().getSimpleName();

	/**
	 * Column indexes exposed for callers that read Media fields by position rather than by name.
	 */
	public static final int I_IS_FAV = 2;
	public static final int I_SOURCE = 3;
	public static final int I_LOCATION = 4;

	public static final int I_MEDIA_URI = 5;
	public static final int I_MEDIA_TYPE = 6;
	public static final int I_CREATION_DATE = 7;
	public static final int I_FILE_TYPE = 8;

	protected MediaDAO(DataManager dataManager) {
		super(dataManager);
	}

	/**
	 * Path, date and media id of an image queued for upload. Equality, hashing and comparison all
	 * use only the path, so two entries with the same path but different ids count as one in a
	 * set. Being an inner class, each instance needs an enclosing MediaDAO.
	 */
	public class PreUploadImage implements Comparator<PreUploadImage> {
		public String path;
		public long   date;

		public long   mediaId;
		/**
		 * Stays false unless the four-argument constructor sets it.
		 */
		public boolean isOnBoarding = false;

		public PreUploadImage(String path, long date, long mediaId) {
			this.path = path;
			this.date = date;
			this.mediaId = mediaId;
		}

		public PreUploadImage(String path, long date, long mediaId, boolean isOnBoarding) {
			this(path, date, mediaId);
			this.isOnBoarding = isOnBoarding;
		}

		@Override
		public int compare(PreUploadImage lhs, PreUploadImage rhs) {
			// Lexicographic order by String.compareTo, so "/a/b.jpg" sorts before "/a/c.jpg".
			return lhs.path.compareTo(rhs.path);
		}

		@Override
		public boolean equals(Object object) {
			// Kept consistent with hashCode: both depend on path alone.
			PreUploadImage other = (PreUploadImage)object;
			return path.equals(other.path);
		}

		@Override
		public int hashCode() {
			return path.hashCode();
		}
	}

	@Override
	public void deleteTable(SQLiteDatabase db) {
		// Drops only Media. Rows in Pics, Videos and other tables that refer to a media_id are
		// left in place.
		db.execSQL("DROP TABLE IF EXISTS " + getTableName());
	}

	@Override
	public String getTableName() {
		return "Media";
	}

	@Override
	protected void createTable(SQLiteDatabase database) {
		StringBuilder createTableQuery = new StringBuilder();
		// uri is UNIQUE, so a file maps to at most one Media row. file_type defaults to the
		// UNKNOWN ordinal, so rows inserted without a type can be found later for type detection.
		// Enum columns store ordinals, so reordering enum constants changes the meaning of stored
		// values.
		createTableQuery.append("CREATE TABLE IF NOT EXISTS ")
				.append(getTableName())
				.append(" (")
				.append("media_id")
				.append(" INTEGER")
				.append(" PRIMARY KEY")
				.append(" AUTOINCREMENT")
				.append(",")
				.append("fav")
				.append(" INTEGER")
				.append(",")
				.append("source")
				.append(" INTEGER")
				.append(" NOT NULL ")
				.append(",")
				.append("location")
				.append(" INTEGER")
				.append(" NOT NULL ")
				.append(",")
				.append("uri")
				.append(" TEXT")
				.append(" UNIQUE")
				.append(",")
				.append("media_type")
				.append(" INTEGER")
				.append(" NOT NULL ")
				.append(",")
				.append("created_at")
				.append(" INTEGER")
				.append(" NOT NULL ")
				.append(",")
				.append("file_type")
				.append(" INTEGER")
				.append(" DEFAULT ")
				.append(FileType.UNKNOWN.ordinal())
				.append(" );")

				.append("CREATE_UNIQUE_INDEX ")
				.append("media_date_index")
				.append(" ON ")
				.append(getTableName())
				.append("(created_at);")

				.append("CREATE_UNIQUE_INDEX ")
				.append("media_path_index")
				.append(" ON ")
				.append(getTableName())
				.append("(uri);");

		database.execSQL(createTableQuery.toString());
	}

	@Override
	protected void doUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Below version 11 the table is built by createTable, which already includes file_type.
		// Only versions 11 to 16 take the ALTER path.
		if(oldVersion < 11){
			createTable(db);
		} else if(oldVersion < 17){//file type column was added to media, add it and calculate types
			Log.v("UPGRADE_DB", "START");
			StringBuilder alterTable = new StringBuilder();
			alterTable.append("ALTER TABLE ").append(getTableName()).append(" ADD COLUMN ")
					.append("file_type").append(" ").append("INTEGER").append(" DEFAULT ")
					.append(FileType.UNKNOWN.ordinal());
			// The column must exist before the UPDATE statements below can set it. Video rows are
			// then typed directly from media_type.
			db.execSQL(alterTable.toString());
			//update videos
			db.execSQL("UPDATE Media" + " SET " + "file_type" + " =" + FileType.VIDEO.ordinal() + " WHERE " + "media_type" + " =" + MediaType.VIDEO.ordinal());

			// Existing SCREENSHOTS rows get the SCREENSHOT file_type and move to the CAMERA source
			// in the same statement, so the screenshot distinction now lives in file_type.
			db.execSQL("UPDATE Media" + " SET " + "file_type" + " =" + FileType.SCREENSHOT.ordinal() + "," + "source" + " =" + MediaSource.CAMERA.ordinal()  + " WHERE " + "source" + " =" + MediaSource.SCREENSHOTS.ordinal());


			// Runs on its own thread, so doUpgrade returns before the typing of pictures finishes.
			calculateTypes(db);
		}
	}

	/**
	 * Fills file_type for pictures in two passes. The first marks as DOCUMENT each media whose
	 * picture hash has a tag in the DOCUMENT category with a score of at least 1.0. The second
	 * types each picture still UNKNOWN from its path with FileUtils.getFileType and writes all of
	 * them in one batch. The order matters: rows set to DOCUMENT are no longer UNKNOWN, so the
	 * path pass leaves them alone. UpdateFilter is posted at the end so subscribers can refresh.
	 */
	private void calculateTypes(final SQLiteDatabase database){
		new Thread(new Runnable() {
			@Override
			public void run() {
				//find all pictures tagged in the document category at or above the threshold
				StringBuilder allDocuments = new StringBuilder();
				// The inner SELECT picks tag ids in the DOCUMENT category. TagdPics then gives the
				// distinct image hashes tagged with one of them at or above the threshold.
				allDocuments
						.append("SELECT  DISTINCT (").append("TagdPics.hash").append(") ")
						.append("FROM ")
						.append("TagdPics")
						.append(" WHERE ")
						.append("TagdPics").append(".").append("tid")
						.append(" IN ").append("(").append("SELECT Tags.tid FROM Tags WHERE Tags.cid =").append(CategoryID.DOCUMENT)
						.append(") ").append("AND ")
						.append("TagdPics").append(".").append("score")
						.append(" >= ").append(1.0);

				// Media has no hash column, so hashes are turned into media ids through Pics.
				String picture_media_ids = "SELECT" + " " + "Pics.media_id" + " FROM " + "Pics" +
						" WHERE " + "Pics" + "." + "hash" + " IN (" + allDocuments
						.toString() + ")";

				String setDocumentMedia = "UPDATE Media SET file_type =" +
						FileType.DOCUMENT.ordinal() + " WHERE media_id IN (" + picture_media_ids + ")";

				database.execSQL(setDocumentMedia);

				// Passes the upgrade's own database handle, which takes the non-null branch of
				// getAllUnknownFileTypesPaths.
				HashMap<Long, String> pictures_media_ids_path = getAllUnknownFileTypesPaths(database);
				HashMap<Long,Integer> pictures_media_ids_filetype = new HashMap<>();
				for(Long media_id : pictures_media_ids_path.keySet()){
					String path = pictures_media_ids_path.get(media_id);
					FileType type = FileUtils.getFileType(path);
					pictures_media_ids_filetype.put(media_id,type.ordinal());
				}
				// Keys are media ids and values are FileType ordinals. This write opens its own
				// writable database instead of using the passed handle.
				updateFileTypeByHash(pictures_media_ids_filetype);
				EventBus.getDefault().post(new UpdateFilter());
				Log.v("UPGRADE_DB", "FINISH");
			}
		}).start();



	}

	/**
	 * A null mediaType returns every Media row. Otherwise the query filters on the stored ordinal:
	 * the %s is filled by String.format, so an ordinal of 1 gives "media_type =1".
	 */
	public List<DisplayableMedia> getAllMedia(MediaType mediaType) {

		StringBuilder allMediaQuery = new StringBuilder();

		allMediaQuery.append("SELECT ")
				.append(getTableName())
				.append(".")
				.append(" * ")
				.append(" FROM ")
				.append(getTableName());

		if (mediaType != null) {
			allMediaQuery.append(" WHERE ")
					.append(getTableName())
					.append(".")
					.append("media_type")
					.append(" =").append("%s");

			allMediaQuery = new StringBuilder(String.format(allMediaQuery.toString(),
					mediaType.ordinal()));

		}

		// populateMediaCursor closes this cursor after reading it.
		Cursor resultCursor =
				getReadableDatabase().rawQuery(allMediaQuery.toString(), null);

		return populateMediaCursor(resultCursor);
	}

	public List<DisplayableMedia> getAllMediaBySource(MediaSource source) {
		// The inner join with Pics limits results to pictures from the given source, newest
		// created_at first. A null source throws on ordinal().
		final String query = "SELECT "
				+ " * "
				+ " FROM Media"
				+ " INNER JOIN Pics ON Media.media_id =Pics.media_id"
				+ " WHERE source ="
				+ source.ordinal()
				+ " ORDER BY created_at DESC ";

		List<DisplayableMedia> res = new ArrayList<>();
		Cursor c = getReadableDatabase().rawQuery(query, null);
		if (c != null) {
			res = populateMediaCursor(c);
		}

		return res;
	}

	/**
	 * Returns uri and media_id for every picture from the source whose transfer has not started,
	 * newest first. It counts the rows once and then reads them in pages of 1000.
	 */
	public List<PreUploadNetworkImage> getAllUnUploadedNetworkImages(MediaSource source) {
		int size = 1000;
		Integer p=TransferState.NOT_STARTED.ordinal();
		Integer s=source.ordinal();
		Cursor result =
				getReadableDatabase()
						.rawQuery(
								"SELECT "
										+
										" count(*) "
										+
										" FROM Media"
										+
										" INNER JOIN picture_transferable ON Media.media_id =picture_transferable.media_id"
										+
										" WHERE picture_transferable.transfer_state ="
										+
										p
										+
										" AND source =" + s,
								null);

		int count = 0;
		// If no row comes back, count stays 0, which gives zero pages and an empty list.
		if (result.moveToFirst()) {
			count = result.getInt(0);
			result.close();
		}

		// Ceiling division: a count of 2500 gives 2 full pages plus a remainder of 500, so pages
		// becomes 3.
		int pages = (count / (1000));
		// in case of last page
		if ((count % (1000)) > 0) {
			pages += 1;
		}

		StringBuilder query = new StringBuilder();
		query.append("SELECT ")
				.append(getTableName())
				.append(".")
				.append("uri")
				.append(",")
				.append(getTableName())
				.append(".")
				.append("media_id")
				.append(" FROM ")
				.append(getTableName())
				.append(" INNER JOIN ")
				.append("picture_transferable")
				.append(" ON ")
				.append(getTableName())
				.append(".")
				.append("media_id")
				.append(" =")
				.append("picture_transferable")
				.append(".")
				.append("media_id")
				.append(" WHERE ")
				.append("picture_transferable")
				.append(".")
				.append("transfer_state")
				.append(" =")
				.append(TransferState.NOT_STARTED.ordinal())
				.append(" AND ")
				.append("source")
				.append(" =")
				.append(source.ordinal())
				.append(" ORDER BY ")
				.append("created_at")
				.append(" DESC ").append(" LIMIT ").append("%s").append(",").append("%s");


		List<PreUploadNetworkImage> images = new ArrayList<PreUploadNetworkImage>();

		// The LIMIT values add up to the earlier count, so at most count rows are read even if
		// matching rows appear between the queries.
		for (int i = 0; i < pages; i++) {

			StringBuilder pagedQuery;
			Cursor resultCursor;
			// The last page asks only for what remains. With count 2500, page i=2 uses LIMIT
			// 2000,500, while earlier pages use LIMIT offset,1000.
			if (i == pages - 1) {
				pagedQuery = new StringBuilder(String.format(query.toString(),
						i * size,
						(count) - (i * size)));
			} else {
				pagedQuery = new StringBuilder(String.format(query.toString(),
						(i * size),
						size));

			}

			resultCursor =
					getReadableDatabase().rawQuery(pagedQuery.toString(), null);
			if (resultCursor != null) {
				resultCursor.moveToFirst();
				while (!resultCursor.isAfterLast()) {
					// Column 0 is uri and column 1 is media_id, following the SELECT order.
					PreUploadNetworkImage image = new PreUploadNetworkImage(resultCursor.getString(0), resultCursor.getLong(1));
					images.add(image);
					resultCursor.moveToNext();
				}

				resultCursor.close();
			}
		}

		Logger.d("MediaDAO", "getAllUnuploadedNetworkMedia: " + images.size() +" items");

		return images;
	}

	/**
	 * Maps media_id to uri for pictures only (through the inner join with Pics) whose file_type is
	 * still UNKNOWN. A null db falls back to the readable database, which lets calculateTypes
	 * supply its own handle.
	 */
	public HashMap<Long, String> getAllUnknownFileTypesPaths(SQLiteDatabase db) {
		final String query = "SELECT " + "Media" + "."
				+ "media_id" + ","
				+ "Media" + "."
				+ "uri"
				+ " FROM Media"
				+ " INNER JOIN Pics ON Pics.media_id =Media.media_id"
				+ " WHERE " + "Media" + "."
				+ "file_type" + " =" + FileType.UNKNOWN.ordinal();

		HashMap<Long,String> res = new HashMap<>();
		Cursor c = null;

		if(db == null){
			c = getReadableDatabase().rawQuery(query, null);
		} else {
			c = db.rawQuery(query, null);
		}
		if (c != null) {

			c.moveToFirst();
			while (!c.isAfterLast()) {
				long pic_id = c.getLong(0);
				String pic_path = c.getString(1);
				res.put(pic_id, pic_path);
				c.moveToNext();
			}
			c.close();

		}

		return res;
	}

	/**
	 * Distinct source ordinals are mapped back through MediaSource.values(). A stored value
	 * outside the enum's range would throw ArrayIndexOutOfBoundsException.
	 */
	public List<MediaSource> getAllSources() {
		Cursor resultCursor =
				getReadableDatabase().rawQuery(
						"SELECT "
								+ " DISTINCT "
								+ "Media"
								+ "."
								+ "source"
								+ " FROM " + "Media",
						null);
		resultCursor.moveToFirst();
		int sourceIndex =
				resultCursor.getColumnIndex("source");
		List<MediaSource> AllSources = new ArrayList<>();

		while (!resultCursor.isAfterLast()) {

			AllSources.add(MediaSource.values()[resultCursor
					.getInt(sourceIndex)]);
			resultCursor.moveToNext();
		}
		resultCursor.close();
		return AllSources;
	}

	/**
	 * Synchronized on this DAO, so concurrent callers run one at a time. The left outer joins keep
	 * each Media row once, with the other kind's columns null. The count uses the same joins, so
	 * the paging below lines up with the rows it reads.
	 */
	public synchronized List<DisplayableMedia> getAllMedia() {

		int size = 1000;

		Cursor result =
				getReadableDatabase()
						.rawQuery(
								"SELECT "
										+
										" count(*) "
										+
										" FROM ((Media LEFT OUTER JOIN Pics ON Pics.media_id =Media.media_id)"
										+
										" LEFT OUTER JOIN Videos ON Videos.media_id =Media.media_id)", null);
		// count(*) always yields exactly one row, so moveToFirst has a row to read.
		result.moveToFirst();
		int count = result.getInt(0);
		result.close();
		int pages = (count / (1000));
		// in case of last page
		if ((count % (1000)) > 0) {
			pages += 1;
		}

		StringBuilder query = new StringBuilder();

		// Selects the column lists of Media, Pics and Videos together, so getMedia can find
		// media_type by name and delegate building to the picture or video reader.
		query.append("SELECT ")
				.append(MediaContract.getSelectAllQuery()).append(",").append(PictureContract.getSelectAllQuery()).append(",").append(VideoContract.getSelectAllQuery())
				.append(" FROM ")
				.append("((" + "Media LEFT OUTER JOIN Pics ON Pics.media_id =Media.media_id)")
				.append(" LEFT OUTER JOIN Videos ON Videos.media_id =Media.media_id)")
				.append(" LIMIT ")
				.append("%s")
				.append(",")
				.append("%s");

		List<DisplayableMedia> res = new ArrayList<>();

		for (int i = 0; i < pages; i++) {

			StringBuilder pagedQuery;
			// Same paging as getAllUnUploadedNetworkImages: full pages of 1000, then the remainder
			// on the last one.
			if (i == pages - 1) {
				pagedQuery = new StringBuilder(String.format(
						query.toString(),
						i * size,
						(count) - (i * size)));
			} else {
				pagedQuery = new StringBuilder(String.format(query.toString(),
						(i * size),
						size));
			}
			Cursor resultCursor =
					getReadableDatabase().rawQuery(pagedQuery.toString(), null);

			res.addAll(populateMediaCursor(resultCursor));
		}

		Logger.d("MediaDAO", "getAllMediaNew: " + res.size()+" items");

		return res;
	}

	/**
	 * The LIKE pattern has a leading %, so any uri ending with filePath matches. For example,
	 * "IMG_1.jpg" matches "/sdcard/DCIM/IMG_1.jpg". SQLite's LIKE ignores ASCII case by default.
	 */
	public boolean doesFileExist(String filePath ){
		String query = "SELECT " + " count(*) " + " FROM "
				+ getTableName() + " WHERE "+ "uri" + " LIKE " + "?";

		int count = 0;
		boolean res = false;
		Cursor c = getReadableDatabase().rawQuery(query, new String[] {"%" + filePath});
		if(c != null){
			c.moveToFirst();
			count = c.getInt(0);
			if(count > 0){
				res = true;
			}
			c.close();
		}

		return res;
	}

	/**
	 * Deletes each given media inside one transaction and returns a map from picture hash to media
	 * id for the pictures handled. For a picture, the dependent rows and relations are cleared
	 * first (tag covers and counts, TagdPics, near-duplicates, event relations, Pics). For a
	 * video, only its Videos row is removed. The T_TIMELINE and Media rows are then deleted for
	 * both kinds.
	 */
	public HashMap<String, Long> removeDeletedMedia(List<DisplayableMedia> medias, Context context) {
		SQLiteDatabase db = getWritableDatabase();
		HashMap<String, Long>  deletedImageHashes = new HashMap<>();

		db.beginTransaction();

		NearDuplicateChanged duplicateChanged = null;
		boolean deletedFlag = false;
		for (DisplayableMedia media : medias) {
			long mediaId = media.getMediaId();
			try {

				if (media instanceof Picture) {

					Picture pic = (Picture) media;
					String imageHash = pic.getHash();

					String[] where = new String[1];
					where[0] = Long.toString(mediaId);

					// Deleting an image that serves as a tag cover sets a preference flag so tags
					// are refreshed later.
					if(imageHash!=null && DataManager.getTagsDAO(context).isImageTagCover(imageHash)){
						PreferenceManager.getDefaultSharedPreferences(context).edit()
								.putBoolean("pref_force_tag_update", true).apply();
					}

					if(imageHash!=null){
						// Tag ids are read before this hash's TagdPics rows are deleted below.
						List<Integer> tagIDs = DataManager.getTaggedPicsDAO(context).getTagIDsForHash(imageHash);
						if(tagIDs.size()>0){
							DataManager.getTagsDAO(context).recalculateCoverAndPhotoCount(tagIDs);
						}
					}

					if (imageHash != null) {
						db.delete("TagdPics", "hash"
										+ " = ? ",
								new String[] {imageHash});
					}

					// Kept outside the try block so it can be posted after the item's deletes.
					duplicateChanged = DataManager.getNearDuplicateDao(context).onImageDeleted(mediaId);
					DataManager.getEventMediaRelationDAO(context).onImageDeleted(context,mediaId);

					int deletedRows = db.delete("Pics",
							"media_id" + " = ? ",
							where);

					if (deletedRows > 0) {
						// no-op
					}

					deletedImageHashes.put(imageHash, mediaId);

				} else if (media instanceof Video) {
					Video vid = (Video) media;

					String where[] = new String[1];
					where[0] = Long.toString(mediaId);

					int deletedRows = db.delete("Videos",
							"media_id" + " = ? ",
							where);
					if (deletedRows > 0) {
						// no-op
					}

				}

				String where[] = new String[1];
				where[0] = Long.toString(mediaId);
				int deletedRows = db.delete("T_TIMELINE",
						"media_id = ? ",
						where);

				if (deletedRows > 0) {
					// no-op
				}

				deletedRows = db.delete(getTableName(),
						"media_id" + " = ? ",
						where);

				// Set only when the Media row itself was removed. The MediaDeleted event depends
				// on it.
				deletedFlag = (deletedRows > 0);

			} catch (Exception e) {
				Logger.d("DeleteFlow", "exception: "+e.getMessage());
				e.printStackTrace();
			}

			if (deletedFlag) {
				// Sticky posts are also delivered to subscribers that register later.
				EventBus.getDefault().postSticky(new MediaDeleted(mediaId));
			}
			if(duplicateChanged!=null){
				EventBus.getDefault().postSticky(duplicateChanged);
			}
			// Posted once per item, whether or not that item's delete succeeded.
			EventBus.getDefault().postSticky(new TagsDownloadUpdate(true));

		}
		// Because exceptions are caught inside the loop, the transaction commits whatever deletes
		// did succeed.
		db.setTransactionSuccessful();
		db.endTransaction();
		return deletedImageHashes;
	}

	/**
	 * Sets file_type by media_id. One compiled UPDATE is reused, with its bindings reset for each
	 * entry, inside a single transaction. If the loop throws, the finally block ends the
	 * transaction before setTransactionSuccessful, so the batch rolls back, and the statement is
	 * closed either way.
	 */
	public void updateFileTypeByHash(HashMap<Long, Integer> pictures_media_ids_filetype) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "UPDATE " + "Media"
				+ " SET "
				+ "file_type"
				+ " =?"
				+ " WHERE "
				+ "media_id"
				+ " =?";
		SQLiteStatement stmt = db.compileStatement(sql);
		db.beginTransaction();
		try {
		for (Long media_id : pictures_media_ids_filetype.keySet()) {

			int file_type = pictures_media_ids_filetype.get(media_id);
			stmt.bindLong(1, file_type);
			stmt.bindLong(2, media_id);
			stmt.executeInsert();
			stmt.clearBindings();
		}

		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			stmt.close();
		}
	}

	/**
	 * Selects only uri and builds a Picture with just the displayable uri set. There is no join
	 * with Pics, so video rows at that location are returned as Picture objects too.
	 */
	public List<com.telvetra.personalphotos.data.db.model.Picture> getPicturesByLocation(MediaLocation mediaLocation) {
		String query = String.format(
				"SELECT Media.uri FROM Media WHERE Media.location =%s",
				mediaLocation.ordinal());
		Cursor resultCursor =
				getReadableDatabase().rawQuery(query, null);
		resultCursor.moveToFirst();
		int uriIndex =
				resultCursor.getColumnIndex("uri");
		List<com.telvetra.personalphotos.data.db.model.Picture> pics = new ArrayList<>();
		while (!resultCursor.isAfterLast()) {
			com.telvetra.personalphotos.data.db.model.Picture pic = new com.telvetra.personalphotos.data.db.model.Picture();
			pic.setDisplayableUri(resultCursor
					.getString(uriIndex));
			pics.add(pic);
			resultCursor.moveToNext();
		}
		resultCursor.close();
		return pics;
	}

	/**
	 * Chooses the builder from the media_type ordinal. Any type other than IMAGE or VIDEO leaves
	 * the result null.
	 */
	public static DisplayableMedia getMedia(Cursor resultCursor) {
		MediaType mediaType =
				MediaType.values()[resultCursor
						.getInt(resultCursor
								.getColumnIndex("media_type"))];
		DisplayableMedia media = null;
		switch (mediaType) {
			case IMAGE:
				media = PicDAO.getPicture(resultCursor, false);
				break;
			case VIDEO:
				media = VideoDAO.getVideo(resultCursor, false);
				break;
		}
		return media;
	}

	/**
	 * Static and takes a database handle, so it runs without this DAO's own connection. uri is
	 * unique, so at most one row matches exactly, and -1 means none did.
	 */
	public static long getMediaIdByMediaPath(final String path, final SQLiteDatabase db) {
		final String query = "SELECT " + "Media" + "."
				+ "media_id" + " FROM " + "Media"
				+ " WHERE " + "Media" + "."
				+ "uri" + " =" + "?";
		final Cursor resultCursor = db.rawQuery(query, new String[] {path});

		long id = -1;

		if (resultCursor != null) {
			resultCursor.moveToFirst();

			if (!resultCursor.isAfterLast()) {

				id = resultCursor.getLong(0);
			}

			resultCursor.close();
		}

		return id;
	}

	/**
	 * Reads every row from the start and then closes the cursor, so callers must not reuse it.
	 * Entries can be null when getMedia meets an unhandled type.
	 */
	public static List<DisplayableMedia> populateMediaCursor(Cursor resultCursor) {
		resultCursor.moveToFirst();
		List<DisplayableMedia> pictures = new ArrayList<>();
		while (!resultCursor.isAfterLast()) {
			DisplayableMedia media = getMedia(resultCursor);
			pictures.add(media);
			resultCursor.moveToNext();
		}
		resultCursor.close();
		return pictures;
	}

	/**
	 * Uses the same three-table join as getAllMedia() and binds the id as a string parameter. It
	 * returns null when no Media row has that id.
	 */
	public DisplayableMedia getMediaByMediaId(String media_id) {
		String media_query = "SELECT " + MediaContract.getSelectAllQuery() + "," +
				PictureContract.getSelectAllQuery() + "," +
				VideoContract.getSelectAllQuery() +
				" FROM " +
				"((" + "Media LEFT OUTER JOIN Pics ON Pics.media_id =Media.media_id)" +
				" LEFT OUTER JOIN Videos ON Videos.media_id =Media.media_id) WHERE " + "Media.media_id = ? " + " LIMIT 1";

		Cursor c = getReadableDatabase().rawQuery(media_query, new String[] {media_id});
		DisplayableMedia ret_media = null;
		if (c.moveToFirst()) {
			ret_media = getMedia(c);
		}

		c.close();

		return ret_media;
	}

}
