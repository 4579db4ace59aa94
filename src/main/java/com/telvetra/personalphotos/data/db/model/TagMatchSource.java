/*
 * Describes one row in a list of tag matches: either a match row carrying its type, score, matched
 * tag name and tag id, or a header row that carries only its text in name. Rows are Serializable
 * so they can be passed in serialized form.
 */
package com.telvetra.personalphotos.data.db.model;

import java.io.Serializable;

public class TagMatchSource implements Serializable  {

    String matchType;
    double matchScore;
    String matchTagName;
    String name;
    int tagId;
    boolean isHeader;

    public TagMatchSource(String name) {
        isHeader = false;
        this.name = name;
    }

    /**
     * A header row leaves matchScore at 0.0, tagId at 0 and the match strings null; callers tell
     * rows apart through isHeader().
     */
    public static TagMatchSource getHeader(String header){
        TagMatchSource match = new TagMatchSource(header);
        match.isHeader = true;
        return match;
    }

    public double getMatchScore() {
        return matchScore;
    }

    public void setMatchScore(double matchScore) {
        this.matchScore = matchScore;
    }

    public String getMatchTagName() {
        return matchTagName;
    }

    public void setMatchTagName(String matchTagName) {
        this.matchTagName = matchTagName;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public boolean isHeader() {
        return isHeader;
    }


}
