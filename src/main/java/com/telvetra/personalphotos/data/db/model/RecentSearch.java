/*
 * Holds one search entry: its text, display label, whether it came from a tag and which Tag, a
 * recent flag, and event and person ids. The only constructor sets every field, overwriting the -1
 * initial values, and the getters read them back.
 */
package com.telvetra.personalphotos.data.db.model;

public class RecentSearch {
    String text;
    String label;
    boolean fromTag;
    Tag relatedTag;
    boolean isRecent;
    long eventId = -1;
    long personId = -1;

    public RecentSearch(String text, String label, boolean fromTag, Tag relatedTag, boolean isRecent, long eventId, long personId) {
        this.text = text;
        this.label = label;
        this.fromTag = fromTag;
        this.relatedTag = relatedTag;
        this.isRecent = isRecent;
        this.eventId = eventId;
        this.personId = personId;
    }

    public long getEventId() {
        return eventId;
    }

    public String getLabel() {
        return label;
    }

    public long getPersonId() {
        return personId;
    }

    public Tag getRelatedTag() {
        return relatedTag;
    }

    public String getText() {
        return text;
    }

    public boolean isFromTag() {
        return fromTag;
    }

    public boolean isRecentSearch() {
        return isRecent;
    }
}
