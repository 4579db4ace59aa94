package com.telvetra.personalphotos.core.events.ui;

/**
 * This event is triggered on processing failed
 */

public class UploadFailed {
    /**
     * Marker event with no payload.
     */
    public UploadFailed(){}
}
