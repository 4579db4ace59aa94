/*
 * Carries face-region metadata read from JSON: a deleted flag, a face id, the face box size and
 * position, and the original image size, each exposed read-only by a getter.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

public class Meta {

  // Meta param fields
  public static final String FID_DELETED = "fid_deleted";
  public static final String FID = "fid";
  public static final String FID_HEIGHT = "fid_height";
  public static final String FID_WIDTH = "fid_width";
  /**
   * Keys must match the JSON exactly because Gson matching is case-sensitive; fid_X and fid_Y use
   * upper-case letters, unlike the other keys.
   */
  public static final String FID_X = "fid_X";
  public static final String FID_Y = "fid_Y";
  public static final String PID_HEIGHT = "pid_height";
  public static final String PID_WIDTH = "pid_width";

  /**
   * This is the only boolean field, and it reads false when its key is absent.
   */
  @SerializedName(value = FID_DELETED)
  private boolean faceDeleted;

  @SerializedName(value = FID)
  private String faceId;

  /**
   * Sizes and positions are kept as Strings, so callers must parse them before any arithmetic, and
   * an absent key yields null rather than zero.
   */
  @SerializedName(value = FID_HEIGHT)
  private String faceHeight;

  @SerializedName(value = FID_WIDTH)
  private String faceWidth;

  @SerializedName(value = FID_X)
  private String faceX;

  @SerializedName(value = FID_Y)
  private String faceY;

  @SerializedName(value = PID_HEIGHT)
  private String originalImageHeight;

  @SerializedName(value = PID_WIDTH)
  private String originalImageWidth;

  public String getFaceHeight() {
    return faceHeight;
  }

  public String getFaceId() {
    return faceId;
  }

  public String getFaceWidth() {
    return faceWidth;
  }

  public String getFaceX() {
    return faceX;
  }

  public String getFaceY() {
    return faceY;
  }

  public String getOriginalImageHeight() {
    return originalImageHeight;
  }

  public String getOriginalImageWidth() {
    return originalImageWidth;
  }

  public boolean isFaceDeleted() {
    return faceDeleted;
  }
}
