/*
 * Holds image engine parameters as a Gson-mapped object. Each JSON key is a public constant reused
 * in its field's @SerializedName, so the key text lives in one place, and plain getters and
 * setters read and replace the values.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

public class EngineParams {

  // EngineParams param fields
  public static final String COLOR_DEPTH = "colorDepth";
  public static final String BILINEAR = "bilinear";
  public static final String COMPRESSION = "compression";
  public static final String MIN_FILE_SIZE = "minFileSize";
  public static final String SAMPLE_SIZE = "sampleSize";
  public static final String SMALLEST_SIDE = "smallestSide";

  /**
   * Gson writes these private fields by reflection through the named keys, so a key missing from
   * the JSON leaves its int at zero and bilinear at false.
   */
  @SerializedName(value = COLOR_DEPTH)
  private int colorDepth;

  @SerializedName(value = BILINEAR)
  private boolean bilinear;

  @SerializedName(value = COMPRESSION)
  private int compression;

  @SerializedName(value = MIN_FILE_SIZE)
  private int minFileSize;

  @SerializedName(value = SAMPLE_SIZE)
  private int sampleSize;

  @SerializedName(value = SMALLEST_SIDE)
  private int smallestSide;

  public int getColorDepth() {
    return colorDepth;
  }

  /**
   * Setters store the value without checks, so zero or negative numbers are kept exactly as given.
   */
  public void setColorDepth(int colorDepth) {
    this.colorDepth = colorDepth;
  }

  public boolean isBilinear() {
    return bilinear;
  }

  public void setBilinear(boolean bilinear) {
    this.bilinear = bilinear;
  }

  public int getCompression() {
    return compression;
  }

  public void setCompression(int compression) {
    this.compression = compression;
  }

  public int getMinFileSize() {
    return minFileSize;
  }

  public void setMinFileSize(int minFileSize) {
    this.minFileSize = minFileSize;
  }

  public int getSampleSize() {
    return sampleSize;
  }

  public void setSampleSize(int sampleSize) {
    this.sampleSize = sampleSize;
  }

  public int getSmallestSide() {
    return smallestSide;
  }

  public void setSmallestSide(int smallestSide) {
    this.smallestSide = smallestSide;
  }
}
