/*
 * Names the three kinds of story item: media, location and text.
 */
package com.telvetra.personalphotos.data.db.enums;

public enum StoryItemType {

    MEDIA,
    LOCATION,
    TEXT

}
