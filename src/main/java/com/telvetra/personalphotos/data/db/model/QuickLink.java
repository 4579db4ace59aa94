/*
 * Describes one quick link by name, icon and link type. It can also carry a RecyclerViewSavedState
 * that holds a first scroll position and a Parcelable layout manager state. Equality and hashing
 * use only the name, icon and type, so the saved scroll state never decides whether two links
 * match. Changing any of those three fields through a setter also changes the link's hash.
 */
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
    // Not part of equals or hashCode; it stays null until setLastKnownScrollState is called.
    private RecyclerViewSavedState lastKnownScrollState;

    public QuickLink(String name, String icon, QuickLinkType type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Links are equal when their name, icon and type are equal.
        if (!(o instanceof QuickLink)) {
            return false;
        }
        QuickLink other = (QuickLink) o;
        // Name and icon are compared with a null-aware check; type is an enum, so == is enough.
        return fieldEquals(this.name, other.name) && fieldEquals(this.icon, other.icon) && this.type == other.type;
    }

    private static boolean fieldEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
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
        // Null fields contribute 1.
        int nameHash = this.name != null ? this.name.hashCode() : 1;
        int iconHash = this.icon != null ? this.icon.hashCode() : 1;
        int typeOrdinal = this.type != null ? this.type.ordinal() : 1;

        // Fields are combined with a multiplier so that no single field can zero the result.
        int result = nameHash;
        // For example, with a null name and icon and type MY_STUFF (ordinal 0), the result is 31 *
        // (31 * 1 + 1) + 0 = 992.
        result = 31 * result + iconHash;
        result = 31 * result + typeOrdinal;
        return result;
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
         * The constructor sets this right away through updateState, so after construction it holds
         * the position that was passed in.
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

        /**
         * Replaces both values in one call, and the constructor uses it too, so construction and
         * later updates set the state the same way.
         */
        public void updateState(int lastKnownFirstScrollPos, Parcelable layoutManagerSavedState) {
            this.lastKnownFirstScrollPos = lastKnownFirstScrollPos;
            this.layoutManagerSavedState = layoutManagerSavedState;
        }
    }
}
