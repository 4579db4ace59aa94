package com.telvetra.personalphotos.core.events.core;

/**
 * This event triggers setup of core services.
 */

public class SetupCoreServices {
    /**
     * Marker event with no payload.
     */
    public SetupCoreServices() {}
}
