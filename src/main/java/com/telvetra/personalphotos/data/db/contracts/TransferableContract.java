package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

/**
 * Shared column names for records that are sent to a server. Here the server id is stored in the
 * column named "id", not in the BaseColumns _id column.
 */
public abstract class TransferableContract implements BaseColumns {
  /**
   * Column Name -  server id
   */
  public static final String COLUMN_SERVER_ID = "id";

  /**
   * Column name - transfer state
   */
  public static final String COLUMN_TRANSER_STATE = "transfer_state";
  /**
   * Column name - retry count
   */
  public static final String COLUMN_RETRY_COUNT = "retry_count";

  /**
   * Returns a new array on each call. The order is server id, transfer state, retry count.
   */
  public static String[] getAllFields() {
    return new String[] {COLUMN_SERVER_ID, COLUMN_TRANSER_STATE, COLUMN_RETRY_COUNT,};
  }
}
