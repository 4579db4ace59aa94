package com.telvetra.personalphotos.data.db.model;

import android.os.Parcelable;

/**
 * Representing a pure QuickLink object
 */
@SuppressWarnings({"unused"})
public class QuickLink {
    private String name;
    private String icon;
    private QuickLinkType type;
    private RecyclerViewSavedState lastKnownScrollState;

    public QuickLink(String name, String icon, QuickLinkType type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is hash equality, so different links whose hashes collide count as equal.
        return (o != null && (o instanceof QuickLink) && this.hashCode() == ((QuickLink)o).hashCode());
    }

    public String getIcon() {
        return icon;
    }

    public RecyclerViewSavedState getLastKnownScrollState() {
        return lastKnownScrollState;
    }

    public String getName() {
        return name;
    }

    public QuickLinkType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Null fields contribute 1 instead of 0 so the product does not vanish for them.
        int nameHash = this.name != null ? this.name.hashCode() : 1;
        int iconHash = this.icon != null ? this.icon.hashCode() : 1;
        int typeOrdinal = this.type != null ? this.type.ordinal() : 1;

        // Squares pass through double and back to int; large string hashes saturate at
        // Integer.MAX_VALUE. The first type has ordinal 0, so every MY_STUFF link hashes to 0 and
        // equals every other MY_STUFF link.
        return (int) Math.pow(nameHash, 2) * typeOrdinal * (int) Math.pow(iconHash, 2);
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLastKnownScrollState(RecyclerViewSavedState lastKnownScrollState) {
        this.lastKnownScrollState = lastKnownScrollState;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(QuickLinkType type) {
        this.type = type;
    }

    public enum QuickLinkType {
        MY_STUFF, TIMELINE, STORIES, PEOPLE, PLACES, DOCUMENT, PERSONALIZED
    }

    public static class RecyclerViewSavedState {
        private Parcelable layoutManagerSavedState;
        /**
         * -1 means no scroll position recorded; the constructor overwrites it immediately.
         */
        private int lastKnownFirstScrollPos = -1;

        public RecyclerViewSavedState(int lastKnownFirstScrollPos, Parcelable layoutManagerSavedState) {
            updateState(lastKnownFirstScrollPos, layoutManagerSavedState);
        }

        public int getLastKnownFirstScrollPos() {
            return lastKnownFirstScrollPos;
        }

        public Parcelable getLastKnownLayoutManagerState() {
            return layoutManagerSavedState;
        }

        public void updateState(int lastKnownFirstScrollPos, Parcelable layoutManagerSavedState) {
            this.lastKnownFirstScrollPos = lastKnownFirstScrollPos;
            this.layoutManagerSavedState = layoutManagerSavedState;
        }
    }
}
