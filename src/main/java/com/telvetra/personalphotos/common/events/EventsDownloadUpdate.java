/*
 * Event carrying one flag, set at construction and readable directly or through isForced.
 */
package com.telvetra.personalphotos.common.events;

public class EventsDownloadUpdate {
    public boolean force;
    public EventsDownloadUpdate(boolean force) {
        this.force = force;
    }
    public boolean isForced(){return force;}
}
