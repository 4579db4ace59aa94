/*
 * Classifies tags by category id. ALL_TAGS accepts every tag, and each other constant accepts tags
 * whose category id equals its own. fromTag and fromIndexedTag test the specific constants in
 * declaration order and fall back to ALL_TAGS, so the first matching constant wins. applyIndex
 * does nothing, so no result is cached on the tag.
 */
package com.telvetra.personalphotos.ui.model;

import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.Tag;

public enum TagFilter implements DataFilter<Tag> {

    /**
     * -1 is the stored category id, and this constant's filter does not use it.
     */
    ALL_TAGS(-1) {

        @Override
        public boolean filter(Tag dataItem) {
            // Ignore categoryID
            return true;
        }
    },

    DOCUMENT(CategoryID.DOCUMENT){
        @Override
        public boolean filter(Tag dataItem) {
            return dataItem.getCategoryId() == this.getCategoryID();
        }
    },

    THINGS(CategoryID.THINGS) {
        @Override
        public boolean filter(Tag dataItem) {
            return dataItem.getCategoryId() == this.getCategoryID();
        }
    },

    PLACES(CategoryID.GEOLOCATION) {
        @Override
        public boolean filter(Tag dataItem) {
            return dataItem.getCategoryId() == this.getCategoryID();
        }
    };

    private int categoryID;

    TagFilter(int categoryID) {
        this.categoryID = categoryID;
    }

    /**
     * A filter already on the IndexedTag is returned without checking the tag. Otherwise the scan
     * result is returned but not stored on the IndexedTag. A null item or tag throws.
     */
    public static TagFilter fromIndexedTag(IndexedTag albumItem) {

        if (albumItem == null || albumItem.getTag() == null) {
            throw new IllegalArgumentException("Indexed item has no underlying data");
        }

        if (albumItem.getFilter() == null) {

            // Starting at 1 skips ALL_TAGS, which would accept every tag; a tag whose category id
            // matches no constant gets ALL_TAGS.
            for (int i = 1; i < TagFilter.values().length; i++) {

                if (TagFilter.values()[i].filter(albumItem.getTag())) {
                    TagFilter.values()[i].applyIndex(albumItem.getTag());
                    return TagFilter.values()[i];
                }
            }
        } else {
            return albumItem.getFilter();
        }

        return TagFilter.ALL_TAGS;
    }

    public static TagFilter fromTag(Tag tag) {

        if (tag == null) {
            throw new IllegalArgumentException("tag is null, can't find index");
        }

        for (int i = 1; i < TagFilter.values().length; i++) {

            if (TagFilter.values()[i].filter(tag)) {
                TagFilter.values()[i].applyIndex(tag);
                return TagFilter.values()[i];
            }
        }

        return TagFilter.ALL_TAGS;
    }

    @Override
    public void applyIndex(Tag data) {
        return;
    }

    public int getCategoryID() {
        return this.categoryID;
    }
}
