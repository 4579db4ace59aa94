/*
 * Names five picture states: not uploaded, uploaded, processed, deleted and failed.
 */
package com.telvetra.personalphotos.data.db.enums;

public enum PicState
{
    NOT_UPLOADED,
    UPLOADED,
    PROCESSED,
    DELETED,
    FAILED
}
