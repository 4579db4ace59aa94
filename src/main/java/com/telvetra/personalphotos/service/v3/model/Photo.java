/*
 * Gson model of one photo result with getters only. It holds an id, a score, a category, a
 * confidence value, a deleted flag, a nested Meta object and a list of MatchSource entries.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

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

  /**
   * The key is "pId" with a capital I, and the value is stored as originalImageId; a differently
   * cased key would be ignored.
   */
  @SerializedName(value = PID)
  private String originalImageId;

  @SerializedName(value = SCORE)
  private double score;

  @SerializedName(value = CAT_ID)
  private int categoryId;

  /**
   * imageConfidence is a long, so a fractional JSON value such as 0.5 fails to parse, while a
   * whole value such as 2 is accepted.
   */
  @SerializedName(value = IMAGE_CONFIDENCE)
  private long imageConfidence;

  @SerializedName(value = DELETED)
  private boolean deleted;

  /**
   * Gson builds the nested Meta and MatchSource objects from their JSON objects; an absent key
   * leaves the reference or list null, not empty.
   */
  @SerializedName(value = META)
  private Meta meta;

  @SerializedName(value = MATCH_SOURCES)
  private List<MatchSource> matchSourceList;

  @SerializedName(value = TYPE_ID)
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
