/*
 * Event holding an integer percentage supplied at construction.
 */
package com.telvetra.personalphotos.core.events.ui;

public class SyncTagsUpdate {
    private int percent;
    public SyncTagsUpdate(int percent) {
        this.percent = percent;
    }
}
