/*
 * Text-only grid rows such as headers; they have no date or confidence, so both are stored as -1.
 */
package com.telvetra.personalphotos.ui.adapters.model;

public class Section extends GridObject {
   String mText;

   public Section(GridObject.Type type, String text) {
      super(type, -1, -1);
      mText = text;
   }

   public Section(String text) {
      super(GridObject.Type.HEADER, -1, -1);
      mText = text;
   }

   public String getText() {
      return mText;
   }

}
