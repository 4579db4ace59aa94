package com.telvetra.personalphotos.data.db.model;

/**
 * A quick link that the service made for this user: it opens the album of one tag.
 */
public class PersonalQuickLink extends QuickLink {

    private int tagId;

    public PersonalQuickLink(String name, String icon, int tagId) {
        // Every link of this class has the PERSONALIZED type.
        super(name, icon, QuickLinkType.PERSONALIZED);
        this.tagId = tagId;
    }

    public int getTagId() {
        return tagId;
    }
}
