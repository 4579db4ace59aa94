/*
 * Maps a JSON result into private fields through Gson key constants. The result carries two lists
 * of image strings, a cover image, a list of integer tags, a name, a type, a message, a float
 * score and a sorted flag.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All fields are private and have no accessors, so only reflection, as Gson uses, can set or read
 * them; a key absent from the JSON leaves a list or string null and a number zero.
 */
public class ImageResult {

  public static final String IMAGES = "images";
  public static final String ADDITIONAL_IMAGES = "additionalImages";
  public static final String COVER_IMAGE = "coverImage";
  public static final String TAGS = "tags";
  public static final String NAME = "name";
  public static final String TYPE = "type";
  public static final String MESSAGE = "message";
  public static final String SCORE = "score";
  public static final String SORTED_BY_SCORE = "sortedByScore";

  @SerializedName(value = ADDITIONAL_IMAGES)
  private List<String> additionalImageList;

  @SerializedName(value = IMAGES)
  private List<String> imageList;

  @SerializedName(value = COVER_IMAGE)
  private String coverImage;

  @SerializedName(value = TAGS)
  private List<Integer> tagList;

  @SerializedName(value = NAME)
  private String name;

  @SerializedName(value = TYPE)
  private int type;

  @SerializedName(value = MESSAGE)
  private String message;

  @SerializedName(value = SCORE)
  private float score;

  @SerializedName(value = SORTED_BY_SCORE)
  private boolean sortedByScore;

}
