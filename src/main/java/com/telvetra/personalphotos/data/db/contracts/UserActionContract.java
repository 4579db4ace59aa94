package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

/**
 * User Actions contract
 */
public class UserActionContract implements BaseColumns {

  /**
   * Table of user actions. Each row is keyed by aid and holds a key and a data payload.
   */
  public static final String TABLE_NAME = "UserActions";

  /////////////////////////////////////////////////////////////////////////////////////
  //// Columns
  /////////////////////////////////////////////////////////////////////////////////////
  /**
   * Column Name - id
   */
  public static final String COLUMN_ACTION_ID = "aid";
  /**
   * Column Name - data
   */
  public static final String COLUMN_ACTION_DATA = "data";
  /**
   * Column Name - key
   */
  public static final String COLUMN_ACTION_KEY = "akey";
}
