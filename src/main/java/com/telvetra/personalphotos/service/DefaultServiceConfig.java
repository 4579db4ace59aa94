/*
 * Fixed-value IServiceConfig whose getters return literals or ServiceConstants values;
 * ServiceManager.getServiceConfig returns a new one on every call while no config has been set.
 */
package com.telvetra.personalphotos.service;

import com.telvetra.personalphotos.service.v3.model.EngineParams;

/**
 * Fallback config with default params, used when no service config has been set.
 */
public class DefaultServiceConfig implements IServiceConfig {

    /**
     * Package-private, so only code in the service package, such as ServiceManager, can create
     * instances.
     */
    DefaultServiceConfig() {

    }

    @Override
    public EngineParams getEngineParams() {
        // Builds a new EngineParams on each call, so a caller changing the returned object does
        // not affect later callers.
        EngineParams engineParams = new EngineParams();
        engineParams.setColorDepth(ServiceConstants.DEFAULT_ENGINE_COLOR_DEPTH);
        engineParams.setSmallestSide(ServiceConstants.DEFAULT_SMALLEST_SIDE);
        engineParams.setCompression(ServiceConstants.DEFAULT_COMPRESSION);
        engineParams.setMinFileSize(ServiceConstants.DEFAULT_MIN_FILE_SIZE);
        engineParams.setSampleSize(ServiceConstants.DEFAULT_SAMPLE_SIZE);
        return engineParams;
    }

    @Override
    public String getEndpoint() {
        // The V2 endpoint for the current deployment mode, unless the personalphotos.server system
        // property overrides the base.
        return ServiceConstants.getURL();
    }

    @Override
    public int getPhotosUploadedBeforePoll() {
        return 10;
    }

    @Override
    public String getPublicKey() {
        return "";
    }

    @Override
    public boolean forceReUpload() {
        return true;
    }

    @Override
    public int getImageUploadBulkSize() {
        return 25;
    }

    @Override
    public int getConnectionTimeout() {
        return ServiceConstants.DEFAULT_CONNECTION_TIMEOUT;
    }

    @Override
    public int getSocketReadTimeout() {
        return 5000;
    }
}
