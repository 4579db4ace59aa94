package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.a.c_2;

/**
 * Flags describing how the server matched a search query; correctedQuery is null unless the JSON
 * provides it.
 */
public class SearchAttributes {

  // SearchAttributes param fields
  public static final String IS_CONSTITUENT_USED = "isConstituentUsed";
  public static final String CORRECTED_QUERY = "correctedQuery";
  public static final String IS_EXACT_MATCH = "isExactMatch";
  public static final String IS_PARTIAL_MATCH = "isPartialMatch";
  public static final String IS_SIMILAR_USED = "isSimilarUsed";
  public static final String IS_SPELLING_CORRECTED = "isSpellingCorrected";
  public static final String IS_STEMMING_USED = "isStemmingUsed";

  @c_2(a = IS_CONSTITUENT_USED)
  private boolean isConstituentUsed;

  @c_2(a = CORRECTED_QUERY)
  private String correctedQuery;

  @c_2(a = IS_EXACT_MATCH)
  private boolean isExactMatch;

  @c_2(a = IS_PARTIAL_MATCH)
  private boolean isPartialMatch;

  @c_2(a = IS_SIMILAR_USED)
  private boolean isSimilarUsed;

  @c_2(a = IS_SPELLING_CORRECTED)
  private boolean isSpellingCorrected;

  @c_2(a = IS_STEMMING_USED)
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
