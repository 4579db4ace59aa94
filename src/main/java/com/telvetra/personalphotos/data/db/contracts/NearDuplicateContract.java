/*
 * Names the Near_Duplicate table, which pairs a media id with a near-duplicate id. It reuses
 * MediaContract's media_id name so joins on that column line up.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class NearDuplicateContract {
  public static final String TABLE_NAME = "Near_Duplicate";

  public static final String COLUMN_ID = BaseColumns._ID;
  public static final String COLUMN_MEDIA_ID = MediaContract.COLUMN_MEDIA_ID;
  public static final String COLUMN_NEAR_DUPLICATE_ID = "near_duplicate_id";

  /**
   * Yields Near_Duplicate._id,Near_Duplicate.near_duplicate_id,Near_Duplicate.media_id in that
   * order.
   */
  public static String getSelectAllQuery() {
    StringBuilder query = new StringBuilder();
    query.append(TABLE_NAME).append(".").append(COLUMN_ID).append(",")
        .append(TABLE_NAME).append(".").append(COLUMN_NEAR_DUPLICATE_ID).append(",")
        .append(TABLE_NAME).append(".").append(COLUMN_MEDIA_ID);
    return query.toString();
  }

}
