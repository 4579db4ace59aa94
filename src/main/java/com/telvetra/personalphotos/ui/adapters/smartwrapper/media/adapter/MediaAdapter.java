/*
 * Drives a three-column media grid from a queue of database cursors, wrapped in a
 * SmartMediaCursorWrapper that turns rows into typed grid items: section headers, images, videos,
 * events, near-duplicate stacks and more. The wrapper fills in over time and reports each batch
 * through onDataCountChanged, which turns it into an insertion notice for the RecyclerView and
 * passes it on to an optional extra listener. Each item's GridObject type picks both its view
 * holder and, through getSpanSize, its width in columns. Clicks read the item position from the
 * clicked view's parent tag, look the item up in the wrapper again, and then call the host
 * callback or open a video player.
 */
package com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.appsee.Appsee;
import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Event;
import com.telvetra.personalphotos.ui.adapters.holders.EventHolder;
import com.telvetra.personalphotos.ui.adapters.holders.ImageHolder;
import com.telvetra.personalphotos.ui.adapters.holders.NearDuplicateHolder;
import com.telvetra.personalphotos.ui.adapters.holders.SectionHolder;
import com.telvetra.personalphotos.ui.adapters.holders.VideoHolder;
import com.telvetra.personalphotos.ui.adapters.model.EventItem;
import com.telvetra.personalphotos.ui.adapters.model.GridObject;
import com.telvetra.personalphotos.ui.adapters.model.ImageItem;
import com.telvetra.personalphotos.ui.adapters.model.NearDuplicateItem;
import com.telvetra.personalphotos.ui.adapters.model.Section;
import com.telvetra.personalphotos.ui.adapters.model.VideoItem;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.SmartCursorListener;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.SmartMediaCursorWrapper;
import com.telvetra.personalphotos.ui.utils.PictureViewCoordinator;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SmartCursorListener {

    /**
     * Column count of the grid; full-width rows return this from getSpanSize.
     */
    private static final int SPAN_COUNT = 3;

    public interface MediaAdapterCallback {
        void onPictureSelected(ImageView picture, String tagName);
        void onEventSelected(Event event, int stackPartIndex);
        void onNearDuplicateSelected(long duplicateId, int stackPartIndex);
    }

    Context mContext;
    MediaAdapterCallback mCallBack;
    LayoutInflater mInflater;
    SmartMediaCursorWrapper mSmartMediaCursorWrapper;
    /**
     * Passed on to the wrapper and handed back to the callback when a picture is clicked.
     */
    String mCurrentTagName = null;
    boolean displayTitle = true;
    SmartMediaCursorWrapper.MODE mMode;
    private SmartCursorListener mAdditionalListener = null;
    private boolean isOnlyEvents;
    /**
     * Width and height of the first grid view that gets drawn, recorded once by the pre-draw
     * listener in getView.
     */
    private int[] actualDimensions;
    Priority mPriority = Priority.IMMEDIATE;
    /**
     * -1 when the caller gives no index; it is only passed on to the wrapper.
     */
    private int firstIndexOfLowConfPhotos = -1;
    /**
     * Read from the wrapper whenever a wrapper is built, so it reflects the current cursor queue.
     */
    private int futureCount;

    public MediaAdapter(Context context, MediaAdapterCallback callback, Queue<Cursor> mMediaCursorQueue, String currentTagName, Priority priority, SmartMediaCursorWrapper.MODE mode, boolean displayTitle) {
        this(context, callback, mMediaCursorQueue, currentTagName, priority, mode, displayTitle, -1, null);
    }

    /**
     * With a null context no wrapper is built, so getItemCount reports 0 and getItemAt returns
     * null.
     */
    public MediaAdapter(Context context, MediaAdapterCallback callback, Queue<Cursor> mMediaCursorQueue, String currentTagName, Priority priority, SmartMediaCursorWrapper.MODE mode, boolean displayTitle, int firstIndexOfLowConfPhotos, String eventFacesId) {
        mContext = context;
        mCallBack = callback;
        mCurrentTagName = currentTagName;
        mPriority = priority;
        this.displayTitle = displayTitle;
        this.firstIndexOfLowConfPhotos = firstIndexOfLowConfPhotos;
        mMode = mode;
        if (context != null) {
            mInflater = LayoutInflater.from(context);
            mSmartMediaCursorWrapper = new SmartMediaCursorWrapper(mMediaCursorQueue, this, mode, currentTagName, displayTitle, firstIndexOfLowConfPhotos, eventFacesId);
            futureCount = mSmartMediaCursorWrapper.getFutureCount();
        }
    }

    /**
     * The index is into the wrapper's media list, not a grid position; the offset stored on that
     * media links the two.
     */
    public int getItemOffsetAt(int index) {
        DisplayableMedia displayableMedia = mSmartMediaCursorWrapper.getMedia().get(index);
            return displayableMedia.getOffset();
    }

    public int getFutureCount() {
        return futureCount;
    }

    public void setSmartCursorListener(SmartCursorListener listener) {
        mAdditionalListener = listener;
    }

    public boolean isDisplayTitle() {
        return displayTitle;
    }

    public void setOnlyEvents(boolean onlyEvents) {
        isOnlyEvents = onlyEvents;
    }

    public boolean isOnlyEvents() {
        return isOnlyEvents;
    }

    public void setFirstIndexOfLowConfPhotos(int firstIndexOfLowConfPhotos) {
        this.firstIndexOfLowConfPhotos = firstIndexOfLowConfPhotos;
    }

    @Override
    public int getItemViewType(int position) {
        // The type enum's ordinal is the view type, and onCreateViewHolder turns it back into the
        // enum with values()[viewType]. For example, ordinal 1 maps back to the second constant.
        return mSmartMediaCursorWrapper.getItemAt(position).getType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only works while view types come from getItemViewType, since a value outside the enum
        // range would throw.
        GridObject.Type type = GridObject.Type.values()[viewType];

        switch (type) {
            case HEADER:
                viewHolder = new SectionHolder(mInflater.inflate(R.layout.section, parent, false));
                break;
            case IMAGE:
                viewHolder = new ImageHolder(mContext, getView(R.layout.picture_grid_item, parent), onPictureClickListener);
                break;
            case VIDEO:
                viewHolder = new VideoHolder(mContext, getView(R.layout.video_grid_item, parent), onVideoClickListener);
                break;
            case EVENT:
                // The last argument is true unless the adapter was set to show only events.
                viewHolder = new EventHolder(mContext, getView(R.layout.event_list_item, parent), onPictureClickListener, isOnlyEvents ? false : true);
                break;
            case LOADING:
                break;
            case YMBI:
                viewHolder = new SectionHolder(mInflater.inflate(R.layout.ymbi_section, parent, false));
                break;
            case NEAR_DUPLICATE:
                viewHolder = new NearDuplicateHolder(mContext, getView(R.layout.near_duplicate_grid_item, parent), onPictureClickListener);
                break;
        }
        return viewHolder;
    }

    /**
     * Inflates without attaching to the parent, since the RecyclerView attaches holder views
     * itself.
     */
    private View getView(int layout, ViewGroup parent) {
        final View tempView = mInflater.inflate(layout, parent, false);

        // The listener is only added while no size has been recorded. The size is only known once
        // layout has run, which is why it is read in onPreDraw and not right after inflation.
        if (tempView != null && actualDimensions == null) {
            tempView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (actualDimensions == null) {
                                actualDimensions = new int[]{tempView.getWidth(), tempView.getHeight()};
                            }
                            ViewTreeObserver obs = tempView.getViewTreeObserver();
                            // Removes itself after the first draw so the size is read once per
                            // view and the listener does not run on every frame.
                            obs.removeOnPreDrawListener(this);
                            return true;
                        }
                    });
        }
        return tempView;
    }

    /**
     * Each branch casts the wrapper's item at this position to the model class that matches the
     * holder made for its view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NearDuplicateHolder) {
            NearDuplicateItem duplicateItem = (NearDuplicateItem) mSmartMediaCursorWrapper.getItemAt(position);
            ((NearDuplicateHolder) holder).bind(duplicateItem.getNearDuplicate(), position, onNearDuplicateClickListener, mPriority);
        } else if (holder instanceof VideoHolder) {
            VideoItem videoItem = (VideoItem) mSmartMediaCursorWrapper.getItemAt(position);
            ((VideoHolder) holder).bind(videoItem.getVideo(), position, mPriority);
        } else if (holder instanceof SectionHolder) {
            Section section = (Section) mSmartMediaCursorWrapper.getItemAt(position);
            ((SectionHolder) holder).bind(section);
        } else if (holder instanceof EventHolder) {
            EventItem eventItem = (EventItem) mSmartMediaCursorWrapper.getItemAt(position);
            ((EventHolder) holder).bind(eventItem.getEvent(), position, onEventClickListener, mPriority);
        } else if (holder instanceof ImageHolder) {
            ImageItem imageItem = (ImageItem) mSmartMediaCursorWrapper.getItemAt(position);
            ((ImageHolder) holder).bind(imageItem.getPicture(), position, mPriority);
        }
    }

    private View.OnClickListener onEventClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedEvent) {
            // The parent view's tag must hold a non-null Integer position, or unboxing it here
            // throws.
            int position = (int) ((View) clickedEvent.getParent()).getTag();
            EventItem eventItem = (EventItem) mSmartMediaCursorWrapper.getItemAt(position);
            mCallBack.onEventSelected(eventItem.getEvent(), position);
        }
    };

    private View.OnClickListener onNearDuplicateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedDuplicate) {
            int position = (int) ((View) clickedDuplicate.getParent()).getTag();
            NearDuplicateItem duplicateItem = (NearDuplicateItem) mSmartMediaCursorWrapper.getItemAt(position);
            // Only the stack's id and the grid position are passed on, not the item itself.
            mCallBack.onNearDuplicateSelected(duplicateItem.getNearDuplicate().getId(), position);
        }
    };

    private View.OnClickListener onPictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedPicture) {
            int position = (int) ((View) clickedPicture.getParent()).getTag();
            ImageItem imageItem = (ImageItem) mSmartMediaCursorWrapper.getItemAt(position);
            // A confidence of exactly 0 records an analytics event before the normal click
            // handling.
            if (imageItem.getConfidence() == 0) {
                Appsee.addEvent("High FA Click");
            }
            Logger.d("SmartTimelineFlow", "onPictureClick; position: " + position);
            // Gives the coordinator its own copy of the media list. The grid position minus the
            // picture's offset is its index in that list; for example, position 5 with offset 2
            // from two header rows before it gives index 3.
            PictureViewCoordinator.getInstance().setCurrentMedia(new ArrayList<DisplayableMedia>(mSmartMediaCursorWrapper.getMedia()), position - imageItem.getPicture().getOffset());
            if (mCallBack != null) {
                mCallBack.onPictureSelected((ImageView) clickedPicture, mCurrentTagName);
            }
        }
    };

    private View.OnClickListener onVideoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedPicture) {
            int position = (int) ((View) clickedPicture.getParent()).getTag();
            VideoItem itemAt = (VideoItem) mSmartMediaCursorWrapper.getItemAt(position);
            // The displayable URI is treated as a file path and turned into a file Uri.
            Uri videoUri = Uri.fromFile(new File(itemAt.getVideo().getDisplayableUri()));
            Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
            // Needed when mContext is not an Activity, since starting an activity from another
            // context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sets data and type together, because setting only the type would clear the data Uri
            // given to the constructor.
            intent.setDataAndType(videoUri, "video/*");
            mContext.startActivity(intent);
        }
    };


    @Override
    public int getItemCount() {
        // Guards against a wrapper that was never built because the context was null.
        return mSmartMediaCursorWrapper != null ? mSmartMediaCursorWrapper.getCount() : 0;
    }

    /**
     * Return the span size for the item. Default return value is 1; header, YMBI, loading and event rows return 3.
     *
     * @param position Position in SmartCursor list.
     * @return Span size for item.
     */
    public int getSpanSize(int position) {
        GridObject itemAt = mSmartMediaCursorWrapper.getItemAt(position);
        // Items that are null or have no type keep the single-column default.
        int spanSize = 1;
        if (itemAt != null && itemAt.getType() != null && (itemAt.getType() == GridObject.Type.HEADER || itemAt.getType() == GridObject.Type.YMBI
         || itemAt.getType() == GridObject.Type.LOADING || itemAt.getType() == GridObject.Type.EVENT)) {
            spanSize = SPAN_COUNT;
        }
        return spanSize;
    }

    public GridObject getItemAt(int position) {
        return mSmartMediaCursorWrapper != null ? mSmartMediaCursorWrapper.getItemAt(position) : null;
    }

    /**
     * Any exception thrown while closing the old wrapper is ignored so the new wrapper is still
     * built. The new wrapper takes the stored mode, tag name and title flag, but this method sends
     * no change notice itself.
     */
    public void swapCursor(Queue<Cursor> mediaCursorQueue) {
        try {
            mSmartMediaCursorWrapper.close();
        } catch (Exception e) {
        }

        mSmartMediaCursorWrapper = new SmartMediaCursorWrapper(mediaCursorQueue, this, mMode, mCurrentTagName, displayTitle);
        futureCount = mSmartMediaCursorWrapper.getFutureCount();
    }

    public void closeCursor() {
        mSmartMediaCursorWrapper.close();
    }

    public void deleteItemAt(int position, int offset) {
        // The wrapper changes before notifyItemRemoved so the count the RecyclerView reads back
        // already lacks the item. Position plus offset is the grid position that gets removed;
        // offsets of the items after it are then shifted.
        mSmartMediaCursorWrapper.deleteItemAt(position, offset);
        notifyItemRemoved(position + offset);
        mSmartMediaCursorWrapper.adjustItemOffsets(position + offset,this);
    }

    /**
     * Setter for mPriority
     *
     * @param priority - Priority in which images should be loaded
     */
    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public void onDataCountChanged(int positionStart, int itemCount) {
        // Turns each batch from the wrapper into an insertion notice first, then passes it to the
        // extra listener if one is set.
        notifyItemRangeInserted(positionStart, itemCount);
        if (mAdditionalListener != null) {
            mAdditionalListener.onDataCountChanged(positionStart, itemCount);
        }
    }

    @Override
    public void onDataPopulationComplete() {
        // The adapter has nothing of its own to do on completion and only forwards it.
        if (mAdditionalListener != null) {
            mAdditionalListener.onDataPopulationComplete();
        }
    }
}
