package com.telvetra.personalphotos.core.events.core;

/**
 * Core event requesting deletion of all user data
 */

public class DeleteAllUserData {
    /**
     * Marker event with no payload.
     */
    public DeleteAllUserData() {}
}
