/*
 * Device storage or network; DisplayableMedia parcels this by ordinal, so keep the order.
 */
package com.telvetra.personalphotos.data.db.enums;

public enum MediaLocation {
    STORAGE, NETWORK
}
