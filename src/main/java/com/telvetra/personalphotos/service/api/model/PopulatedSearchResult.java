/*
 * Mutable holder with package-private fields. Each field has a getter and a setter except id,
 * which has only a getter, so id can be set only by code in this package. Nothing is validated or
 * given a default.
 */
package com.telvetra.personalphotos.service.api.model;

import java.util.List;

/**
 * A SearchResult made ready for display: a title in place of the name and the cover's local file
 * path in place of its hash.
 */
public class PopulatedSearchResult {

    int id;
    String title;
    String coverLocation;
    boolean sortedByScore;
    /**
     * The getters return these list references as stored, so a caller that changes a returned list
     * changes this result. A list that was never set stays null.
     */
    List<String> images;
    List<String> additionalImages;

    public List<String> getAdditionalImages() {
        return additionalImages;
    }

    public String getCoverLocation() {
        return coverLocation;
    }

    public int getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSortedByScore() {
        return sortedByScore;
    }

    public void setAdditionalImages(final List<String> additionalImages) {
        this.additionalImages = additionalImages;
    }

    public void setCoverLocation(final String coverLocation) {
        this.coverLocation = coverLocation;
    }

    public void setImages(final List<String> images) {
        this.images = images;
    }

    public void setSortedByScore(final boolean sortedByScore) {
        this.sortedByScore = sortedByScore;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
