/*
 * Event carrying one flag, set at construction and read through canUpdate, plus a public string
 * constant exposed for other code.
 */
package com.telvetra.personalphotos.common.events;

public class TagsDownloadUpdate {
    public static final String PREF_FORCE_TAG_UPDATE ="pref_force_tag_update";
    private boolean shouldUpdate;
    public TagsDownloadUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }
    public boolean canUpdate() {
        return shouldUpdate;
    }
}
