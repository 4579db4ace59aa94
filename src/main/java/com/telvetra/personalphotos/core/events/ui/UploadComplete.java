package com.telvetra.personalphotos.core.events.ui;

/**
 * This event is triggered on processing completed
 */

public class UploadComplete {
    /**
     * Marker event with no payload.
     */
    public UploadComplete() {}
}
