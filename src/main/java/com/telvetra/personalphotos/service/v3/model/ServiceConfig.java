/*
 * Holds the settings the backend sends, filled by Gson and read through the IServiceConfig
 * methods. The settings are timeouts, re-upload flag, endpoint, public key, poll threshold, engine
 * parameters and upload batch size.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.telvetra.personalphotos.service.IServiceConfig;
import com.google.gson.annotations.SerializedName;

public class ServiceConfig implements IServiceConfig {

  // ServiceConfig param fields
  public static final String CONNECTION_TIMEOUT = "connectionTimeout";
  public static final String SOCKET_READ_TIMEOUT = "socketReadTimeout";
  public static final String FORCE_RE_UPLOAD = "forceReUpload";
  public static final String ENDPOINT = "endpoint";
  public static final String PUB_KEY = "pubKey";
  public static final String PHOTOS_UPLOADED_BEFORE_POLL = "photosUploadedBeforePoll";
  public static final String ENGINE_PARAMS = "engineParams";
  public static final String UPLOAD_BATCH_SIZE = "imageUploadBulkSize";

  // These params come from the BE
  @SerializedName(value = CONNECTION_TIMEOUT)
  private int connectionTimeout;  // in seconds

  @SerializedName(value = SOCKET_READ_TIMEOUT)
  private int socketReadTimeout;

  @SerializedName(value = FORCE_RE_UPLOAD)
  private boolean forceReUpload;

  @SerializedName(value = ENDPOINT)
  private String endpoint;

  @SerializedName(value = PUB_KEY)
  private String publicKey;

  @SerializedName(value = PHOTOS_UPLOADED_BEFORE_POLL)
  private int photosUploadedBeforePoll;

  /**
   * engineParams is a nested EngineParams object built by Gson, and it is null when the key is
   * absent.
   */
  @SerializedName(value = ENGINE_PARAMS)
  private EngineParams engineParams;

  /**
   * The Java field is uploadBatchSize, but the JSON key is imageUploadBulkSize, and
   * getImageUploadBulkSize returns it.
   */
  @SerializedName(value = UPLOAD_BATCH_SIZE)
  private int uploadBatchSize;

  /**
   * forceReUpload() and isForceReUpload() return the same field; this one fulfils the interface.
   */
  @Override
  public boolean forceReUpload() {
    return forceReUpload;
  }

  /**
   * The value is in seconds; RequestV3Service.Factory.create multiplies the configured connection
   * timeout by 1000 for its connect, read and write timeouts, so 30 gives 30000 ms each.
   */
  @Override
  public int getConnectionTimeout() {
    return connectionTimeout;
  }

  @Override
  public String getEndpoint() {
    return endpoint;
  }

  @Override
  public EngineParams getEngineParams() {
    return engineParams;
  }

  @Override
  public int getImageUploadBulkSize() {
    return uploadBatchSize;
  }

  @Override
  public int getPhotosUploadedBeforePoll() {
    return photosUploadedBeforePoll;
  }

  @Override
  public String getPublicKey() {
    return publicKey;
  }

  @Override
  public int getSocketReadTimeout() {
    return socketReadTimeout;
  }

  public boolean isForceReUpload() {
    return forceReUpload;
  }
}
