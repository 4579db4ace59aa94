/*
 * Event carrying a force flag that stays false when built with the no-argument constructor.
 */
package com.telvetra.personalphotos.common.events;

public class RefreshTimeline  {
    boolean force = false;

    public RefreshTimeline() {
    }

    public RefreshTimeline(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }
}
