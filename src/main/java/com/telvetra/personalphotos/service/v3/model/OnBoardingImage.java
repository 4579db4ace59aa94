/*
 * Read-only Gson model pairing a headline with a photo id, which is read from the "pid" key into
 * photoId.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

public class OnBoardingImage {

  public static final String HEADLINE = "headline";
  public static final String PID = "pid";

  @SerializedName(value = HEADLINE)
  private String headline;

  @SerializedName(value = PID)
  private String photoId;

  public String getHeadline() {
    return headline;
  }

  public String getPhotoId() {
    return photoId;
  }
}
