/*
 * Mutable event holding an upload batch size and a count of uploaded items, each read and written
 * through its getter and setter.
 */
package com.telvetra.personalphotos.core.events.ui;

public class UploadProgressUpdate {
    int batchSize;
    int uploadedNum;

    /**
     * The no-argument form leaves both counts at zero until the setters run.
     */
    public UploadProgressUpdate() {}
    public UploadProgressUpdate(int batchSize, int uploadedNum) {
        this.batchSize = batchSize;
        this.uploadedNum = uploadedNum;
    }
    public int getBatchSize() {
        return batchSize;
    }

    public int getUploadedNum() {
        return uploadedNum;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setUploadedNum(int uploadedNum) {
        this.uploadedNum = uploadedNum;
    }
}
