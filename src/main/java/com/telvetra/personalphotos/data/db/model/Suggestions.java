/*
 * Holds one search suggestion: a label, a category id, a picture count and event and person ids.
 * The shorter constructors leave eventId, or both ids, at -1. Suggestions sort by label ignoring
 * case, so a sorted list reads alphabetically.
 */
package com.telvetra.personalphotos.data.db.model;

public class Suggestions implements Comparable<Suggestions> {
    String label;
    int categoryId;
    int picsAmount;
    long eventId = -1;
    long personId = -1;

    public Suggestions(String label, int picsAmount, int categoryId) {
        this.label = label;
        this.picsAmount = picsAmount;
        this.categoryId = categoryId;
    }

    public Suggestions(String label, int picsAmount, int categoryId, long eventId) {
        this.label = label;
        this.picsAmount = picsAmount;
        this.categoryId = categoryId;
        this.eventId = eventId;
    }

    public Suggestions(String label, int picsAmount, int categoryId, long eventId, long personId) {
        this.label = label;
        this.picsAmount = picsAmount;
        this.categoryId = categoryId;
        this.eventId = eventId;
        this.personId = personId;
    }

    /**
     * Orders suggestions alphabetically by label, ignoring case.
     */
    @Override
    public int compareTo(Suggestions suggestions) {
        // Lowercases both labels using the default locale before comparing, so "apple" sorts
        // before "Banana". A null label on either side throws NullPointerException.
        return label.toLowerCase().compareTo(suggestions.label.toLowerCase());
    }

    public int getCategoryId() {
        return categoryId;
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

    public int getPicsAmount() {
        return picsAmount;
    }
}
