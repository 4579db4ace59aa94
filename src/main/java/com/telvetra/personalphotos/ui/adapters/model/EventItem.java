/*
 * Wraps an Event as an EVENT grid cell dated by the event; its confidence comes from the event's
 * cover picture, so the cover must be non-null.
 */
package com.telvetra.personalphotos.ui.adapters.model;

import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Event;

public class EventItem extends GridObject {
   Event event;
   public EventItem(Event event) {
      super(GridObject.Type.EVENT, event.getDate(),event.getCover().getImageConfidence());
      this.event = event;
   }

   public Event getEvent() {
      return event;
   }


   @Override
   public DisplayableMedia getMedia() {
      return this.event;
   }
}
