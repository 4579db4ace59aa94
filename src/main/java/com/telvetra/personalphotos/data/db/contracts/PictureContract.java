/*
 * Names the Pics table and builds a table-qualified column list for selects.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class PictureContract implements BaseColumns {
  public static final String TABLE_NAME = "Pics";

  public static final String COLUMN_MEDIA_ID = "media_id";

  @Deprecated
  public static final String COLUMN_PIC_STATE = "state";

  public static final String COLUMN_HASH = "hash";
  public static final String COLUMN_FULLSIZE_URL = "full_size_url";
  public static final String COLUMN_EXTERNAL_ID = "network_external_id";

  public static final int COLUMN_COUNT = 4;

  /**
   * Yields Pics._id,Pics.hash,Pics.state,Pics.network_external_id. It still selects the deprecated
   * state column, and it leaves out media_id and full_size_url.
   */
  public static String getSelectAllQuery() {
    StringBuilder query = new StringBuilder();
    query.append(TABLE_NAME).append(".").append(PictureContract._ID).append(",")
        .append(TABLE_NAME).append(".").append(PictureContract.COLUMN_HASH).append(",")
        .append(TABLE_NAME).append(".").append(PictureContract.COLUMN_PIC_STATE).append(",")
        .append(TABLE_NAME).append(".").append(PictureContract.COLUMN_EXTERNAL_ID);
    return query.toString();
  }
}
