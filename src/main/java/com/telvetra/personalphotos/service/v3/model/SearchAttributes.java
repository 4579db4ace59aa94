/*
 * Describes how a search query was matched. Gson maps flags for exact, partial, similar, stemming,
 * constituent and spelling-corrected matching, plus the corrected query text, and getters expose
 * them read-only.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

public class SearchAttributes {

  // SearchAttributes param fields
  public static final String IS_CONSTITUENT_USED = "isConstituentUsed";
  public static final String CORRECTED_QUERY = "correctedQuery";
  public static final String IS_EXACT_MATCH = "isExactMatch";
  public static final String IS_PARTIAL_MATCH = "isPartialMatch";
  public static final String IS_SIMILAR_USED = "isSimilarUsed";
  public static final String IS_SPELLING_CORRECTED = "isSpellingCorrected";
  public static final String IS_STEMMING_USED = "isStemmingUsed";

  @SerializedName(value = IS_CONSTITUENT_USED)
  private boolean isConstituentUsed;

  /**
   * correctedQuery is null when the JSON omits it, and nothing in this class ties it to the
   * isSpellingCorrected flag.
   */
  @SerializedName(value = CORRECTED_QUERY)
  private String correctedQuery;

  @SerializedName(value = IS_EXACT_MATCH)
  private boolean isExactMatch;

  @SerializedName(value = IS_PARTIAL_MATCH)
  private boolean isPartialMatch;

  @SerializedName(value = IS_SIMILAR_USED)
  private boolean isSimilarUsed;

  @SerializedName(value = IS_SPELLING_CORRECTED)
  private boolean isSpellingCorrected;

  @SerializedName(value = IS_STEMMING_USED)
  private boolean isStemmingUsed;

  public String getCorrectedQuery() {
    return correctedQuery;
  }

  public boolean isConstituentUsed() {
    return isConstituentUsed;
  }

  public boolean isExactMatch() {
    return isExactMatch;
  }

  public boolean isPartialMatch() {
    return isPartialMatch;
  }

  public boolean isSimilarUsed() {
    return isSimilarUsed;
  }

  public boolean isSpellingCorrected() {
    return isSpellingCorrected;
  }

  public boolean isStemmingUsed() {
    return isStemmingUsed;
  }
}
