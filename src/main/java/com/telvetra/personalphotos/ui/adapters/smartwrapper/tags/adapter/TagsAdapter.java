/*
 * Turns the tag items held by a SmartTagsCursorWrapper into a RecyclerView grid of header, tag and
 * loading cells, built from either a Cursor or a List of tags. The wrapper owns the item list and
 * item count and receives this adapter as its listener. Its change, insert and completion
 * callbacks become RecyclerView notifications, and some are forwarded to an optional additional
 * listener. Tag cells load their cover image with Glide and use one shared click listener that
 * records an event and calls the TagCallback. swapCursor replaces the wrapper with new filters,
 * and updateDataWithCache turns off image animation for every later bind.
 */
package com.telvetra.personalphotos.ui.adapters.smartwrapper.tags.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appsee.Appsee;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.ui.adapters.holders.SectionHolder;
import com.telvetra.personalphotos.ui.adapters.model.GridObject;
import com.telvetra.personalphotos.ui.adapters.model.Section;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.LoadingObject;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.SmartCursorListener;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.SmartTagsCursorListener;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.tags.SmartTagsCursorWrapper;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.tags.WrappedTag;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SmartTagsCursorListener {


    /**
     * Receives the Tag stored on the clicked cell's parent view; it is called only when a callback
     * was passed in.
     */
    public interface TagCallback {
        void onTagClicked(Tag tag);
    }

    /**
     * Single source for item count, item types and items; swapCursor replaces it with a new
     * instance rather than changing it.
     */
    SmartTagsCursorWrapper mSmartTagsCursorWrapper;

    LayoutInflater    mInflater;
    Context           mContext;
    String mTitle;
    /**
     * Priority given to each Glide request; every constructor overwrites this default through the
     * protected constructor.
     */
    Priority        mPriority = Priority.IMMEDIATE;
    boolean displayTitle;

    private SmartCursorListener mAdditionalListener;

    /**
     * Set to true by onDataPopulationComplete; nothing here sets it back to false, swapCursor
     * included.
     */
    boolean finishedPopulating = false;
    /**
     * Grid column count: header and loading rows take all 3 spans, tag cells take 1.
     */
    private static final int SPAN_COUNT = 3;
    private TagCallback tagCallback;

    String filterSources;
    String filterTypes;

    /**
     * Refreshed from the wrapper each time a wrapper is created.
     */
    private int    futureCount;
    /**
     * Passed unchanged to every wrapper this adapter creates, including those made by swapCursor.
     */
    int            threshold;
    boolean notifyListener = true;
    private int[] actualDimensions;
    /**
     * Cleared by updateDataWithCache and never set again here, so every later image load skips its
     * animation.
     */
    private boolean animate = true;

    /**
     * Sets the shared fields through the protected constructor, then builds a wrapper over the
     * cursor with this adapter as its listener.
     */
    public TagsAdapter(Context context, Cursor mTags, String mTitle, Priority mPriority, boolean
            displayTitle, TagCallback
                               tagCallback, String filterSources, String filterTypes, int threshold) {
        this(context, mTitle, mPriority, displayTitle, tagCallback, filterSources, filterTypes, threshold);
        mSmartTagsCursorWrapper = new SmartTagsCursorWrapper(context, mTags, this, mTitle, displayTitle, filterSources, filterTypes, threshold);
        futureCount = mSmartTagsCursorWrapper.getFutureCount();
    }

    /**
     * Leaves mSmartTagsCursorWrapper null, so a subclass using it must assign a wrapper before
     * getItemCount, binding or swapCursor is called.
     */
    protected TagsAdapter(Context context, String mTitle, Priority mPriority, boolean displayTitle,
                          TagCallback tagCallback, String filterSources, String filterTypes, int threshold) {
        this.mContext = context;
        this.mTitle = mTitle;
        this.mPriority = mPriority;
        this.displayTitle = displayTitle;
        this.tagCallback = tagCallback;
        mInflater = LayoutInflater.from(context);
        this.threshold = threshold;
        this.filterSources = filterSources;
        this.filterTypes = filterTypes;
    }

    /**
     * Same as the cursor constructor, but the wrapper is built from an in-memory list of tags.
     */
    public TagsAdapter(Context context, List<Tag> tags, String mTitle, Priority mPriority, boolean
            displayTitle, TagCallback tagCallback, String filterSources, String filterTypes, int
            threshold) {
        this(context, mTitle, mPriority, displayTitle, tagCallback, filterSources, filterTypes, threshold);
        mSmartTagsCursorWrapper = new SmartTagsCursorWrapper(context, tags, this, mTitle, displayTitle, filterSources, filterTypes, threshold);
        futureCount = mSmartTagsCursorWrapper.getFutureCount();
    }

    /**
     * Returns the filters in effect now, which swapCursor replaces.
     */
    public Tuple<String, String> getFilterInfo() {
        return new Tuple<>(filterSources, filterTypes);
    }

    @Override
    public int getItemCount() {
        return mSmartTagsCursorWrapper.getCount();
    }

    /**
     * The view type is the ordinal of the item's GridObject.Type, and onCreateViewHolder maps it
     * back through Type.values(); a null item is reported as TAG.
     */
    @Override
    public int getItemViewType(int position) {
        return mSmartTagsCursorWrapper.getItemAt(position) != null ? mSmartTagsCursorWrapper.getItemAt(position).getType().ordinal() : GridObject.Type.TAG.ordinal();
    }

    /**
     * A header or loading item returns 3, so it fills a whole row; any other item, or null,
     * returns 1, so three tags share a row.
     */
    public int getSpanSize(int position) {
        GridObject object = mSmartTagsCursorWrapper.getItemAt(position);
        return object != null && (object.getType() == GridObject.Type.HEADER || object.getType() == GridObject.Type.LOADING) ? SPAN_COUNT : 1;
    }

    public int getTagsCount() {
        return mSmartTagsCursorWrapper.getTagsCount();
    }

    public List<Tag> getTagsList() {
        return mSmartTagsCursorWrapper.getTags();
    }

    public boolean isFinishedPopulating() {
        return finishedPopulating;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks what to bind; a LoadingObject holder matches neither branch and
        // gets nothing bound.
        if (holder instanceof SectionHolder) {
            Section section = (Section)mSmartTagsCursorWrapper.getItemAt(position);
            ((SectionHolder)holder).bind(section);
        } else if (holder instanceof WrappedTagHolder) {
            Tag tag = ((WrappedTag)mSmartTagsCursorWrapper.getItemAt(position)).getTag();
            WrappedTagHolder tagHolder = (WrappedTagHolder)holder;
            tagHolder.tvTagName.setText(tag.getLabel());
            tagHolder.tvTagName.setTypeface(CustomTypefaceManager.getInstance(mContext).getTypeface(CustomTypefaceManager.TYPEFACE_SEMI_BOLD));
            ((WrappedTagHolder)holder).parent.setTag(tag);
            ((WrappedTagHolder)holder).parent.setOnClickListener(onClickListener);

            // The image request is made only when the cover has a non-empty URI; otherwise the
            // recycled image view is cleared of any previous or pending image.
            if (tag.getCover() != null && !TextUtils.isEmpty(tag.getCover().getDisplayableUri())) {
                // A final copy lets the anonymous request listener below capture the holder.
                final WrappedTagHolder tagHolderF = tagHolder;
                DrawableRequestBuilder builder = Glide.with(((WrappedTagHolder)holder).parent.getContext())
                                  .load(tag.getCover().getDisplayableUri());

                // A GIF cover, or any load after animate has been cleared, is shown without
                // Glide's animation.
                if(tag.getCover().getFileType() == FileType.GIF || !animate) {
                    builder.dontAnimate();
                }

                // A GIF keeps its source data in the disk cache, while other covers cache the
                // transformed result.
                if(tag.getCover().getFileType() == FileType.GIF) {
                    builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                } else {
                    builder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                }
                builder.priority(mPriority);
                // Both callbacks return false, so Glide still sets the loaded or error drawable
                // itself; on success the tag name is also made visible.
                builder.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        tagHolderF.tvTagName.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
                // Loading into the recycled ImageView replaces any request Glide still has pending
                // for that view.
                builder.into(tagHolder.ivImage);
            } else {
                Glide.clear(tagHolder.ivImage);
                tagHolder.ivImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any Type value without a case below leaves the holder null.
        switch(GridObject.Type.values()[viewType]) {
            case HEADER:
                holder = new SectionHolder(mInflater.inflate(R.layout.section, parent, false));
                break;
            case TAG:
                holder = new WrappedTagHolder(mInflater.inflate(R.layout.main_album_grid_item, parent, false));
                break;
            case LOADING:
                holder = new LoadingObject(mInflater.inflate(R.layout
                        .main_album_grid_loading_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onDataChanged(List<Integer> positions) {
        for (Integer position : positions) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onDataCountChanged(int start, int count) {
        // Inserted ranges are always reported to RecyclerView; while notifyListener is false they
        // are not passed on to the additional listener.
        notifyItemRangeInserted(start, count);
        if(notifyListener) {
            if(mAdditionalListener != null) {
                mAdditionalListener.onDataCountChanged(start, count);
            }
        }
    }

    @Override
    public void onDataPopulationComplete() {
        finishedPopulating = true;
        if(mAdditionalListener != null) {
            mAdditionalListener.onDataPopulationComplete();
        }
    }

    /**
     * Passing null stops all forwarding from the listener callbacks.
     */
    public void setAdditionalListener(SmartCursorListener mAdditionalListener) {
        this.mAdditionalListener = mAdditionalListener;
    }

    /**
     * Affects only image requests made by later binds; loads already started keep the priority
     * they had.
     */
    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    /**
     * The filters are stored first, so getFilterInfo matches the new wrapper. Any exception while
     * closing the old wrapper is ignored, so the new one is still built, with the current title,
     * title flag and threshold.
     */
    public void swapCursor(Cursor cursor, String filterSources, String filterTypes) {
        this.filterSources = filterSources;
        this.filterTypes = filterTypes;
        try {
            mSmartTagsCursorWrapper.close();
        } catch (Exception ignored) {
        }
        mSmartTagsCursorWrapper = new SmartTagsCursorWrapper(mContext, cursor, this, mTitle,
                displayTitle, filterSources, filterTypes, threshold);
        futureCount = mSmartTagsCursorWrapper.getFutureCount();
    }

    /**
     * Animation is turned off before the wrapper takes the cached data, so the cells bound
     * afterwards load their images without animation.
     */
    public void updateDataWithCache(Cursor tags) {
        animate = false;
        mSmartTagsCursorWrapper.updateDataWithCache(tags);
    }

    /**
     * One listener instance serves every tag cell; it reads the Tag that onBindViewHolder stored
     * on the clicked view and records a "Tag Clicked" event whose "name" value is the tag label.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tag tag = (Tag)v.getTag();

            Map<String, Object> values = new HashMap<>();
            values.put("name", tag.getLabel());
            Appsee.addEvent("Tag Clicked", values);

            if(tagCallback != null) {
                // After the first tag click with a callback set, insertions are no longer passed
                // to the additional listener, and nothing shown here turns that back on.
                notifyListener = false;
                tagCallback.onTagClicked(tag);
            }
        }
    };
}
