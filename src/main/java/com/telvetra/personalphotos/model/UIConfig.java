/*
 * Mutable UI settings holding an album threshold and a flag for showing untagged items; the fields
 * are package-private, so same-package code may set them directly, and unset values read as 0 and
 * false.
 */
package com.telvetra.personalphotos.model;

public class UIConfig {

    int albumThreshold;

    boolean showUntagged;

    public int getAlbumThreshold() {
        return albumThreshold;
    }

    public boolean isShowUntagged() {
        return showUntagged;
    }

    public void setAlbumThreshold(int albumThreshold) {
        this.albumThreshold = albumThreshold;
    }

    public void setShowUntagged(boolean showUntagged) {
        this.showUntagged = showUntagged;
    }

    @Override
    public String toString() {
        return "UIConfig{" +
                "albumThreshold=" + albumThreshold +
                ", showUntagged=" + showUntagged +
                '}';
    }
}
