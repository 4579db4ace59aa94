/*
 * Presents either a Tag or a Person through one set of getters, and a non-null tag always wins.
 * Without a tag, cover, label and id come from person, which must then be non-null. The
 * orientation is then fixed at PORTRAIT.
 */
package com.telvetra.personalphotos.data.db.model;

public class MyStuffContainer {

    private Tag tag;
    private Person person;

    public Picture getCover() {
        if (tag != null) {
            return tag.getCover();
        } else {
            // Builds a fresh Picture on each call, using the person's cover photo string as both
            // its hash and its URI.
            Picture cover = new Picture();
            cover.setHash(person.getCoverPhoto());
            cover.setDisplayableUri(person.getCoverPhoto());
            return cover;
        }
    }

    public Tag.CoverOrientation getCoverOrientation() {
        if (tag != null) {
            return tag.getCoverOrientation();
        } else {
            return Tag.CoverOrientation.PORTRAIT;
        }
    }

    public String getLabel() {
        if (tag != null) {
            return tag.getLabel();
        } else {
            return person.getPersonName();
        }
    }

    public Person getPerson() {
        return person;
    }

    public Tag getTag() {
        return tag;
    }

    public int getTagId() {
        if (tag != null) {
            return tag.getTagId();
        } else {
            // Narrows the long person id to int, so ids beyond the int range wrap.
            return (int) person.getPersonId();
        }
    }

    public void setCover(Picture cover) {
        // Has no effect when only a person is set.
        if (tag != null) tag.setCover(cover);
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
