/*
 * Holds the SQLite schema of the Tags table and the SQL text the data layer runs against it. Each
 * column has a name constant and a 1-based position constant (I_*). CREATE_TABLE makes tid the
 * INTEGER PRIMARY KEY and adds a unique index on label, so no two rows can hold the same label
 * text. Several read queries join Tags to Pics on the cover hash and Pics to Media on media_id to
 * return each tag's cover uri and state, so tags without a matching cover row drop out. Strings
 * with %s must be formatted by the caller first, and their ? markers are bound afterwards in order
 * of appearance.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.Tag;

/**
 * DB Scheme for tags
 */
public class TagContract implements BaseColumns {

  /**
   * Table name that qualifies columns as Tags.<column> across the queries below; the literal
   * "Tags.tid" in GET_BROWSABLE_TAGS_COUNT_FOR_CATEGORY does not follow this constant. BaseColumns
   * lends the _ID name, but the table has no _id column: tid is declared INTEGER PRIMARY KEY,
   * which SQLite treats as an alias of the rowid, so an insert that leaves tid null gets the next
   * rowid.
   */
  public static final String TABLE_NAME = "Tags";

  /////////////////////////////////////////////////////////////////////////////////////
  //// Columns
  /////////////////////////////////////////////////////////////////////////////////////
  /**
   * Column count
   */
  public static final int COLUMN_COUNT = 14;

  /**
   * Column Name - tag id
   */
  public static final String COLUMN_TAG_ID = "tid";

  /**
   * Column Number - tag id
   */
  public static final int I_TAG_ID = 1;

  /**
   * Column Name - category id
   */
  public static final String COLUMN_CAT_ID = "cid";

  /**
   * Column Number - category id
   */
  public static final int I_CAT_ID = 2;

  /**
   * Column Name - label
   */
  public static final String COLUMN_LABEL = "label";

  /**
   * Column Number - label
   */
  public static final int I_LABEL = 3;

  /**
   * Column Name - hash
   */
  public static final String COLUMN_COVER_HASH = "chash";

  /**
   * Column Number - hash
   */
  public static final int I_COVER_HASH = 4;

  /**
   * Column Name - updated
   */
  public static final String COLUMN_UPDATED_ON = "updated";

  /**
   * Column Number - updated
   */
  public static final int I_UPDATED_ON = 5;

  /**
   * Column Name - meta1
   */
  public static final String COLUMN_META1 = "meta1";

  /**
   * Column Number - meta1
   */
  public static final int I_META1 = 6;

  /**
   * Column Name - meta2
   */
  public static final String COLUMN_META2 = "meta2";

  /**
   * Column Number - meta2
   */
  public static final int I_META2 = 7;

  /**
   * Column Name - total number of pictures attached to this tag
   */
  public static final String COLUMN_TOTAL_PICS = "total";

  /**
   * Column Number - total number of pictures attached to this tag
   */
  public static final int I_TOTAL_PICS = 8;

  /**
   * Column Name - view type
   */
  public static final String COLUMN_VIEW_TYPE = "view_type";

  /**
   * Column Number - view type
   */
  public static final int I_VIEW_TYPE = 9;

  /**
   * Column Name - suggested_tag_type
   */
  public static final String COLUMN_SUGGESTED_TAG_TYPE = "suggested_tag_type";

  /**
   * Column Number - suggested_tag_type
   */
  public static final int I_SUGGESTED_TAG_TYPE = 10;

  /**
   * Column Name - Taxonomy domain id
   */
  public static final String COLUMN_TAXONOMY_DOMAIN_ID = "taxonomy_domain_id";

  /**
   * Column Number - Taxonomy domain id
   */
  public static final int I_TAXONOMY_DOMAIN_ID = 11;

  /**
   * Column Name -album_score
   */
  public static final String COLUMN_ALBUM_SCORE = "album_score";

  /**
   * Column Number -album_score
   */
  public static final int I_ALBUM_SCORE = 12;

  /**
   * Column Name - newest_pic_creation_date
   */
  public static final String COLUMN_NEWEST_PIC_CREATION_DATE = "newest_pic_creation_date";

  /**
   * Column Number - newest_pic_creation_date
   */
  public static final int I_NEWEST_PIC_CREATION_DATE = 13;

  /**
   * Column Name - order inside My Stuff
   */
  public static final String COLUMN_ME_ORDER = "me_order";

  /**
   * Column Number - me_order
   */
  public static final int I_ME_ORDER = 14;

  /**
   * Column Name - Should we show the tag with a horizontal layout
   */
  public static final String COLUMN_HORIZONTAL_COVER = "horizontal_cover";
  /**
   * Column Number - Should we show the tag with horizontal layout
   */
  public static final int I_HORIZONTAL_COVER = 15;
  /**
   * Create Table SQL
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
                                            TABLE_NAME + " (" + COLUMN_TAG_ID + " INTEGER PRIMARY KEY," +
                                            COLUMN_CAT_ID + " INTEGER," +
                                            COLUMN_LABEL + " TEXT," +
                                            COLUMN_COVER_HASH + " TEXT," +
                                            COLUMN_UPDATED_ON + " INTEGER," +
                                            COLUMN_META1 + " TEXT," +
                                            COLUMN_META2 + " TEXT," +
                                            COLUMN_TOTAL_PICS + " INTEGER," +
                                            COLUMN_VIEW_TYPE + " INTEGER," +
                                            COLUMN_SUGGESTED_TAG_TYPE + " INTEGER," +
                                            COLUMN_TAXONOMY_DOMAIN_ID + " INTEGER," +
                                            COLUMN_ALBUM_SCORE + " REAL," +
                                            COLUMN_NEWEST_PIC_CREATION_DATE + " INTEGER," +
                                            COLUMN_ME_ORDER + " INTEGER DEFAULT 0," +
                                            COLUMN_HORIZONTAL_COVER +
                                            " INTEGER DEFAULT " + Tag.CoverOrientation.UNSPECIFIED + " );" +
      //indices:
                                            "CREATE UNIQUE INDEX " + "tag_label_index" + " ON " + TABLE_NAME + " (" +
                                            COLUMN_LABEL + ");";

  /////////////////////////////////////////////////////////////////////////////////////
  //// Queries
  /////////////////////////////////////////////////////////////////////////////////////
  public static final String PERSON_LATEST_PHOTO_SQL = "SELECT ref_person_id,MAX(created_at) AS created_at FROM " +
                                                       "person_photo" + " INNER JOIN " + "Media" +
                                                       " ON " + "photo_id" + " =" + "media_id" + // First we get the latest photo of each person
                                                       " GROUP BY " + "ref_person_id" + " ORDER BY " +
                                                       "ref_person_id" + "," + "created_at" + " DESC ";

  /**
   * Minimum album size for recommended searches. RANDOM_TAG_BY_CATEGORY_QUERY keeps only tags with
   * more pictures than this; the other random-tag queries take their count threshold as a bound
   * parameter instead.
   */
  public static final int RECOMMENDED_SEARCHES_ALBUM_MIN_SIZE = 5;

  /**
   * Query prefix for counting tags by name
   */
  private static final String GET_TAGS_COUNT_BY_NAME_SQL = "SELECT " + " count(*) " + " FROM " + TABLE_NAME + " WHERE " +
                                                           "LOWER" + "(" + COLUMN_LABEL + ")" + " LIKE ";

  /**
   * Query prefix for getting a label by tag id
   */
  private static final String GET_LABEL_BY_ID_SQL = "SELECT " + COLUMN_LABEL + " FROM " + TABLE_NAME + " WHERE " +
                                                    COLUMN_TAG_ID + " =";
  /**
   * Picks random search-visible tags. The two inner joins keep only tags whose chash matches a
   * Pics.hash whose media_id exists in Media, and tid 0 is always left out. The view_type list
   * comes from TagsDAO.getViewTypeQuery(SEARCH_ONLY) once, when this class is initialized. Bind
   * two values in order: an exclusive lower bound on total, then the row limit; binding 5 and 10
   * returns at most 10 tags having 6 or more pictures. Columns arrive as label, tid, total, chash,
   * cid, album_score, taxonomy_domain_id, suggested_tag_type, uri, state, so cursor indexes here
   * differ from the I_* positions.
   */
  public static final String RANDOM_TAGS_SQL = "SELECT " +
                                               TABLE_NAME + "." + COLUMN_LABEL + "," +
                                               TABLE_NAME + "." + COLUMN_TAG_ID + "," +
                                               TABLE_NAME + "." + COLUMN_TOTAL_PICS + "," +
                                               TABLE_NAME + "." + COLUMN_COVER_HASH + "," +
                                               TABLE_NAME + "." + COLUMN_CAT_ID + "," +
                                               TABLE_NAME + "." + COLUMN_ALBUM_SCORE + "," +
                                               TABLE_NAME + "." + COLUMN_TAXONOMY_DOMAIN_ID + "," +
                                               TABLE_NAME + "." + COLUMN_SUGGESTED_TAG_TYPE + "," +
                                               "Media" + "." + "uri" + "," +
                                               "Pics" + "." + "state" +
                                               " FROM " + TABLE_NAME +
                                               " INNER JOIN " + "Pics" +
                                               " ON " + TABLE_NAME + "." + TagContract.COLUMN_COVER_HASH + " =" + "Pics" + "." + "hash" +
                                               " INNER JOIN " + "Media" +
                                               " ON " + "Pics" + "." + "media_id" + " =" + "Media" + "." + "media_id" +
                                               " WHERE " + TagContract.TABLE_NAME + "." + TagContract.COLUMN_TAG_ID + " !=0" + " AND " +
                                               TagContract.TABLE_NAME + "." + TagContract.COLUMN_VIEW_TYPE + " IN (" + TagsDAO.getViewTypeQuery(Tag.ViewType.SEARCH_ONLY) +
                                               ") AND " +
                                               TagContract.TABLE_NAME + "." + TagContract.COLUMN_TOTAL_PICS + "> ? " +
                                               " ORDER BY " + " RANDOM() " + " LIMIT " + " ? ";
  /**
   * Same joins, filters and column order as RANDOM_TAGS_SQL, except that tid NOT IN (%s) takes the
   * place of tid != 0, so tid 0 is only excluded when the caller lists it. Fill %s with a
   * comma-separated id list before binding; the two ? markers (exclusive minimum total, then
   * limit) pass through the formatting untouched. For example, formatting with "3,7" and then
   * binding 5 and 10 yields up to 10 random tags other than 3 and 7 that hold more than 5
   * pictures.
   */
  public static final String RANDOM_TAGS_EXCLUDE_SQL = "SELECT " +
                                                       TABLE_NAME + "." + COLUMN_LABEL + "," +
                                                       TABLE_NAME + "." + COLUMN_TAG_ID + "," +
                                                       TABLE_NAME + "." + COLUMN_TOTAL_PICS + "," +
                                                       TABLE_NAME + "." + COLUMN_COVER_HASH + "," +
                                                       TABLE_NAME + "." + COLUMN_CAT_ID + "," +
                                                       TABLE_NAME + "." + COLUMN_ALBUM_SCORE + "," +
                                                       TABLE_NAME + "." + COLUMN_TAXONOMY_DOMAIN_ID + "," +
                                                       TABLE_NAME + "." + COLUMN_SUGGESTED_TAG_TYPE + "," +
                                                       "Media" + "." + "uri" + "," +
                                                       "Pics" + "." + "state" +
                                                       " FROM " + TABLE_NAME +
                                                       " INNER JOIN " + "Pics" +
                                                       " ON " + TABLE_NAME + "." + TagContract.COLUMN_COVER_HASH + " =" + "Pics" + "." + "hash" +
                                                       " INNER JOIN " + "Media" +
                                                       " ON " + "Pics" + "." + "media_id" + " =" + "Media" + "." + "media_id" +
                                                       " WHERE " + TagContract.TABLE_NAME + "." + TagContract.COLUMN_TAG_ID + " NOT IN (%s)" +
                                                       " AND " +
                                                       TagContract.TABLE_NAME + "." + TagContract.COLUMN_VIEW_TYPE + " IN (" + TagsDAO.getViewTypeQuery(Tag.ViewType.SEARCH_ONLY) +
                                                       ") AND " +
                                                       TagContract.TABLE_NAME + "." + TagContract.COLUMN_TOTAL_PICS + "> ? " +
                                                       " ORDER BY " + " RANDOM() " + " LIMIT " + " ? ";

  /**
   * Query for getting  tags by cat id
   */
  public static final String GET_TAGS_BY_CAT_ID = "SELECT " +
                                                  TABLE_NAME + "." + " * " + "," +
                                                  "Media" + "." + "uri" + "," +
                                                  "Pics" + "." + "state" +
                                                  " FROM " + TABLE_NAME +
                                                  " INNER JOIN " + "Pics" +
                                                  " ON " + TABLE_NAME + "." + TagContract.COLUMN_COVER_HASH + " =" + "Pics" + "." + "hash" +
                                                  " INNER JOIN " + "Media" +
                                                  " ON " + "Pics" + "." + "media_id" + " =" + "Media" + "." + "media_id" +
                                                  " WHERE " + TagContract.TABLE_NAME + "." + TagContract.COLUMN_TAG_ID + " !=" + 0 + " AND " +
                                                  TagContract.TABLE_NAME + "." + TagContract.COLUMN_TOTAL_PICS + " >= %s AND " +
                                                  TagContract.TABLE_NAME + "." + TagContract.COLUMN_VIEW_TYPE + " IN (%s)" + " AND " +
                                                  TagContract.TABLE_NAME + "." + TagContract.COLUMN_CAT_ID + " =%s" +
                                                  " GROUP BY " + TABLE_NAME + "." + TagContract.COLUMN_TAG_ID +
                                                  " ORDER BY " + TABLE_NAME + "." + TagContract.COLUMN_NEWEST_PIC_CREATION_DATE + " DESC " +
                                                  " LIMIT " + "5000";

  /**
   * Query for getting  all tags
   */
  public static final String GET_ALL_TAGS_SQL = "SELECT " +
                                                TABLE_NAME + "." + " * " + "," +
                                                "Media" + "." + "uri" + "," +
                                                "Pics" + "." + "state" +
                                                " FROM " + TABLE_NAME +
                                                " INNER JOIN " + "Pics" +
                                                " ON " + TABLE_NAME + "." + TagContract.COLUMN_COVER_HASH + " =" + "Pics" + "." + "hash" +
                                                " INNER JOIN " + "Media" +
                                                " ON " + "Pics" + "." + "media_id" + " =" + "Media" + "." + "media_id" +
                                                " WHERE " + TagContract.TABLE_NAME + "." + TagContract.COLUMN_TAG_ID + " !=" + 0 + " AND " +
                                                TagContract.TABLE_NAME + "." + TagContract.COLUMN_CAT_ID + " !=" + CategoryID.GEOLOCATION + " AND " +
                                                TagContract.TABLE_NAME + "." + TagContract.COLUMN_TOTAL_PICS + " >= %s AND " +
                                                TagContract.TABLE_NAME + "." + TagContract.COLUMN_VIEW_TYPE + " IN (" + " ? " + ")" +
                                                " GROUP BY " + TABLE_NAME + "." + TagContract.COLUMN_TAG_ID +
                                                " ORDER BY " + TABLE_NAME + "." + TagContract.COLUMN_ME_ORDER + " ASC " +
                                                " LIMIT " + "5000";

  /**
   * Query for getting my stuff
   */
  public static final String GET_MY_STUFF_SQL = "SELECT  *  FROM (SELECT " +
                                                TABLE_NAME + "." + COLUMN_TAG_ID + "," +
                                                TABLE_NAME + "." + COLUMN_CAT_ID + "," +
                                                TABLE_NAME + "." + COLUMN_LABEL + "," +
                                                TABLE_NAME + "." + COLUMN_COVER_HASH + "," +
                                                TABLE_NAME + "." + COLUMN_UPDATED_ON + "," +
                                                TABLE_NAME + "." + COLUMN_META1 + "," +
                                                TABLE_NAME + "." + COLUMN_META2 + "," +
                                                TABLE_NAME + "." + COLUMN_TOTAL_PICS + "," +
                                                TABLE_NAME + "." + COLUMN_VIEW_TYPE + "," +
                                                TABLE_NAME + "." + COLUMN_SUGGESTED_TAG_TYPE + "," +
                                                TABLE_NAME + "." + COLUMN_TAXONOMY_DOMAIN_ID + "," +
                                                TABLE_NAME + "." + COLUMN_ALBUM_SCORE + "," +
                                                TABLE_NAME + "." + COLUMN_NEWEST_PIC_CREATION_DATE + "," +
                                                TABLE_NAME + "." + COLUMN_ME_ORDER + "," +
                                                TABLE_NAME + "." + COLUMN_HORIZONTAL_COVER + "," +
                                                "null AS '" + "person_id" + "'," +
                                                "null AS '" + "person_name" + "'," +
                                                "null AS '" + "contact_id" + "'," +
                                                "null AS '" + "cover_photo" + "'," +
                                                "null AS '" + "view_type" + "'," +
                                                "Media" + "." + "uri" +
                                                " FROM " + TABLE_NAME +
                                                " INNER JOIN " + "Pics" +
                                                " ON " + TABLE_NAME + "." + TagContract.COLUMN_COVER_HASH + " =" + "Pics" + "." + "hash" +
                                                " INNER JOIN " + "Media" +
                                                " ON " + "Pics" + "." + "media_id" + " =" + "Media" + "." + "media_id" +
                                                " WHERE " + TagContract.TABLE_NAME + "." + TagContract.COLUMN_TAG_ID + " !=" + 0 + " AND " +
                                                TagContract.TABLE_NAME + "." + TagContract.COLUMN_CAT_ID + " !=" + CategoryID.DATES + " AND " +
                                                TagContract.TABLE_NAME + "." + TagContract.COLUMN_CAT_ID + " !=" + CategoryID.DOCUMENT + " AND " +
                                                TagContract.TABLE_NAME + "." + TagContract.COLUMN_TOTAL_PICS + " >= %s AND " +
                                                TagContract.TABLE_NAME + "." + TagContract.COLUMN_VIEW_TYPE + " IN (" + Tag.ViewType.ALL_VIEWS.ordinal() + ")" +
                                                " GROUP BY tid UNION ALL " +
                                                "SELECT " +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_TAG_ID + "'," +
                                                "'" + CategoryID.FACES + "' AS '" + TABLE_NAME + "." + TagContract.COLUMN_CAT_ID + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_LABEL + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_COVER_HASH + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_UPDATED_ON + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_META1 + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_META2 + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_TOTAL_PICS + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_VIEW_TYPE + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_SUGGESTED_TAG_TYPE + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_TAXONOMY_DOMAIN_ID + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_ALBUM_SCORE + "'," +
                                                "DateTable." + "created_at" + " AS '" + TABLE_NAME + "." + TagContract.COLUMN_NEWEST_PIC_CREATION_DATE + "'," +
                                                "null AS '" + TABLE_NAME + "." + TagContract.COLUMN_ME_ORDER + "'," +
                                                "'false' AS '" + TABLE_NAME + "." + TagContract.COLUMN_HORIZONTAL_COVER + "'," +
                                                "person_id" + "," +
                                                "person_name" + "," +
                                                "contact_id" + "," +
                                                "cover_photo" + "," +
                                                "view_type" + "," +
                                                "cover_photo" + " AS '" + "Media" + "." + "uri" + "'" +
                                                " FROM " + "Person" +
                                                " INNER JOIN (" + TagContract.PERSON_LATEST_PHOTO_SQL + ") AS 'DateTable'" +
                                                " ON " + "person_id" + " =" + "DateTable." + "ref_person_id" +
                                                " WHERE " + "person_name" + " NOT NULL  AND " + "person_name" + " !=''" +
                                                " GROUP BY " + "person_id" +
                                                ") AS 'Selection'" +
                                                " ORDER BY Selection." + COLUMN_NEWEST_PIC_CREATION_DATE + " DESC ";

  /**
   * Query for getting  my stuff counts
   */
  public static final String GET_COUNT_MY_STUFF_TAGS = "SELECT  count(*)  FROM " +
                                                       TABLE_NAME + " WHERE " + TABLE_NAME + "." + COLUMN_TAG_ID + " !=" + 0 + " AND " +
                                                       TABLE_NAME + "." + COLUMN_CAT_ID + " !=" + CategoryID.GEOLOCATION + " AND " +
                                                       TABLE_NAME + "." + COLUMN_CAT_ID + " !=" + CategoryID.DATES + " AND " +
                                                       TABLE_NAME + "." + COLUMN_TOTAL_PICS + " >= %s AND " +
                                                       TABLE_NAME + "." + COLUMN_VIEW_TYPE + " IN (" + Tag.ViewType.ALL_VIEWS.ordinal() + ")" +
                                                       " ORDER BY " + TABLE_NAME + "." + COLUMN_ME_ORDER + " DESC " +
                                                       " LIMIT " + "5000";

  /**
   * Query for getting   my stuff ids
   */
  public static final String GET_ALL_MY_STUFF_TAG_IDS_SQL = "SELECT " +
                                                            TABLE_NAME + "." + COLUMN_TAG_ID +
                                                            " FROM " + TABLE_NAME +
                                                            " WHERE " +
                                                            TABLE_NAME + "." + COLUMN_TAG_ID + " !=" + 0 + " AND " +
                                                            TABLE_NAME + "." + COLUMN_CAT_ID + " !=" + CategoryID.GEOLOCATION + " AND " +
                                                            TABLE_NAME + "." + COLUMN_CAT_ID + " !=" + CategoryID.DATES + " AND " +
                                                            TABLE_NAME + "." + COLUMN_TOTAL_PICS + " >= %s AND " +
                                                            TABLE_NAME + "." + COLUMN_VIEW_TYPE + " IN (" + Tag.ViewType.ALL_VIEWS.ordinal() + ")" +
                                                            " ORDER BY " + TABLE_NAME + "." + COLUMN_ME_ORDER + " DESC " +
                                                            " LIMIT " + "5000";

  /**
   * Query for getting  tag ids
   */
  public static final String GET_ALL_TAG_IDS_SQL = "SELECT " +
                                                   TABLE_NAME + "." + COLUMN_TAG_ID +
                                                   " FROM " + TABLE_NAME +
                                                   " WHERE " +
                                                   TABLE_NAME + "." + COLUMN_TAG_ID + " !=" + 0 + " AND " +
                                                   TABLE_NAME + "." + COLUMN_TOTAL_PICS + ">%s AND " +
                                                   TABLE_NAME + "." + COLUMN_VIEW_TYPE + " IN (" + " ? " + ")" +
                                                   " ORDER BY " + TABLE_NAME + "." + COLUMN_NEWEST_PIC_CREATION_DATE + " DESC " +
                                                   " LIMIT " + "5000";

  /**
   * Query for getting  tag ids excluding places
   */
  public static final String GET_ALL_NON_PLACES_TAG_IDS_SQL = "SELECT " +
                                                              TABLE_NAME + "." + COLUMN_TAG_ID +
                                                              " FROM " + TABLE_NAME +
                                                              " WHERE " +
                                                              TABLE_NAME + "." + COLUMN_TAG_ID + " !=" + 0 + " AND " +
                                                              TABLE_NAME + "." + COLUMN_TOTAL_PICS + ">%s AND " +
                                                              TABLE_NAME + "." + COLUMN_VIEW_TYPE + " IN (" + " ? " + ")" + " AND " +
                                                              TABLE_NAME + "." + COLUMN_CAT_ID + " !=" + CategoryID.GEOLOCATION +
                                                              " ORDER BY " + TABLE_NAME + "." + COLUMN_NEWEST_PIC_CREATION_DATE + " DESC " +
                                                              " LIMIT " + "5000";

  /**
   * Query for getting tag ids of a category
   */
  public static final String GET_ALL_TAG_IDS_FOR_CATEGORY_SQL = "SELECT " +
                                                                TABLE_NAME + "." + COLUMN_TAG_ID +
                                                                " FROM " + TABLE_NAME +
                                                                " WHERE " +
                                                                TABLE_NAME + "." + COLUMN_TAG_ID + " !=" + 0 + " AND " +
                                                                TABLE_NAME + "." + COLUMN_TOTAL_PICS + ">%s AND " +
                                                                TABLE_NAME + "." + COLUMN_VIEW_TYPE + " IN (" + " ? " + ")" + " AND " +
                                                                TABLE_NAME + "." + COLUMN_CAT_ID + " =" + " ? " +
                                                                " ORDER BY " + TABLE_NAME + "." + COLUMN_NEWEST_PIC_CREATION_DATE + " DESC " +
                                                                " LIMIT " + "5000";
  /**
   * Query for updating the tag cover hash and its count
   */
  public static final String RECALCULATE_COVER_AND_COUNT =
    "UPDATE " + TABLE_NAME +
    " SET " + TagContract.COLUMN_COVER_HASH + " =" + " ? " + "," +
    TagContract.COLUMN_TOTAL_PICS + " =" + " ? " +
    " WHERE " + TagContract.COLUMN_TAG_ID + " =" + " ? ";
  /**
   * Query for getting random tag in category
   */
  public static final String RANDOM_TAG_BY_CATEGORY_QUERY = "SELECT " +
                                                            TABLE_NAME + "." + TagContract.COLUMN_LABEL + "," +
                                                            TABLE_NAME + "." + TagContract.COLUMN_TAG_ID + "," +
                                                            TABLE_NAME + "." + TagContract.COLUMN_TOTAL_PICS + "," +
                                                            TABLE_NAME + "." + TagContract.COLUMN_COVER_HASH + "," +
                                                            TABLE_NAME + "." + TagContract.COLUMN_CAT_ID + "," +
                                                            TABLE_NAME + "." + TagContract.COLUMN_ALBUM_SCORE + "," +
                                                            TABLE_NAME + "." + TagContract.COLUMN_TAXONOMY_DOMAIN_ID + "," +
                                                            TABLE_NAME + "." + TagContract.COLUMN_SUGGESTED_TAG_TYPE + "," +
                                                            "Media" + "." + "uri" + "," +
                                                            "Pics" + "." + "state" +
                                                            " FROM " + TABLE_NAME +
                                                            " INNER JOIN " + "Pics" +
                                                            " ON " + TABLE_NAME + "." + TagContract.COLUMN_COVER_HASH + " =" + "Pics" + "." + "hash" +
                                                            " INNER JOIN " + "Media" +
                                                            " ON " + "Pics" + "." + "media_id" + " =" + "Media" + "." + "media_id" +
                                                            " WHERE " +
                                                            TABLE_NAME + "." + TagContract.COLUMN_TOTAL_PICS + ">" + RECOMMENDED_SEARCHES_ALBUM_MIN_SIZE +
                                                            " AND " + TABLE_NAME + "." + COLUMN_CAT_ID + " =" + " ? " +
                                                            " AND " + TABLE_NAME + "." + TagContract.COLUMN_TAG_ID + " NOT IN (%s)" +
                                                            " ORDER BY " + " RANDOM() " + " LIMIT " + " ? ";
  /**
   * Query for getting tag by label
   */
  private static final String GET_TAG_BY_LABEL = "SELECT " + " * " + " FROM " + TABLE_NAME + " WHERE " +
                                                 "LOWER" + "(" + TagContract.COLUMN_LABEL + ")" + " =";
  /**
   * Query for getting tag by id
   */
  private static final String GET_TAG_BY_ID = "SELECT " + " * " + " FROM " + TABLE_NAME + " WHERE " +
                                              TagContract.COLUMN_TAG_ID + " =";
  /**
   * Query for getting all cover hashes
   */
  public static final String GET_ALL_COVERS = "SELECT " + COLUMN_COVER_HASH + " FROM " + TABLE_NAME + " WHERE " + COLUMN_VIEW_TYPE + " IN (%s)";
  /**
   * Query for getting tags by album cover hash
   */
  public static final String GET_TAGS_BY_ALBUM_COVER_HASH = "SELECT " + COLUMN_TAG_ID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_COVER_HASH + " =" + " ? ";
  /**
   * Query for counting browsable tags in a category
   */
  public static final String GET_BROWSABLE_TAGS_COUNT_FOR_CATEGORY = "SELECT  count(*)  FROM " + TABLE_NAME +
                                                                     " WHERE " + COLUMN_CAT_ID + " =" + " ? " +
                                                                     " AND " + COLUMN_VIEW_TYPE + " =" + Tag.ViewType.ALL_VIEWS.ordinal() + "" +
                                                                     " AND " + "Tags.tid !=0 AND (SELECT  count(*)  FROM " +
                                                                     TaggedPictureContract.TABLE_NAME + " WHERE " +
                                                                     TaggedPictureContract.TABLE_NAME + "." + TaggedPictureContract.COLUMN_TID + " =" + TABLE_NAME + "." + COLUMN_TAG_ID + ")>" +
                                                                     3;
  /**
   * Counts tags outside the NOTAG category whose view_type equals the ALL_VIEWS ordinal and whose
   * stored total is at least 3; it has no placeholders and runs as is. It differs from
   * GET_BROWSABLE_TAGS_COUNT_FOR_CATEGORY in three ways: it reads the total column instead of
   * counting TagdPics rows, it uses >= 3 where that one uses > 3, and it does not exclude tid 0.
   * So a tag with exactly 3 pictures is counted here but not there. View types are stored and
   * compared by enum ordinal, so reordering the Tag.ViewType constants changes what existing rows
   * mean.
   */
  public static final String GET_BROWSABLE_TAGS_COUNT = "SELECT  count(*)  FROM " + TABLE_NAME +
                                                        " WHERE " + COLUMN_CAT_ID + " !=" + CategoryID.NOTAG + "" +
                                                        " AND " + COLUMN_VIEW_TYPE + " =" + Tag.ViewType.ALL_VIEWS.ordinal() + "" +
                                                        " AND " + COLUMN_TOTAL_PICS + " >= " + 3;

  ////////////////////////////////////////////////////////////////////////////
  /////              Static query builders
  /////////////////////////////////////////////////////////////////////////////

  /**
   * Count queries
   */
  public static String COUNT_TAGS_BY_NAME() { return TagContract.GET_TAGS_COUNT_BY_NAME_SQL + "?"; }

  /**
   * Label by id queries
   */
  public static String GET_LABEL_BY_ID(int id) { return GET_LABEL_BY_ID_SQL + id; }

  /**
   * Tag by id queries
   */
  public static final String GET_TAG_BY_ID(int tagId) {return GET_TAG_BY_ID + tagId;}

  /**
   * Tag by label queries
   */
  public static String GET_TAG_BY_LABEL() { return GET_TAG_BY_LABEL + "?"; }

  /**
   * get Auto complete by table query
   *
   * @param table table to use
   * @return the Query
   */
  public static String getAutoCompleteQuery(String table) {
    // The table argument is concatenated into the SQL, not bound, so it must name a table or alias
    // that exposes label, total and cid; the WHERE clause uses those columns unqualified. Bind
    // five values in order: category id, an exclusive minimum total, two LIKE patterns of which
    // either may match, and the row limit. Rows with the BLACKLIST view type ordinal are left out,
    // and the rest come back largest total first. For instance, binding 2, 0, "be%", "% be%", 8 on
    // Tags returns at most 8 label, total, cid rows of category 2 with at least one picture, whose
    // label starts with "be" or has a later word starting with it.
    return
      "SELECT " + table + "." + COLUMN_LABEL + "," + table + "." + COLUMN_TOTAL_PICS + "," + table + "." + COLUMN_CAT_ID +
      " FROM " + table +
      " WHERE " + COLUMN_VIEW_TYPE + " !=" + Tag.ViewType.BLACKLIST.ordinal() +
      " AND " + COLUMN_CAT_ID + " =?" +
      " AND " + COLUMN_TOTAL_PICS + ">? AND (" + COLUMN_LABEL + " LIKE ? OR " + COLUMN_LABEL + " LIKE ?) ORDER BY " + table + "." + COLUMN_TOTAL_PICS + " DESC " + " LIMIT ?";
  }

  /**
   * Two ordering choices, date and score. None of the query strings in this class reads it: each
   * of their ORDER BY clauses is fixed, on columns such as newest_pic_creation_date, me_order,
   * total or ref_person_id, or on RANDOM().
   */
  public enum ORDER_BY {DATE, SCORE}
}
