/*
 * Binds a video cell: the thumbnail and click handling come from ImageHolder, and the video's
 * length text is set on top.
 */
package com.telvetra.personalphotos.ui.adapters.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Video;

public class VideoHolder extends ImageHolder {

    TextView videoLength;

    public VideoHolder(Context context, View itemView, View.OnClickListener pictureOnClickListener) {
        super(context, itemView, pictureOnClickListener);
        videoLength = (TextView) itemView.findViewById(R.id.video_length_textview);
    }

    @Override
    public void bind(DisplayableMedia displayableMedia, int position, Priority glide) {

        mMedia = displayableMedia;
        // The cast runs before super.bind, so a non-Video item throws ClassCastException before
        // any image request starts.
        Video video = (Video) mMedia;
        super.bind(mMedia, position, glide);
        // Set after the base bind, and set even when that bind loads nothing because the URI is
        // empty.
        videoLength.setText(video.getVideoLength());
    }
}
