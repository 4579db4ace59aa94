/*
 * Shows a near-duplicate group as its cover picture, with the near-duplicate badge and gradient
 * overlays turned on. Binding copies the group's offset onto the cover and hands the cover to
 * ImageHolder, so image loading and transition naming work on the cover.
 */
package com.telvetra.personalphotos.ui.adapters.holders;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.NearDuplicate;

public class NearDuplicateHolder extends ImageHolder{

    public NearDuplicateHolder(Context context, View itemView, View.OnClickListener pictureOnClickListener ) {
        super(context, itemView, pictureOnClickListener);
        itemView.findViewById(R.id.near_duplicate_indication).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.near_duplicate_gradient).setVisibility(View.VISIBLE);
    }

    public void bind(DisplayableMedia displayableMedia, int position, View.OnClickListener onClickListener, Priority glide) {
        bind(displayableMedia, position, glide);
        // Set after the base bind, so this listener replaces the picture listener that the base
        // bind installs.
        ivImage.setOnClickListener(onClickListener);
    }

    @Override
    public void bind(final DisplayableMedia displayableMedia, int position,  Priority glide){
        mMedia = ((NearDuplicate) displayableMedia).getCover();
        mMedia.setOffset(displayableMedia.getOffset());
        super.bind(mMedia, position, glide);

    }
}
