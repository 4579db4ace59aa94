/*
 * Names the Person table and two field lists: ALL_FIELDS with four person columns, and
 * ALL_UPDATE_FIELDS, which drops the person name.
 */
package com.telvetra.personalphotos.data.db.contracts;

import android.provider.BaseColumns;

public class PersonContract implements BaseColumns {

  public static final String TABLE_NAME = "Person";

  public static final String COLUMN_PERSON_ID = "person_id";
  public static final String COLUMN_PERSON_NAME = "person_name";
  public static final String COLUMN_COVER_PHOTO = "cover_photo";
  public static final String COLUMN_VIEW_TYPE = "view_type";
  /**
   * contact_id is declared here but appears in neither field list.
   */
  public static final String COLUMN_CONTACT_ID = "contact_id";

  public static final String[] ALL_FIELDS = new String[] {
      COLUMN_PERSON_ID,
      COLUMN_PERSON_NAME,
      COLUMN_COVER_PHOTO,
      COLUMN_VIEW_TYPE,
  };

  public static final String[] ALL_UPDATE_FIELDS =  new String[]{
      COLUMN_PERSON_ID,
      COLUMN_COVER_PHOTO,
      COLUMN_VIEW_TYPE,
  };

  public static final int COLUMN_COUNT = 6;
}
