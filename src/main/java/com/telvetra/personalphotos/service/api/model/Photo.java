/*
 * Holds one photo's scoring data: its pId, a float score, an integer imageConfidence, metadata
 * strings, and a list of matchSources entries. Each entry names a tag, a match type and a double
 * score. Every field has a plain getter and setter, and both toString methods build a readable
 * dump of the fields.
 */
package com.telvetra.personalphotos.service.api.model;

import java.util.List;

public class Photo {


    String pId;
    float score;
    int imageConfidence;
    List<String> metadata;
    List<matchSources> matchSources;


    public int getImageConfidence() {
        return imageConfidence;
    }

    public List<com.telvetra.personalphotos.service.api.model.Photo.matchSources> getMatchSources() {
        return matchSources;
    }

    public List<String> getMetadata() {
        return metadata;
    }

    public float getScore() {
        return score;
    }

    public String getpId() {
        return pId;
    }

    @Override
    public String toString() {
        return "Photo{" +
                "pId='" + pId + '\'' +
                ", score=" + score +
                ", imageConfidence=" + imageConfidence +
                ", metadata=" + metadata +
                ", matchSources=" + matchSources +
                '}';
    }

    public void setImageConfidence(final int imageConfidence) {
        this.imageConfidence = imageConfidence;
    }

    public void setMatchSources(final List<com.telvetra.personalphotos.service.api.model.Photo.matchSources> matchSources) {
        this.matchSources = matchSources;
    }

    public void setMetadata(final List<String> metadata) {
        this.metadata = metadata;
    }

    public void setScore(final float score) {
        this.score = score;
    }

    public void setpId(final String pId) {
        this.pId = pId;
    }

    /**
     * Nested entry describing how a photo matched; its score is a double, while the photo's own
     * score is a float.
     */
    public static class matchSources {
        String matchType;
        double score ;


        /**
         * Starts as an empty string, so an entry built through the default constructor without a
         * tag name returns "" rather than null. That includes Gson parsing an entry whose JSON
         * lacks the key. The other fields keep the Java defaults of null and 0.0.
         */
        String tagName = "";

        public String getMatchType() {
            return matchType;
        }

        public double getScore() {
            return score;
        }

        public String getTagName() {
            return tagName;
        }

        public void setMatchType(final String matchType) {
            this.matchType = matchType;
        }

        public void setScore(final double score) {
            this.score = score;
        }

        public void setTagName(final String tagName) {
            this.tagName = tagName;
        }

        @Override
        public String toString() {
            return "matchSources{" +
                    "tagName=" + tagName +
                    ", matchType=" + matchType +
                    ", score=" + score +
                    '}';
        }
    }
}
