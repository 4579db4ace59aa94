package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.a.c_2;

import java.util.List;

/**
 * Search result group; absent list fields stay null rather than empty, so callers must null-check
 * them.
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

  @c_2(a = ADDITIONAL_IMAGES)
  private List<String> additionalImageList;

  @c_2(a = IMAGES)
  private List<String> imageList;

  @c_2(a = COVER_IMAGE)
  private String coverImage;

  @c_2(a = TAGS)
  private List<Integer> tagList;

  @c_2(a = NAME)
  private String name;

  @c_2(a = TYPE)
  private int type;

  @c_2(a = MESSAGE)
  private String message;

  @c_2(a = SCORE)
  private float score;

  @c_2(a = SORTED_BY_SCORE)
  private boolean sortedByScore;

}
