/*
 * Wraps a Picture as an IMAGE grid cell, copying its date and image confidence when built; later
 * changes to the picture's confidence appear only through setConfidence.
 */
package com.telvetra.personalphotos.ui.adapters.model;

import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Picture;

public class ImageItem extends GridObject {
   Picture mPicture;

   public ImageItem(Picture picture) {
      super(GridObject.Type.IMAGE, picture.getDate(),picture.getImageConfidence());
      mPicture = picture;
   }

   @Override
   public DisplayableMedia getMedia() {
      return mPicture;
   }

   public Picture getPicture() {
      return mPicture;
   }
}
