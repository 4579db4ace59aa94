/*
 * Feeds a RecyclerView grid of media items. It chooses a picture, video or near-duplicate holder
 * by each item's runtime class and loads every cell's image through one Glide RequestManager. Each
 * cell's bound position is stored as a tag on its parent view. The click listeners read it back
 * through the clicked ImageView's parent and pass the list and position to PictureViewCoordinator
 * and the MediaAdapterCallback. The same RequestManager answers Glide's ListPreloader with one 300
 * by 300 request per position, and nothing is set up unless the constructor gets a non-null
 * Context.
 */
package com.telvetra.personalphotos.ui.adapters.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.NearDuplicate;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.data.db.model.Video;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.utils.PictureViewCoordinator;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class DisplayableMediaAdapter extends RecyclerView.Adapter<DisplayableMediaAdapter.ViewHolderGrid>
        implements ListPreloader.PreloadModelProvider<DisplayableMedia>,
                   ListPreloader.PreloadSizeProvider<DisplayableMedia> {

    /**
     * Codes from getItemViewType; picture and near-duplicate share one layout, and video has its
     * own.
     */
    public static final int VIEW_TYPE_PICTURE = 0;
    public static final int VIEW_TYPE_VIDEO = 1;
    public static final int VIEW_TYPE_NEAR_DUPLICATE = 2;

    private RequestManager mRequestManager;
    private List<DisplayableMedia> mPicsAndVids;
    Context context;
    LayoutInflater inflater;
    String currentTagName;
    MediaAdapter.MediaAdapterCallback callback;
    /**
     * Width and height of the first created item view, captured at its first pre-draw; null until
     * then.
     */
    private int[] actualDimensions;

    /**
     * Expects the clicked view's direct parent to carry the Integer position set in bind. The
     * coordinator already holds the whole list and that position when the callback runs.
     */
    private View.OnClickListener pictureOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int position = (int) ((View) v.getParent()).getTag();
            PictureViewCoordinator.getInstance().setCurrentMedia(mPicsAndVids, position);
            if (callback != null) {
                callback.onPictureSelected((ImageView) v, currentTagName);
            }
        }
    };

    private View.OnClickListener videoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int position = (int) ((View) v.getParent()).getTag();
            Logger.d("VideoFlow", "videonOnClickPosition: " +position);
            Uri path = Uri.fromFile(new File(mPicsAndVids.get(position).getDisplayableUri()));
            Intent i = new Intent(Intent.ACTION_VIEW, path);
            i.setDataAndType(path, "video/*");

            if (context != null) {
                context.startActivity(i);
            }
        }
    };

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Logger.d("Flow", "View has been long clicked");
            return true;
        }
    };

    // Adapter classes
    public class ViewHolderGrid extends RecyclerView.ViewHolder {
        ImageView ivImage;
        View parent;
        DisplayableMedia mMedia;
        /**
         * Filled in once after the ImageView's first layout. On each successful load it is stored,
         * with the model, in the ImageView's tag; until then both entries are 0.
         */
        int[] actualDimensionsOfImageView;

        public ViewHolderGrid(final View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_picture);
            actualDimensionsOfImageView = new int[2];
            // Get real dimensions of ImageView
            ivImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The size is only known after layout, and removing the listener keeps later
                    // layouts from changing the stored values.
                    ivImage.getViewTreeObserver().removeOnGlobalLayoutListener(this); // remove the listener so this only runs once
                    actualDimensionsOfImageView[0] = ivImage.getWidth();
                    actualDimensionsOfImageView[1] = ivImage.getHeight();
                }
            });
        }

        /**
         * Does nothing when the displayable URI is empty. Otherwise, at position 7 the ImageView
         * gets the transition name pictureview_7 and the parent view gets tag 7, which the click
         * listeners read back.
         */
        public void bind(DisplayableMedia picture, int position) {
            mMedia = picture;

            if (!TextUtils.isEmpty(mMedia.getDisplayableUri())) {
                ivImage.setOnClickListener(pictureOnClickListener);
                ViewCompat.setTransitionName(ivImage, "pictureview_" + position);
                parent.setTag(Integer.valueOf(position));

                if (context != null) {
                    // Loads fit-centered at immediate priority, with a light grey placeholder and
                    // a black error drawable; thumbnail(0.1f) shows a tenth-size version while the
                    // full image loads.
                    DrawableRequestBuilder<String> loader = mRequestManager
                            .load(mMedia.getDisplayableUri())
                            .fitCenter()
                            .priority(Priority.IMMEDIATE)
                            .placeholder(new ColorDrawable(Color.parseColor("#e5e5e5")))
                            .error(new ColorDrawable(Color.parseColor("#000000")))
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                                    // Clearing the keyed tag leaves no model and size pair from an
                                    // earlier load; returning false lets Glide still show the
                                    // error drawable.
                                    ivImage.setTag(ivImage.getId(), null);
                                    try {
                                        Logger.d("Glide", "exception loading: " + model + " stack: " + e.getMessage()); Crashlytics.logException(e);
                                    } catch (Exception ignored) { ignored.printStackTrace(); }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // The tag keyed by the ImageView's own id holds the loaded
                                    // model together with the measured size; returning false lets
                                    // Glide set the image itself.
                                    ivImage.setTag(ivImage.getId(), new Tuple(model, actualDimensionsOfImageView));
                                    return false;
                                }
                            });
                    try {
                        loader.thumbnail(0.1f).into(ivImage);
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * Binds like a picture, then fills in the length label; getItemViewType returns VIDEO only for
     * Video items, so the cast holds.
     */
    public class VideoViewHolderGrid extends ViewHolderGrid {
        TextView videoLength;
        public VideoViewHolderGrid(View itemView) {
            super(itemView);
            videoLength = (TextView) itemView.findViewById(R.id.video_length_textview);
        }

        @Override
        public void bind(DisplayableMedia video, int position) {
            mMedia = video;
            Video vid = (Video) mMedia;
            super.bind(mMedia, position);
            videoLength.setText(vid.getVideoLength());

        }
    }

    public class NearDuplicateViewHolderGrid extends ViewHolderGrid {
        public NearDuplicateViewHolderGrid(View itemView) {
            super(itemView);
            // Set once at creation, because this holder class is only created for the
            // near-duplicate view type.
            itemView.findViewById(R.id.near_duplicate_indication).setVisibility(View.VISIBLE);
        }

        /**
         * Binds the group's cover as a normal picture, then replaces the picture click listener
         * with one carrying the group id, so taps go to onNearDuplicateSelected instead of picture
         * selection.
         */
        @Override
        public void bind(DisplayableMedia nearDuplicate, int position) {
            mMedia = ((NearDuplicate) nearDuplicate).getCover();
            super.bind(mMedia, position);
            ivImage.setOnClickListener(new nearDuplicateOnClickListener(((NearDuplicate) nearDuplicate).getId()));

        }
    }

    /**
     * Holds the group id of one bind; the position again comes from the parent view's tag.
     */
    private class nearDuplicateOnClickListener implements View.OnClickListener {

        long nearDuplicateId;

        public nearDuplicateOnClickListener(long id) {
            this.nearDuplicateId = id;
        }

        @Override
        public void onClick(View v) {
            int position = (int) ((View) v.getParent()).getTag();
            callback.onNearDuplicateSelected(nearDuplicateId, position);
        }
    }



    // Adapter
    public DisplayableMediaAdapter(Context context, List<DisplayableMedia> picsAndVids, String currentTagName, MediaAdapter.MediaAdapterCallback callback) {
        // With a null Context every field stays null.
        if (context != null) {
            this.context = context;
            mPicsAndVids = picsAndVids;
            inflater = LayoutInflater.from(context);
            this.currentTagName = currentTagName;
            this.callback = callback;
            mRequestManager = Glide.with(context);
        }
    }

    @Override
    public int getItemCount() {
        return mPicsAndVids.size();
    }

    /**
     * Items of any other DisplayableMedia class fall back to the picture layout and holder.
     */
    @Override
    public int getItemViewType(int position) {
        DisplayableMedia media = mPicsAndVids.get(position);
        if (media instanceof Picture) {
            return VIEW_TYPE_PICTURE;
        } else if (media instanceof Video) {
            return VIEW_TYPE_VIDEO;
        } else if (media instanceof NearDuplicate) {
            return VIEW_TYPE_NEAR_DUPLICATE;
        } else {
            return VIEW_TYPE_PICTURE;
        }
    }

    public List<DisplayableMedia> getItems() {
        return mPicsAndVids;
    }

    /**
     * One preload model per adapter position: the item itself.
     */
    @Override
    public List<DisplayableMedia> getPreloadItems(int position) {
        DisplayableMedia item = mPicsAndVids.get(position);
        return Collections.singletonList(item);
    }

    @Override
    public GenericRequestBuilder getPreloadRequestBuilder(DisplayableMedia item) {
        // Preloads at a fixed 300 by 300 override rather than the measured cell size.
        return mRequestManager
                .load(item.getDisplayableUri())
                .override(300, 300);
    }

    @Override
    public int[] getPreloadSize(DisplayableMedia item, int adapterPosition, int perItemPosition) {
        return new int[0];
    }

    @Override
    public void onBindViewHolder(final ViewHolderGrid viewHolderGrid, final int listPosition) {
        Logger.d("BindViewHolderGridFlow", "listPos: " + listPosition);
        viewHolderGrid.bind(mPicsAndVids.get(listPosition), listPosition);
    }

    @Override
    public DisplayableMediaAdapter.ViewHolderGrid onCreateViewHolder(ViewGroup parent, final int viewType) {
        // inflates the cell layout from xml when needed
        View itemView = null;
        switch(viewType) {
            case VIEW_TYPE_PICTURE:
            case VIEW_TYPE_NEAR_DUPLICATE:
                itemView = inflater.inflate(R.layout.picture_grid_item, parent, false);
                break;
            case VIEW_TYPE_VIDEO:
                itemView = inflater.inflate(R.layout.video_grid_item, parent, false);
        }
        // The size capture is registered only while actualDimensions is unset. Several views
        // created before the first pre-draw may each register, and the inner check keeps the first
        // result. Returning true lets the frame draw.
        if (itemView!= null && actualDimensions == null) {
            // Get dimensions of the item view
            final View tempView = itemView;
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (actualDimensions == null) {
                        actualDimensions = new int[]{tempView.getWidth(), tempView.getHeight()};
                    }
                    tempView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
        // Any type other than VIDEO and PICTURE, here NEAR_DUPLICATE, gets the near-duplicate
        // holder.
        return (viewType == VIEW_TYPE_VIDEO) ? new VideoViewHolderGrid(itemView) : ((viewType == VIEW_TYPE_PICTURE) ? new ViewHolderGrid(itemView) : new NearDuplicateViewHolderGrid(itemView));
    }

    /**
     * Later clicks use the new callback; the RequestManager stays bound to the constructor's
     * Context.
     */
    public void setCallback(MediaAdapter.MediaAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Used by the video click and by the null check in bind; Glide loads still go through the
     * RequestManager made from the constructor's Context.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
