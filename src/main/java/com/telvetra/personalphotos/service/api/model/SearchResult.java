/*
 * Holds one search result group: a message, a cover image, a name, image lists, tag ids, a float
 * score and an integer type. Its natural order puts higher scores first, which SearchAPI and
 * SearchResponse.sortResults rely on. In sortResults, type 1 sends a result to the grid list.
 */
package com.telvetra.personalphotos.service.api.model;

import java.util.List;

public class SearchResult implements Comparable<SearchResult> {

    String message;
    String coverImage;
    String name;
    /**
     * Stored and returned only; no comparison or sorting here reads it.
     */
    boolean sortedByScore;
    List<String> images;
    List<String> additionalImages;
    List<Integer> tags;
    float score;
    int type;

    /**
     * Reverses the usual order: a larger score on another gives 1, so 0.9 sorts before 0.4. Equal
     * scores return 0 and keep their relative order, because Collections.sort is stable. A NaN
     * score also compares as 0 against anything.
     */
    @Override
    public int compareTo(final SearchResult another) {
        return another.score > score ? 1 : another.score < score ? -1 : 0;
    }



    public List<String> getAdditionalImages() {
        return additionalImages;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public List<String> getImages() {
        return images;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return score;
    }

    public List<Integer> getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }

    public boolean isSortedByScore() {
        return sortedByScore;
    }



    public void setAdditionalImages(final List<String> additionalImages) {
        this.additionalImages = additionalImages;
    }

    public void setCoverImage(final String coverImage) {
        this.coverImage = coverImage;
    }

    public void setImages(final List<String> images) {
        this.images = images;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setScore(final float score) {
        this.score = score;
    }

    public void setSortedByScore(final boolean sortedByScore) {
        this.sortedByScore = sortedByScore;
    }

    public void setTags(final List<Integer> tags) {
        this.tags = tags;
    }

    public void setType(final int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SearchResult{" +
                "message='" + message + '\'' +
                ", coverImage='" + coverImage + '\'' +
                ", name='" + name + '\'' +
                ", sortedByScore=" + sortedByScore +
                ", images=" + images +
                ", additionalImages=" + additionalImages +
                ", tags=" + tags +
                ", score=" + score +
                ", type=" + type +
                '}';
    }
}
