/*
 * Event carrying one success flag, fixed at construction, for a picture deletion.
 */
package com.telvetra.personalphotos.core.events.core;

public class PictureDeleteUpdate {
    private boolean isSuccess;
    public PictureDeleteUpdate(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
    public boolean isSuccess(){
        return isSuccess;
    }
}
