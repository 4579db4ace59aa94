/*
 * A section tagged YMBI; it keeps its own copy of the text and returns that.
 */
package com.telvetra.personalphotos.ui.adapters.model;

public class YmbiSection extends Section {
   String mText;

   public YmbiSection(String text) {
      super(GridObject.Type.YMBI, text);
      mText = text;
   }

   @Override
   public String getText() {
      return mText;
   }

}
