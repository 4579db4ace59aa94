/*
 * Event carrying a public force flag, false unless the constructor sets it.
 */
package com.telvetra.personalphotos.common.events;

public class UpdateFilter {

    public boolean force=false;

    public UpdateFilter (){}

    public UpdateFilter(boolean force) {
        this.force = force;
    }

}
