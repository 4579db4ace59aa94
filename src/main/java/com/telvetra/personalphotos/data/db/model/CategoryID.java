/*
 * Holds integer category codes, with no constant for 8. The nested MetaID holds the country, state
 * and city levels.
 */
package com.telvetra.personalphotos.data.db.model;

public class CategoryID {

    public static final int NOTAG = 0;
    public static final int THINGS = 1;
    public static final int GEOLOCATION = 2;
    public static final int FACES = 3;
    public static final int DATES = 4;
    public static final int ABSTRACT = 5;
    public static final int CONSTITUENT = 6;
    public static final int SIMILAR = 7;
    public static final int DOCUMENT = 9;
    public static final int NEAR_DUPLICATE = 10;
    public static final int EVENT = 11;
    public static final int ME = 12;

    /**
     * MetaID is an inner class, but its fields are compile-time constants, so
     * CategoryID.MetaID.CITY can be read without any instance.
     */
    public class MetaID {

        public static final int COUNTRY = 1;
        public static final int STATE = 2;
        public static final int CITY = 3;
    }
}
