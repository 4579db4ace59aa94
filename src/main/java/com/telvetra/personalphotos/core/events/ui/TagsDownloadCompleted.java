package com.telvetra.personalphotos.core.events.ui;

/**
 * Tags have been completely downloaded.
 */

public class TagsDownloadCompleted {
    /**
     * Marker event with no payload.
     */
    public TagsDownloadCompleted() {}
}
