/*
 * Names the person_photo table, which links a photo with a confidence value to a person and a face
 * through ref_person_id and ref_face_id. ALL_FIELDS lists these four columns in declaration order.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class PersonPhotoContract implements BaseColumns {

  public static final String TABLE_NAME = "person_photo";

  public static final String COLUMN_PHOTO_ID = "photo_id";
  public static final String COLUMN_IMAGE_CONFIDENCE = "image_confidence";
  public static final String COLUMN_PERSON_ID = "ref_person_id";
  public static final String COLUMN_FACE_ID = "ref_face_id";

  public static final String[] ALL_FIELDS = new String[] {
      COLUMN_PHOTO_ID,
      COLUMN_IMAGE_CONFIDENCE,
      COLUMN_PERSON_ID,
      COLUMN_FACE_ID
  };

  public static final int COLUMN_COUNT = 5;
}
