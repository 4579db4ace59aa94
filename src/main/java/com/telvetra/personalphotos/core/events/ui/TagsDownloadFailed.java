package com.telvetra.personalphotos.core.events.ui;

/**
 * This event is triggered on tags downloading failure
 */

public class TagsDownloadFailed {
    /**
     * Marker event with no payload.
     */
    public TagsDownloadFailed() {}
}
