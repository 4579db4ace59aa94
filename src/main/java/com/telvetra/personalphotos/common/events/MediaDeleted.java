/*
 * Event carrying the id of one media item, fixed at construction.
 */
package com.telvetra.personalphotos.common.events;

public class MediaDeleted  {
    final public long mediaId;
    public MediaDeleted(final long mediaId){
        this.mediaId = mediaId;
    }
}
