/*
 * Names the EventMediaRelation table, which links event ids to media ids.
 */
package com.telvetra.personalphotos.data.db.contracts;

public class EventMediaRelationContract {

  public static final String TABLE_NAME = "EventMediaRelation";

  public static final String COLUMN_EVENT_ID = "event_id";
  public static final String COLUMN_MEDIA_ID = "media_id";

  /**
   * Column positions start at 1, so I_MEDIA_ID is 2.
   */
  public static final int I_EVENT_ID = 1;
  public static final int I_MEDIA_ID = I_EVENT_ID + 1;
}
