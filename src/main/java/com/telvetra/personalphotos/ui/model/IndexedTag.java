/*
 * Pairs a Tag with an optional TagFilter. Equality is decided by tag id alone, and
 * TagFilter.fromIndexedTag returns the stored filter when one is set.
 */
package com.telvetra.personalphotos.ui.model;

import com.telvetra.personalphotos.data.db.model.Tag;

public class IndexedTag {

    private Tag tag;
    private TagFilter tagFilter;

    public IndexedTag(Tag tag) {
        this.tag = tag;
    }

    public IndexedTag(Tag tag, TagFilter tagFilter) {
        this.tag = tag;
        this.tagFilter = tagFilter;
    }

    @Override
    public boolean equals(Object other) {
        // Precondition: other is a non-null IndexedTag with a tag; otherwise the cast or the
        // getTag call throws.
        IndexedTag anotherItem = (IndexedTag) other;

        return this.tag.getTagId() == anotherItem.getTag().getTagId();
    }

    public TagFilter getFilter() {
        return tagFilter;
    }

    public Tag getTag() {
        return tag;
    }

    public void setFilter(TagFilter category) {
        this.tagFilter = category;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
