/*
 * A plain mutable holder for a quick link's name, tag id, display order and icon. It is filled
 * either by the four-argument constructor or by the no-argument one followed by setters, and no
 * value is checked.
 */
package com.telvetra.personalphotos.data.db.model;

public class PersonalQuickLinkOld {

    private String name;
    private int tagId;
    private int order;
    private String icon;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getTagId() {
        return tagId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * Leaves the strings null and the numbers 0 until the setters run.
     */
    public PersonalQuickLinkOld() {

    }

    public PersonalQuickLinkOld(String name, int tagId, int order, String icon) {
        this.name = name;
        this.tagId = tagId;
        this.order = order;
        this.icon = icon;
    }
}
