/*
 * Names the MatchSources table, whose columns tie a picture hash to a tag id together with a match
 * type, the matched tag's name and score, and the tag name.
 */
package com.telvetra.personalphotos.data.db.contracts;

public class MatchSourcesContract {

  public static final String TABLE_NAME = "MatchSources";

  public static final String COLUMN_PIC_HASH = "pic_hash";
  public static final String COLUMN_TAG_ID = "tag_id";
  public static final String COLUMN_MATCH_TYPE = "match_type";
  public static final String COLUMN_MATCH_TAG_NAME = "match_tag_name";
  public static final String COLUMN_TAG_NAME = "tag_name";
  public static final String COLUMN_MATCH_TAG_SCORE = "match_tag_score";
}
