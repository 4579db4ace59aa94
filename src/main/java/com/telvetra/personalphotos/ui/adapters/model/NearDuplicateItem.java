/*
 * Wraps a NearDuplicate group as a NEAR_DUPLICATE grid cell dated by the group; getMedia returns
 * the group itself.
 */
package com.telvetra.personalphotos.ui.adapters.model;

import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.NearDuplicate;

public class NearDuplicateItem extends GridObject {
   NearDuplicate mNearDuplicate;

   public NearDuplicateItem(NearDuplicate nearDuplicate) {
      // The cover must be non-null, because its image confidence is read here.
      super(GridObject.Type.NEAR_DUPLICATE, nearDuplicate.getDate(),nearDuplicate.getCover().getImageConfidence());
      mNearDuplicate = nearDuplicate;
   }

   @Override
   public DisplayableMedia getMedia() {
      return mNearDuplicate;
   }

   public NearDuplicate getNearDuplicate() {
      return mNearDuplicate;
   }
}
