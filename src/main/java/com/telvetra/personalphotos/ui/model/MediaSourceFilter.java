/*
 * Wraps each MediaSource in a filter constant that accepts DisplayableMedia from exactly that
 * source; it keeps no index on the media.
 */
package com.telvetra.personalphotos.ui.model;

import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;

import java.io.Serializable;

public enum MediaSourceFilter implements DataFilter<DisplayableMedia>, Serializable {

    CAMERA_ROLL(MediaSource.CAMERA),

    FACEBOOK(MediaSource.FACEBOOK),

    INSTAGRAM( MediaSource.INSTAGRAM),

    WHATSAPP(MediaSource.WHATSAPP),

    SCREENSHOTS( MediaSource.SCREENSHOTS),

    SNAPCHAT( MediaSource.SNAPCHAT),

    CYMERA(MediaSource.CYMERA),

    DOWNLOAD(MediaSource.DOWNLOADS);

    private MediaSource mediaSource;

    MediaSourceFilter(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    /**
     * Linear search in declaration order that returns null when no constant wraps the argument,
     * for example null.
     */
    public static MediaSourceFilter fromSource(MediaSource mediaSource) {

        for (MediaSourceFilter sourceFilter : MediaSourceFilter.values()) {
            if (sourceFilter.getMediaSource() == mediaSource) {
                return sourceFilter;
            }
        }

        return null;
    }

    /**
     * Nothing is recorded, because matching is a single enum comparison.
     */
    @Override
    public void applyIndex(DisplayableMedia displayableMedia) {
        // NOOP
    }

    @Override
    public boolean filter(DisplayableMedia displayableMedia) {

        // Enum identity comparison; media with a null source matches no constant.
        return displayableMedia.getMediaSource() == this.mediaSource;

    }

    public MediaSource getMediaSource() {
        return this.mediaSource;
    }
}
