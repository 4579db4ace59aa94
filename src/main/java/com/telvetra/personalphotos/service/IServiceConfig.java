package com.telvetra.personalphotos.service;

import com.telvetra.personalphotos.service.v3.model.EngineParams;

/**
 * Settings for upload and network calls, with DefaultServiceConfig used when none has been set.
 */
public interface IServiceConfig {

    /**
     * returns the engine params used to process the photo
     */
    public EngineParams getEngineParams();

    /**
     * returns the endpoint base url.
     */
    public String getEndpoint();

    /**
     * returns the number of photos uploaded before polling.
     */
    public int getPhotosUploadedBeforePoll();

    /**
     * returns the public key.
     */
    public String getPublicKey();

    /**
     * returns whether photos should be uploaded again.
     */
    public boolean forceReUpload();

    /**
     * returns the chunk size of the payload for upload.
     */
    public int getImageUploadBulkSize();

    /**
     * returns the desired connection timeout on the http calls.
     */
    public int getConnectionTimeout();

    /**
     * returns the desired socket timeout on the http calls.
     */
    public int getSocketReadTimeout();
}
