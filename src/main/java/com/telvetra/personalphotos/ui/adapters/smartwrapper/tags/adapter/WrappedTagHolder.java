/*
 * Holds the clickable parent view, the cover image and the name text of one tag grid cell, found
 * once when the holder is created; cleanupReferences cancels any Glide request still tied to the
 * image.
 */
package com.telvetra.personalphotos.ui.adapters.smartwrapper.tags.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.Cleanable;

public class WrappedTagHolder extends RecyclerView.ViewHolder implements Cleanable {

    public View parent;
    public ImageView ivImage;
    public TextView tvTagName;

    public WrappedTagHolder(View itemView) {
        super(itemView);
        parent = itemView.findViewById(R.id.parent);
        ivImage = (ImageView)itemView.findViewById(R.id.iv_picture);
        tvTagName = (TextView)itemView.findViewById(R.id.tv_name);
    }

    @Override public void cleanupReferences() {
        // The check keeps cleanup from failing when the inflated layout has no iv_picture view and
        // findViewById returned null.
        if (ivImage != null) {
            Glide.clear(ivImage);
        }
    }
}
