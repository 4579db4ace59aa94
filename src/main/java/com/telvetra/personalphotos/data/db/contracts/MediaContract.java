/*
 * Names the Media table and its eight own columns, and builds a table-qualified column list for
 * selects.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class MediaContract implements BaseColumns {

  public static final String TABLE_NAME = "Media";

  public static final String COLUMN_MEDIA_ID = "media_id";
  public static final String COLUMN_MEDIA_SOURCE = "source";
  public static final String COLUMN_MEDIA_TYPE = "media_type";
  public static final String COLUMN_MEDIA_URI = "uri";
  public static final String COLUMN_CREATION_DATE = "created_at";
  public static final String COLUMN_MEDIA_LOCATION = "location";
  public static final String COLUMN_FILE_TYPE = "file_type";
  public static final String COLUMN_IS_FAV = "fav";

  /**
   * Equals the number of columns getSelectAllQuery emits.
   */
  public static final int COLUMN_COUNT = 8;

  /**
   * Produces
   * Media.media_id,Media.source,Media.fav,Media.location,Media.uri,Media.created_at,Media.media_type,Media.file_type
   * with no spaces or SELECT keyword. The order differs from declaration order and leaves out _ID,
   * so cursor readers that use positions must follow this order.
   */
  public static String getSelectAllQuery() {
    StringBuilder query = new StringBuilder();
    query.append(TABLE_NAME).append(".").append(COLUMN_MEDIA_ID).append(",")
        .append(TABLE_NAME).append(".").append(COLUMN_MEDIA_SOURCE).append(",")
        .append(TABLE_NAME).append(".").append(COLUMN_IS_FAV).append(",")
        .append(TABLE_NAME).append(".").append(COLUMN_MEDIA_LOCATION).append(",")
        .append(TABLE_NAME).append(".").append(COLUMN_MEDIA_URI).append(",")
        .append(TABLE_NAME).append(".").append(COLUMN_CREATION_DATE).append(",")
        .append(TABLE_NAME).append(".").append(COLUMN_MEDIA_TYPE).append(",")
        .append(TABLE_NAME).append(".").append(COLUMN_FILE_TYPE);
    return query.toString();
  }
}
