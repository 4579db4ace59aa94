/*
 * ContentFilter for one MediaSource whose name is the enum constant name, so the equality and
 * hashing inherited from ContentFilter compare sources.
 */
package com.telvetra.personalphotos.ui.model;

import com.telvetra.personalphotos.data.db.enums.MediaSource;

import java.io.Serializable;

public class SourceFilter extends ContentFilter implements Serializable {

    private MediaSource source;


    public SourceFilter(MediaSource source) {
        this.source = source;
        // source must be non-null, since name() is called on it.
        this.setName(source.name());
    }

    public MediaSource getSource() {
        return source;
    }

    public void setSource(MediaSource source) {
        this.source = source;
        this.setName(source.name());
    }
}
