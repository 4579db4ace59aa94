/*
 * Describes how the server handled a search query: the corrected query text plus five flags for
 * constituent, exact, similar, spelling-corrected and stemming matches. It arrives as the
 * attributes object inside a SearchResponse, which Gson fills by field name. The JSON keys
 * therefore have to match field names such as isExactMatch.
 */
package com.telvetra.personalphotos.service.api.model;

public class SearchAttributes {
    String correctedQuery;
    boolean isConstituentUsed;
    boolean isExactMatch;
    boolean isSimilarUsed;
    boolean isSpellingCorrected;
    boolean isStemmingUsed;

    public String getCorrectedQuery() {
        return correctedQuery;
    }

    public boolean isConstituentUsed() {
        return isConstituentUsed;
    }

    public boolean isExactMatch() {
        return isExactMatch;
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

    public void setCorrectedQuery(final String correctedQuery) {
        this.correctedQuery = correctedQuery;
    }

    /**
     * Setter names vary in form (setExactMatch but setIsStemmingUsed); Gson reads the fields
     * directly, so these names play no part in parsing.
     */
    public void setExactMatch(final boolean exactMatch) {
        isExactMatch = exactMatch;
    }

    public void setIsConstituentUsed(final boolean constituentUsed) {
        isConstituentUsed = constituentUsed;
    }

    public void setIsSimilarUsed(final boolean similarUsed) {
        isSimilarUsed = similarUsed;
    }

    public void setIsSpellingCorrected(final boolean spellingCorrected) {
        isSpellingCorrected = spellingCorrected;
    }

    public void setIsStemmingUsed(final boolean stemmingUsed) {
        isStemmingUsed = stemmingUsed;
    }

    @Override
    public String toString() {
        return "SearchAttributes{" +
                "isSpellingCorrected=" + isSpellingCorrected +
                ", isSimilarUsed=" + isSimilarUsed +
                ", isConstituentUsed=" + isConstituentUsed +
                ", isStemmingUsed=" + isStemmingUsed +
                ", correctedQuery='" + correctedQuery + '\'' +
                ", isExactMatch=" + isExactMatch +
                '}';
    }
}
