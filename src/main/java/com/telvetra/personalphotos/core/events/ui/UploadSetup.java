package com.telvetra.personalphotos.core.events.ui;

/**
 * This event is triggered on local upload setup
 */

public class UploadSetup {
    /**
     * Marker event with no payload.
     */
    public UploadSetup() {}
}
