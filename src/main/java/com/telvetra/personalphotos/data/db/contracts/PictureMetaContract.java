/*
 * Names the PicMeta table, which stores a meta value keyed by picture hash.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class PictureMetaContract implements BaseColumns {
  public static String TABLE_NAME = "PicMeta";
  public static String COLUMN_PIC_HASH = "hash";
  public static String COLUMN_PIC_META = "meta";
}
