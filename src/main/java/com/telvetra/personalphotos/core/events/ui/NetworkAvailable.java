package com.telvetra.personalphotos.core.events.ui;

/**
 * This event is triggered when network is available
 */

public class NetworkAvailable {
    /**
     * Marker event with no payload.
     */
    public NetworkAvailable() {}
}
