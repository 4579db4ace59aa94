package com.telvetra.personalphotos.core.events.core;

/**
 * Pauses core services.
 */

public class PauseCoreServices {
    /**
     * Marker event with no payload.
     */
    public PauseCoreServices() {}
}
