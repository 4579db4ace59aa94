package com.telvetra.personalphotos.core.events.ui;

/**
 * This event is triggered on syncing completion
 */

public class SyncCompleteUpdate {
    /**
     * Marker event with no payload.
     */
    public SyncCompleteUpdate() {}
}
