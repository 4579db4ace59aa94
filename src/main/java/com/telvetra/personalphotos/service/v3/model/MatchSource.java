/*
 * Read-only Gson model of one match source: engine name, double score, tag name and match type,
 * each exposed by a getter.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

public class MatchSource {

  // MatchSource param fields
  public static final String SOURCE_ENGINE = "sourceEngine";
  public static final String SCORE = "score";
  public static final String TAG_NAME = "tagName";
  public static final String MATCH_TYPE = "matchType";

  @SerializedName(value = SOURCE_ENGINE)
  private String sourceEngine;

  @SerializedName(value = SCORE)
  private double score;

  @SerializedName(value = TAG_NAME)
  private String tagName;

  @SerializedName(value = MATCH_TYPE)
  private String matchType;

  /**
   * No setters exist, so once Gson fills the object its values cannot be changed through this
   * class.
   */
  public String getMatchType() {
    return matchType;
  }

  public double getScore() {
    return score;
  }

  public String getSourceEngine() {
    return sourceEngine;
  }

  public String getTagName() {
    return tagName;
  }
}
