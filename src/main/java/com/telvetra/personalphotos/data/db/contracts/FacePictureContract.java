/*
 * Names the facepicture table and lists five of its columns in ALL_FIELDS, in declaration order.
 * _ID and _COUNT come from BaseColumns.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class FacePictureContract implements BaseColumns {

  public static final String TABLE_NAME = "facepicture";
  public static final String COLUMN_MEDIA_ID = "media_id";
  public static final String COLUMN_PICTURE_STATE = "state";
  public static final String COLUMN_WIDTH = "width";
  public static final String COLUMN_HEIGHT = "height";
  public static final String COLUMN_FILE_PATH = "file_path";

  public static final String[] ALL_FIELDS = new String[] {
      COLUMN_MEDIA_ID,
      COLUMN_PICTURE_STATE,
      COLUMN_WIDTH,
      COLUMN_HEIGHT,
      COLUMN_FILE_PATH
  };

  public static final int COLUMN_COUNT = 6;
}
