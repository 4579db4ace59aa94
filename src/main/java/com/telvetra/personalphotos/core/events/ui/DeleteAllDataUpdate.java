package com.telvetra.personalphotos.core.events.ui;

/**
 * Event metadata for Delete All action
 */

public class DeleteAllDataUpdate {

    /**
     * True when the delete-all action completed successfully.
     */
    boolean isSuccess;

    public DeleteAllDataUpdate(boolean isSuccess){
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess(){
        return isSuccess;
    }

}
