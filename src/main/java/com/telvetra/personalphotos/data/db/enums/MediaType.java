/*
 * Image or video; DisplayableMedia parcels this by ordinal, so keep the order.
 */
package com.telvetra.personalphotos.data.db.enums;

public enum MediaType {
    IMAGE, VIDEO
}
