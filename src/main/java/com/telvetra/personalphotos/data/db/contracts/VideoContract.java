/*
 * Names the Videos table and its columns, and builds a table-qualified column list of the row id
 * (BaseColumns._ID) and the duration.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class VideoContract implements BaseColumns {

  public static final String TABLE_NAME = "Videos";

  /////////////////////////////////////////////////////////////////////////////////////
  //// Columns
  /////////////////////////////////////////////////////////////////////////////////////
  /**
   * Column Name - media id
   */
  public static final String COLUMN_MEDIA_ID = "media_id";
  /**
   * Column Name - video duration
   */
  public static final String COLUMN_VIDEO_DURATION = "video_duration";

  /**
   * Returns only a comma-separated column list, not a full query, for splicing into a caller's
   * SELECT.
   */
  public static String getSelectAllQuery() {
    return TABLE_NAME + "." + _ID + "," +
           TABLE_NAME + "." + COLUMN_VIDEO_DURATION;
  }
}
