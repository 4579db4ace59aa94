/*
 * Names the picture_transferable table. getAllFields returns, in a new array on each call,
 * TransferableContract's fields followed by media_id.
 */
package com.telvetra.personalphotos.data.db.contracts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureTransferableContract {

  public static final String TABLE_NAME = "picture_transferable";

  public static final String COLUMN_MEDIA_ID = "media_id";

  public static final String[] ALL_PICTURE_FIELDS = new String[] {
    COLUMN_MEDIA_ID
  };

  public static String[] getAllFields() {
    List<String> list = new ArrayList<>();
    list.addAll(Arrays.asList(TransferableContract.getAllFields()));
    list.addAll(Arrays.asList(ALL_PICTURE_FIELDS));
    return list.toArray(new String[]{});
  }

}
