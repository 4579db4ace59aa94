/*
 * Binds one grid cell of person photos and records the image view's laid-out size once, after its
 * first global layout. Each bind sets a position-based transition name and click listener, tags
 * the parent view with the position and starts a Glide load. A successful load tags the image
 * view, under its own id, with the loaded model and the shared size array, so click handling can
 * learn what was shown and at what size. A failed load clears that tag.
 */
package com.telvetra.personalphotos.ui.adapters.album;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.ui.model.PersonPhotoItem;

public class PersonPhotoViewHolder extends RecyclerView.ViewHolder {

    private final ImageView photoImageView;
    private RequestManager requestManager;
    /**
     * Holds width at index 0 and height at index 1. Both stay 0 until the first global layout, and
     * the same array instance goes into every success tag.
     */
    int[] actualDimensionsOfImageView;

    public PersonPhotoViewHolder(View itemView, RequestManager requestmanager) {
        super(itemView);
        this.requestManager = requestmanager;
        photoImageView = (ImageView) itemView.findViewById(R.id.iv_picture);
        actualDimensionsOfImageView = new int[2];
        photoImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so later relayouts never update the
                // stored size.
                photoImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                actualDimensionsOfImageView[0] = photoImageView.getWidth();
                actualDimensionsOfImageView[1] = photoImageView.getHeight();
            }
        });
    }

    public void bind(PersonPhotoItem personPhotoItem, int position, final View.OnClickListener onPictureClick) {
        // The name embeds the position so it can match the "pictureview_" + position name the
        // pager gives the same item for a shared-element transition.
        ViewCompat.setTransitionName(photoImageView, "pictureview_" + position);
        photoImageView.setOnClickListener(onPictureClick);
        ((View)photoImageView.getParent()).setTag(position);
        requestManager.load(personPhotoItem.getPhotoPath()).priority(Priority.IMMEDIATE).fitCenter().placeholder(new ColorDrawable(Color.parseColor("#FFFFFF"))).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                Logger.d("FaceLoadFlow", "exception:  " + (e != null ? e.getMessage() : null) + " for model : " + model);
                // Clearing matters because holders are recycled, and a success tag from an earlier
                // bind would otherwise describe a different photo.
                photoImageView.setTag(photoImageView.getId(), null);
                // Returning false leaves Glide's default handling, such as showing an error
                // drawable, in place.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                // The model is the photo path passed to load. The array is the live reference, not
                // a snapshot of the size.
                photoImageView.setTag(photoImageView.getId(), new Tuple<String, int[]>(model, actualDimensionsOfImageView));
                return false;
            }
        }).into(photoImageView);
    }

}
