/*
 * Describes an image by id, MD5 and creation date for Gson, and implements Serializable so
 * instances can also pass through Java serialization.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {

  public static final String ID = "id";
  public static final String MD5 = "md5";
  public static final String CREATION_DATE = "creation_date";

  @SerializedName(value = ID)
  private String id;

  @SerializedName(value = MD5)
  private String md5;

  @SerializedName(value = CREATION_DATE)
  private String creationDate;

  public Image() {
    // Default constructor
  }

  /**
   * The long creationTime is stored as its decimal text, so 1500 becomes "1500" under the
   * creation_date key.
   */
  public Image(String id, String md5, long creationTime) {
    this.id = id;
    this.md5 = md5;
    this.creationDate = String.valueOf(creationTime);
  }

  public String getMd5() {
    return md5;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setMd5(String md5) {
    this.md5 = md5;
  }
}
