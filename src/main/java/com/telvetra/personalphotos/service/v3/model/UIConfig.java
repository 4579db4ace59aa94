/*
 * Holds two display settings parsed from JSON, an album threshold and whether untagged items are
 * shown, and exposes them through getters. Absent keys read as 0 and false.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UIConfig {

    public static final String ALBUM_THRESHOLD = "albumThreshold",
    SHOW_UNTAGGED = "showUntagged";

    @SerializedName(ALBUM_THRESHOLD) private int albumThreshold;
    @SerializedName(SHOW_UNTAGGED) private boolean showUntagged;

    public int getAlbumThreshold() {
        return albumThreshold;
    }

    public boolean isShowUntagged() {
        return showUntagged;
    }
}
