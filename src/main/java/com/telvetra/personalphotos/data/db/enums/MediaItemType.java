/*
 * Names the four kinds of media item: image, video, event and near-duplicate.
 */
package com.telvetra.personalphotos.data.db.enums;

public enum MediaItemType {

    IMAGE,
    VIDEO,
    EVENT,
    NEAR_DUPLICATE

}
