/*
 * Enumerates two actions that Gson writes and reads as the lowercase strings held in the nested
 * Constants class, and also supports Java serialization.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum Action implements Serializable {

  @SerializedName(value = Constants.ORIGINAL)
  ORIGINAL,

  @SerializedName(value = Constants.CROP)
  CROP;

  private static class Constants {
    public static final String ORIGINAL = "original";
    public static final String CROP = "crop";
  }
}
