/*
 * Binds one media item into a grid cell: it sets click handling and a shared-element transition
 * name, then loads the item's displayable URI into the image view with Glide. It records the
 * loaded URI with the view's measured size in a view tag. A layout listener set up in the
 * constructor captures the view size once, and the result callbacks of each load update or clear
 * that tag. Subclasses override bind to swap in a cover or add labels and then delegate here.
 * cleanupReferences cancels the Glide load when the holder is released.
 */
package com.telvetra.personalphotos.ui.adapters.holders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.common.utils.DevUtils;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.ui.Cleanable;

public class ImageHolder extends RecyclerView.ViewHolder implements Cleanable {

    Context mContext;
    View parent;
    ImageView ivImage;
    DisplayableMedia mMedia;
    int offsetPos;
    View.OnClickListener pictureOnClickListener;

    //the actual dimensions of the image view
    int[] actualDimensionsOfImageView;

    /**
     * Attached only in dev mode; it shows the media hash in a toast, and logs it with the media id
     * when the media is a Picture.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            if(mMedia instanceof Picture){
                Logger.d("PictureInfo","hash: "+((Picture) mMedia).getHash() + " media id: " + mMedia.getMediaId());
            }

            Toast.makeText(v.getContext(),((Picture) mMedia).getHash(),Toast.LENGTH_SHORT).show();
            return true;
        }
    };



    public ImageHolder(Context mContext, View itemView, View.OnClickListener pictureOnClickListener) {
        super(itemView);
        this.mContext = mContext;
        this.pictureOnClickListener = pictureOnClickListener;
        parent = itemView.findViewById(R.id.parent);
        ivImage = (ImageView)itemView.findViewById(R.id.iv_picture);

        //measure imageview dimensions after layout pass occurs
        actualDimensionsOfImageView = new int[2];
        ivImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so the dimensions are recorded once and later
                // layout passes do not change them.
                ivImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                actualDimensionsOfImageView[0] = ivImage.getWidth();
                actualDimensionsOfImageView[1] = ivImage.getHeight();
            }
        });
    }

    public void bind(DisplayableMedia displayableMedia, int position, Priority glide) {
        mMedia = displayableMedia;

        // When the URI is empty nothing here runs, so a recycled view keeps the listeners, tag and
        // image from its earlier bind.
        if(!TextUtils.isEmpty(mMedia.getDisplayableUri())) {
            ivImage.setOnClickListener(pictureOnClickListener);
            if (DevUtils.DEV_MODE) {
                ivImage.setOnLongClickListener(onLongClickListener);
            }

            // The name subtracts the media offset from the adapter position: position 7 with
            // offset 2 gives "pictureview_5", the item's index without the offset rows.
            String transitionPictureViewName = "pictureview_" + (position - mMedia.getOffset());
            ViewCompat.setTransitionName(ivImage, transitionPictureViewName);

            parent.setTag(position);



            // Without a context no image request is made, though the listener, transition name and
            // tag above are still set.
            if (mContext != null) {
                boolean isGif = mMedia.getFileType() == FileType.GIF;
                DrawableRequestBuilder<String> requestBuilder = Glide.with(itemView.getContext())
                        .load(mMedia.getDisplayableUri())
                        .skipMemoryCache(true)
                        .priority(glide);
                // GIFs cache the source bytes so the animation can be decoded again, while other
                // files cache the resized result; GIFs also skip the load animation.
                requestBuilder.diskCacheStrategy(isGif ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.RESULT);
                if (isGif) {
                    requestBuilder.dontAnimate();
                }

                requestBuilder.fitCenter().error(new ColorDrawable(Color.parseColor("#000000"))).listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {

                        // Clearing the tag keyed by the view id keeps a failed load from leaving
                        // an earlier URI and size behind.
                        ivImage.setTag(ivImage.getId(), null);
                        try {
                            Logger.d("Glide", "exception loading: " + model + " stack: " + e.getMessage());
                            Crashlytics.logException(e);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        // Returning false lets Glide go on to show the black error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        // Stores the URI together with the same dimensions array object, so
                        // readers of the tag get the size captured after layout.
                        ivImage.setTag(ivImage.getId(), new Tuple(model, actualDimensionsOfImageView));
                        return false;
                    }
                });

                requestBuilder.into(ivImage);

            }
        }
    }

    @Override
    public void cleanupReferences() {
        // Clearing stops any pending request for this view and frees what Glide holds for it.
        if(ivImage != null)  Glide.clear(ivImage);
    }


    public void setOffsetPos(int offsetPos) {
        this.offsetPos = offsetPos;
    }
}
