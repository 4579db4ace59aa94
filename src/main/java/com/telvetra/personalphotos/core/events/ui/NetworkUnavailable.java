package com.telvetra.personalphotos.core.events.ui;

/**
 * This event is triggered when network is not available
 */

public class NetworkUnavailable {
    /**
     * Marker event with no payload.
     */
    public NetworkUnavailable() {}
}
