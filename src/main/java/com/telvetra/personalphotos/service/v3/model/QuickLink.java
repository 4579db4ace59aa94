package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.a.c_2;

/**
 * Quick link entry; order is 0 when the JSON omits it.
 */
public class QuickLink {

  public static final String ICON = "icon";
  public static final String NAME = "name";
  public static final String ORDER = "order";
  public static final String TAG_ID = "tagId";

  @c_2(a = ICON)
  private String icon;

  @c_2(a = NAME)
  private String name;

  @c_2(a = ORDER)
  private int order;

  @c_2(a = TAG_ID)
  private int tagId;

  public String getIcon() {
    return icon;
  }

  public String getName() {
    return name;
  }

  public int getOrder() {
    return order;
  }

  public int getTagId() {
    return tagId;
  }
}
