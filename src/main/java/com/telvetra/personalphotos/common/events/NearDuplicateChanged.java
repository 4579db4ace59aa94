/*
 * Event naming which of four kinds of change happened; the kind is set once in the constructor and
 * read through getChangeType.
 */
package com.telvetra.personalphotos.common.events;

public class NearDuplicateChanged {
    public enum ChangeType {IMAGE_REMOVED, COVER_CHANGED, CONVERTED_TO_IMAGE, REMOVED_ENTIRELY}
    ChangeType changeType;
    public NearDuplicateChanged(ChangeType changeType) {
        this.changeType = changeType;
    }
    public ChangeType getChangeType() {return changeType; }
}
