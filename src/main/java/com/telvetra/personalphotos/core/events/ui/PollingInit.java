package com.telvetra.personalphotos.core.events.ui;

/**
 * This event triggers polling initialization
 */

public class PollingInit {
    /**
     * Marker event with no payload.
     */
    public PollingInit() {}
}
