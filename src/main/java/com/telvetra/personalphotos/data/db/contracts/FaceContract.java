/*
 * Names the faces table and its seven face columns. It builds a full field list by putting
 * TransferableContract's fields in front of its own.
 */
package com.telvetra.personalphotos.data.db.contracts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceContract extends TransferableContract {

  public static final String TABLE_NAME = "faces";
	
  public static final String COLUMN_FACE_ID = "face_id";
  public static final String COLUMN_MEDIA_ID = "media_id";
  public static final String COLUMN_FACE_URI = "uri";
  public static final String COLUMN_FACE_X = "face_x";
  public static final String COLUMN_FACE_Y = "face_y";
  public static final String COLUMN_FACE_WIDTH = "face_width";
  public static final String COLUMN_FACE_HEIGHT = "face_height";

  /**
   * The uri column comes last here, even though it is declared third.
   */
  public static final String[] ALL_FACE_FIELDS = new String[] {
      COLUMN_FACE_ID,
      COLUMN_MEDIA_ID,
      COLUMN_FACE_X,
      COLUMN_FACE_Y,
      COLUMN_FACE_WIDTH,
      COLUMN_FACE_HEIGHT,
      COLUMN_FACE_URI
  };

  public static final int COLUMN_COUNT = 8;

  /**
   * Returns a new array on each call, parent fields first and then ALL_FACE_FIELDS, so a caller
   * can change it without touching either source.
   */
  public static String[] getAllFields() {
    List<String> list = new ArrayList<>();
    list.addAll(Arrays.asList(TransferableContract.getAllFields()));
    list.addAll(Arrays.asList(ALL_FACE_FIELDS));
    return list.toArray(new String[]{});
  }
}
