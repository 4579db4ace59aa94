package com.telvetra.personalphotos.data.db.model;

/**
 * Represents different tags that are available in the DB.
 */

public class TagType {

    /**
     * Tag id 0 stands for no tag.
     */
    public static final int NO_TAG = 0;
}
