package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

/**
 * DB Scheme for pictures' tags
 */
public class TaggedPictureContract implements BaseColumns {

  /**
   * Link table from tags to pictures: one row per tid and picture hash, with a score and a
   * confidence. The browsable-count query in TagContract counts rows here per tid, so tid must
   * hold the same values as Tags.tid.
   */
  public static final String TABLE_NAME = "TagdPics";

  /**
   * Column Name -  tag id
   */
  public static final String COLUMN_TID = "tid";
  /**
   * Column Name - hash
   */
  public static final String COLUMN_HASH = "hash";
  /**
   * Column Name - score
   */
  public static final String COLUMN_SCORE = "score";
  /**
   * Column name - confidence
   */
  public static final String COLUMN_IMAGE_CONFIDENCE = "conf";
  /**
   * Number of columns
   */
  public static final int COLUMN_COUNT = 4;
}
