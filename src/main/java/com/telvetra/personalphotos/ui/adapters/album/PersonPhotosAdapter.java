/*
 * Grid adapter whose view holders all share one Glide RequestManager from the context and one
 * click listener. The listener maps a tapped image back to its position through the parent tag set
 * in PersonPhotoViewHolder.bind, then forwards the image view and position to
 * OnPictureSelectedListener. The adapter also keeps its own list of DisplayableMedia, replaced
 * wholesale through setMediaList.
 */
package com.telvetra.personalphotos.ui.adapters.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.ui.model.PersonPhotoItem;

import java.util.ArrayList;
import java.util.List;

public class PersonPhotosAdapter extends BaseAdapter<PersonPhotoItem, PersonPhotoViewHolder> {

    private RequestManager requestManager;
    private List<DisplayableMedia> mediaList;
    private final OnPictureSelectedListener onPictureSelectedListener;
    private View.OnClickListener onPictureClickListener;

    public PersonPhotosAdapter(Context context, final OnPictureSelectedListener onPictureSelectedListener) {
        super(context);
        this.requestManager = Glide.with(context);
        this.onPictureSelectedListener = onPictureSelectedListener;
        onPictureClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This unboxes the Integer that bind stored on the image's parent. The view passed
                // in is the clicked ImageView itself.
                int tag = (int) ((View) view.getParent()).getTag();
                onPictureSelectedListener.onPictureSelected((ImageView) view, tag);
            }
        };
        mediaList = new ArrayList<>();
    }

    public List<DisplayableMedia> getMediaList() {
        return mediaList;
    }

    @Override
    public void onBindViewHolder(PersonPhotoViewHolder holder, int position) {
        holder.bind(getItemAt(position), position, onPictureClickListener);
    }

    @Override
    public PersonPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder receives the adapter's single RequestManager, so all grid loads run through
        // one Glide context.
        return new PersonPhotoViewHolder(inflate(R.layout.picture_grid_item), requestManager);
    }

    /**
     * The argument's elements are copied into the adapter-owned list, so later changes to the
     * caller's list don't reach it. getMediaList hands out this internal list itself.
     */
    public void setMediaList(List<DisplayableMedia> mediaList) {
        this.mediaList.clear();
        this.mediaList.addAll(mediaList);
    }

    public interface OnPictureSelectedListener {
        void onPictureSelected(ImageView imageView, int adapterPosition);
    }
}
