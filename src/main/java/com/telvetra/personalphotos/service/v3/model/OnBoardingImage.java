package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.a.c_2;

/**
 * Photo shown during onboarding with its headline.
 */
public class OnBoardingImage {

  public static final String HEADLINE = "headline";
  public static final String PID = "pid";

  @c_2(a = HEADLINE)
  private String headline;

  @c_2(a = PID)
  private String photoId;

  public String getHeadline() {
    return headline;
  }

  public String getPhotoId() {
    return photoId;
  }
}
