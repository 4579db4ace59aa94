/*
 * Pairs transfer states with integer codes. fromValue scans every constant, so fromValue(100)
 * finds UNDEFINED itself, and an unmatched code such as 5 also falls back to UNDEFINED.
 */
package com.telvetra.personalphotos.data.db.enums;

public enum TransferState {

    NOT_STARTED(0),
    STARTED(1),
    UPLOADED(2),
    FINISHED(3),
    FAILED(4),
    UNDEFINED(100);

    private int value;

    TransferState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TransferState fromValue(int value) {
        for (TransferState s : values()) {
            if (s.getValue() == value) {
                return s;
            }
        }
        return UNDEFINED;
    }
}
