/*
 * Base for every cell in the photo grid: a Type tag chosen by the subclass constructor, a date and
 * a confidence value. getMedia returns null unless a subclass wraps media.
 */
package com.telvetra.personalphotos.ui.adapters.model;

import com.telvetra.personalphotos.data.db.model.DisplayableMedia;

public abstract class GridObject {

   public enum Type {
      HEADER, YMBI, LOADING, IMAGE, VIDEO, NEAR_DUPLICATE, TAG, EVENT
   }

   private Type mType;
   private long mDate;
   private int confidence;

   public GridObject(Type type, long date, int confidence) {
      mType = type;
      mDate = date;
      this.confidence = confidence;
   }

   public int getConfidence() {
      return confidence;
   }

   public long getDate() {
      return mDate;
   }

   public DisplayableMedia getMedia() {
      return null;
   }


   public Type getType() {
      return mType;
   }

   /**
    * Confidence is the only value that can change after construction.
    */
   public void setConfidence(int confidence){
      this.confidence = confidence;
   }
}
