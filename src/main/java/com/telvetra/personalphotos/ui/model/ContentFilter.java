/*
 * Base for named, selectable filters. Equality and hashing use only the name, so toggling
 * isSelected keeps an entry's place in a HashSet.
 */
package com.telvetra.personalphotos.ui.model;

import java.io.Serializable;

public abstract class ContentFilter implements Serializable {

    private String name;
    private boolean isSelected;

    @Override
    public boolean equals(Object object) {
        if (object instanceof ContentFilter) {
            ContentFilter other = (ContentFilter) object;
            if (other.getName() != null && getName() != null) {
                return other.getName().equals(getName());
            }
            // Two null names are equal, and a null name never equals a non-null one.
            return other.getName() == null && getName() == null;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Returning -1 for a null name gives equal filters with null names the same hash.
        return name == null ? -1 : name.hashCode();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "ContentFilter{" +
                "name='" + name + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
