package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

/**
 * Timeline items contract
 */
public class TimelineItemContract implements BaseColumns {

  /**
   * Timeline table. Its rows carry a type, a date, a media store id and an external id.
   */
  public static final String TABLE_NAME = "T_TIMELINE";

  /////////////////////////////////////////////////////////////////////////////////////
  //// Columns
  /////////////////////////////////////////////////////////////////////////////////////
  /**
   * Column Name - type
   */
  public static final String COLUMN_TYPE = "type";
  /**
   * Column Name - date
   */
  public static final String COLUMN_DATE = "date";
  /**
   * Column Name - media store id
   */
  public static final String COLUMN_MEDIA_ID = "media_id";
  /**
   * Column Name - external id
   */
  public static final String COLUMN_EXTERNAL_ID = "external_id";

  /**
   * Returns only a comma-separated column list, with no SELECT or FROM. The caller adds those.
   * media_id is left out of the list.
   */
  public static String getSelectAllQuery() {
    return TABLE_NAME + "." + COLUMN_TYPE + "," +
           TABLE_NAME + "." + COLUMN_DATE + "," +
           TABLE_NAME + "." + COLUMN_EXTERNAL_ID;
  }
}
