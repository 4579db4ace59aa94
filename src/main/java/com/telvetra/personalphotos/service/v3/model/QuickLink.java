/*
 * Read-only Gson model of a quick link with an icon string, a display name, an integer order and
 * an integer tag id.
 */
package com.telvetra.personalphotos.service.v3.model;

import com.google.gson.annotations.SerializedName;

public class QuickLink {

  public static final String ICON = "icon";
  public static final String NAME = "name";
  public static final String ORDER = "order";
  public static final String TAG_ID = "tagId";

  @SerializedName(value = ICON)
  private String icon;

  @SerializedName(value = NAME)
  private String name;

  /**
   * order and tagId read zero when their keys are missing, so a zero cannot be told apart from an
   * absent key.
   */
  @SerializedName(value = ORDER)
  private int order;

  @SerializedName(value = TAG_ID)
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
