/*
 * Mutable IServiceConfig filled through setters, or by direct writes to its package-private fields
 * from the same package; it can be handed to ServiceManager.setServiceConfig in place of the
 * built-in defaults. Fields never set stay at zero, false or null, except imageUploadBulkSize,
 * which starts at 12, and the two string lists, which start empty. Two values have two getters
 * over the same field: forceReUpload with isForceReUpload, and getPublicKey with getPubKey.
 * toString prints every field.
 */
package com.telvetra.personalphotos.model;

import com.telvetra.personalphotos.service.IServiceConfig;
import com.telvetra.personalphotos.service.v3.model.EngineParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Configurable service settings.
 */
public class ServiceConfig implements IServiceConfig {

    /**
     * Null until setEngineParams runs, so getEngineParams returns null here, whereas
     * DefaultServiceConfig builds fresh defaults on each call.
     */
    private EngineParams engineParams;

    int connectionTimeout;

    int socketReadTimeout;

    boolean forceReUpload;

    int photosUploadedBeforePoll;

    /**
     * Not part of IServiceConfig, so callers holding the interface type cannot read it; only
     * getPercentageUploadedBeforePoll exposes it.
     */
    int percentageUploadedBeforePoll;

    String pubKey;

    String endpoint;

    /**
     * Starts at 12, while DefaultServiceConfig reports 25, so installing this object without
     * calling the setter changes the upload bulk size.
     */
    private int imageUploadBulkSize = 12;

    /**
     * Both lists start empty rather than null, so toString prints [] for them until entries are
     * added.
     */
    List<String> tagBlackList = new ArrayList<String>();

    List<String> searchOnly = new ArrayList<String>();

    @Override
    public EngineParams getEngineParams() {
        return engineParams;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public int getPhotosUploadedBeforePoll() {
        return photosUploadedBeforePoll;
    }

    @Override
    public String getPublicKey() {
        return pubKey;
    }

    @Override
    public boolean forceReUpload() {
        return forceReUpload;
    }

    @Override
    public int getImageUploadBulkSize() {
        return imageUploadBulkSize;
    }

    @Override
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Reads the same field as forceReUpload(); this is-prefixed form is not part of
     * IServiceConfig.
     */
    public boolean isForceReUpload() {
        return forceReUpload;
    }

    @Override
    public int getSocketReadTimeout() {
        return 0;
    }

    public void setEngineParams(EngineParams engineParams) {
        this.engineParams = engineParams;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setForceReUpload(boolean forceReUpload) {
        this.forceReUpload = forceReUpload;
    }

    public void setImageUploadBulkSize(int imageUploadBulkSize) {
        this.imageUploadBulkSize = imageUploadBulkSize;
    }

    public void setPhotosUploadedBeforePoll(int photosUploadedBeforePoll) {
        this.photosUploadedBeforePoll = photosUploadedBeforePoll;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketReadTimeout(int socketReadTimeout) {
        this.socketReadTimeout = socketReadTimeout;
    }

    public void setPercentageUploadedBeforePoll(int percentageUploadedBeforePoll) {
        this.percentageUploadedBeforePoll = percentageUploadedBeforePoll;
    }

    public int getPercentageUploadedBeforePoll() {
        return percentageUploadedBeforePoll;
    }

    public String getPubKey() {
        return pubKey;
    }

    @Override
    public String toString() {
        return "ServiceConfig{" +
                "endpoint='" + endpoint + '\'' +
                ", connectionTimeout=" + connectionTimeout +
                ", forceReUpload=" + forceReUpload +
                ", percentageUploadedBeforePoll=" + percentageUploadedBeforePoll +
                ", socketReadTimeout=" + socketReadTimeout +
                ", pubKey='" + pubKey + '\'' +
                ", photosUploadedBeforePoll=" + photosUploadedBeforePoll +
                ", engineParams=" + engineParams +
                ", imageUploadBulkSize=" + imageUploadBulkSize +
                ", tagBlackList=" + tagBlackList +
                ", searchOnly=" + searchOnly +
                '}';
    }
}
