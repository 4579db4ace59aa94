/*
 * Pairs each face-picture processing state with a fixed integer code for storage; fromValue turns
 * codes 0 to 4 back into their states and maps any other code to UNDEFINED.
 */
package com.telvetra.personalphotos.data.db.enums;

public enum FacePictureState {

    NOT_PROCESSED(0),
    IN_PROGRESS(1),
    PROCESSED(2),
    FAILED(3),
    UPLOADED(4),
    UNDEFINED(100);

    private int value;

    FacePictureState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unmatched codes such as 7 or -1 hit the default branch and return UNDEFINED instead of
     * throwing.
     */
    public static FacePictureState fromValue(int value) {
        switch (value) {
            case 0:
                return NOT_PROCESSED;
            case 1:
                return IN_PROGRESS;
            case 2:
                return PROCESSED;
            case 3:
                return FAILED;
            case 4:
                return UPLOADED;
            default:
                return UNDEFINED;
        }
    }
}
