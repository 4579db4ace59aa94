package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.a.c_2;

import java.util.List;

/**
 * Photo result; pId and catID keys are case-sensitive and differ from similar keys in other
 * models.
 */
public class Photo {

  // Photo param fields
  public static final String PID = "pId";
  public static final String SCORE = "score";
  public static final String CAT_ID = "catID";
  public static final String IMAGE_CONFIDENCE = "imageConfidence";
  public static final String DELETED = "deleted";
  public static final String META = "meta";
  public static final String MATCH_SOURCES = "matchSources";
  public static final String TYPE_ID = "typeId";

  @c_2(a = PID)
  private String originalImageId;

  @c_2(a = SCORE)
  private double score;

  @c_2(a = CAT_ID)
  private int categoryId;

  @c_2(a = IMAGE_CONFIDENCE)
  private long imageConfidence;

  @c_2(a = DELETED)
  private boolean deleted;

  @c_2(a = META)
  private Meta meta;

  /**
   * Null when the JSON has no matchSources entry.
   */
  @c_2(a = MATCH_SOURCES)
  private List<MatchSource> matchSourceList;

  @c_2(a = TYPE_ID)
  private int typeId;

  public int getCategoryId() {
    return categoryId;
  }

  public long getImageConfidence() {
    return imageConfidence;
  }

  public List<MatchSource> getMatchSourceList() {
    return matchSourceList;
  }

  public Meta getMeta() {
    return meta;
  }

  public String getOriginalImageId() {
    return originalImageId;
  }

  public double getScore() {
    return score;
  }

  public int getTypeId() {
    return typeId;
  }

  public boolean isDeleted() {
    return deleted;
  }
}
