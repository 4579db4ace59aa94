/*
 * Wraps a Video as a VIDEO grid cell dated by the video; videos carry no confidence here, so -1 is
 * passed.
 */
package com.telvetra.personalphotos.ui.adapters.model;

import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Video;

public class VideoItem extends GridObject {
   Video mVideo;

   public VideoItem(Video video) {
      super(GridObject.Type.VIDEO, video.getDate(),-1);
      mVideo = video;
   }

   @Override
   public DisplayableMedia getMedia() {
      return mVideo;
   }

   public Video getVideo() {
      return mVideo;
   }
}
