/*
 * Shows the pictures of one event in a three-column grid and opens a tapped picture in a
 * full-screen viewer, with a shared-element transition where possible. The event id, filters and
 * the caller's adapter position arrive as arguments from newInstance. reload reads them and runs
 * EventRetriever, which loads the event and its filtered media in the background and builds the
 * adapter. On the main thread it then installs that adapter or, if nothing is left to show, posts
 * a sticky removal event and finishes the activity. When the user returns from the viewer,
 * onActivityReenter records the reported position, and mapImageTransition uses it once to map the
 * shared image back to its grid cell.
 */
package com.telvetra.personalphotos.ui.fragments.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.events.MediaDeleted;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.EventsDAO;
import com.telvetra.personalphotos.data.db.model.Event;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.album.PictureViewActivity;
import com.telvetra.personalphotos.ui.adapters.main.DisplayableMediaAdapter;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.telvetra.personalphotos.ui.fragments.interfaces.ActivityTransitionsCallback;
import com.telvetra.personalphotos.ui.fragments.interfaces.PhotoTransitionCoordinator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements both transition interfaces; their methods communicate through
 * photoTransitionInnerAdapterPosition.
 */
public class ViewEventFragment extends BaseFragment implements ActivityTransitionsCallback,PhotoTransitionCoordinator {
    public static final String ARG_EVENT_ID = "event_id";
    public static final String ARG_FILTER_SOURCE = "filter_source";
    public static final String ARG_FILTER_TYPE = "filter_type";
    /**
     * Position of this event in the caller's list; it is read only when the event turns out empty,
     * to tell the caller which item to drop.
     */
    public static final String ARG_ADAPTER_POS = "internal_adapter_pos";
    RecyclerView mRecyclerView;
    Event event;
    /**
     * Grid position of the picture to animate back to, where -1 means no return is pending.
     * onActivityReenter sets it, and mapImageTransition consumes and resets it.
     */
    private int photoTransitionInnerAdapterPosition = -1;
    /**
     * Blocks a second viewer launch from repeated taps. It is set when a viewer starts and cleared
     * in onResume.
     */
    private boolean isPreviewActivityStarted =false;

    /**
     * Puts all four values in the arguments bundle so they survive fragment recreation; reload
     * reads them back on every call.
     */
    public static ViewEventFragment newInstance(long eventId, int adapterPos, String filterSource, String filterType) {
        Bundle args = new Bundle();
        args.putLong(ARG_EVENT_ID, eventId);
        args.putInt(ARG_ADAPTER_POS, adapterPos);
        args.putString(ARG_FILTER_SOURCE, filterSource);
        args.putString(ARG_FILTER_TYPE, filterType);

        ViewEventFragment fragment = new ViewEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void assignCallback(Activity activity) {

    }


    @Override
    protected int getLayoutId() {
        // The layout must contain a RecyclerView with id recyclerView, which setUpFragmentUI looks
        // up.
        return R.layout.fragment_near_duplicate;
    }

    @Override
    public void mapImageTransition(List<String> names, Map<String, View> sharedElements) {
        // Remaps only when a return position is pending and the grid has content; otherwise names
        // and sharedElements are left as passed in.
        if (mRecyclerView != null && photoTransitionInnerAdapterPosition != -1 && mRecyclerView.getAdapter() != null) {
            Logger.d("TransitionFlow", "mapImageTransition() : " + getClass().getSimpleName());
            // findViewByPosition returns null when the cell is not laid out, for example when it
            // is scrolled off screen; the mapping is then left unchanged.
            View selectedViewHolder = mRecyclerView.getLayoutManager()
                    .findViewByPosition(photoTransitionInnerAdapterPosition);
            if (selectedViewHolder != null && selectedViewHolder.findViewById(R.id.iv_picture) != null) {
                ImageView selectedImageView = ((ImageView) selectedViewHolder.findViewById(R.id.iv_picture));
                // Replaces the incoming mapping with the single image at the returned position,
                // keyed by its transition name.
                names.clear();
                sharedElements.clear();
                names.add(ViewCompat.getTransitionName(selectedImageView));
                sharedElements.put(ViewCompat.getTransitionName(selectedImageView), selectedImageView);
            }
        }
        // Reset on every path so that a later transition cannot reuse a stale position.
        photoTransitionInnerAdapterPosition = -1;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        Logger.d("PicturesFragmentFlow", "onActivityReenter()");
        // Acts only when the viewer reported its current position; without that extra, the reenter
        // transition is not postponed.
        if (data.hasExtra("current_pos") && getActivity() != null) {
            // Postpones the reenter transition until the target cell exists, so the shared image
            // has a view to animate back to.
            getActivity().supportPostponeEnterTransition();

            photoTransitionInnerAdapterPosition = data.getIntExtra("current_pos", -1);
            // With no adapter there is nothing to scroll to, so the postponed transition is
            // resumed at once rather than left waiting.
            if (mRecyclerView.getAdapter() == null)
                getActivity().supportStartPostponedEnterTransition();
            else {
                // Scrolls so the cell is laid out before the next draw, which lets
                // mapImageTransition find its view.
                mRecyclerView.scrollToPosition(photoTransitionInnerAdapterPosition);
                mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so the transition is started once, on the
                        // first pre-draw after the scroll.
                        mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        getActivity().supportStartPostponedEnterTransition();
                        return true;
                    }
                });
            }
        }

    }

    /**
     * Rebuilds the grid from the database.
     */
    @Subscribe(sticky = true)
    public void onImageDeleted() {
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A MediaDeleted sticky event still being held means media may have been removed while
        // this screen was hidden, so the grid is rebuilt. The event is not removed here.
        if (EventBus.getDefault().getStickyEvent(MediaDeleted.class) != null)
            reload();
        // The screen is in front again, so a new tap may open the viewer.
        isPreviewActivityStarted = false;

    }

    /**
     * Each call starts a fresh EventRetriever from the fragment arguments. Its result replaces the
     * adapter, or finishes the activity if the event is empty.
     */
    public void reload() {
        EventRetriever eventRetriever = new EventRetriever(getArguments().getLong(ARG_EVENT_ID),
                getArguments().getString(ARG_FILTER_SOURCE)
                , getArguments().getString(ARG_FILTER_TYPE));
        // Uses the shared thread pool rather than AsyncTask's serial default executor, so the task
        // is not queued behind other AsyncTasks.
        eventRetriever.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    protected void setUpFragmentUI(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        // Starts the first load as soon as the views exist.
        reload();
    }


    /**
     * Queries on a worker thread and touches views only in onPostExecute, which runs on the main
     * thread.
     */
    private class EventRetriever extends AsyncTask<Void, Void, DisplayableMediaAdapter> {

        long eventId;
        String filterSource;
        String filterType;

        public EventRetriever(long eventId, String filterSource, String filterType) {
            this.eventId = eventId;
            this.filterSource = filterSource;
            this.filterType = filterType;
        }

        @Override
        protected DisplayableMediaAdapter doInBackground(Void... lists) {
            EventsDAO eventsDAO = DataManager.getEventsDAO(getActivity());
            // Stored in the fragment field so that onPostExecute can read the event's name for the
            // title.
            event = eventsDAO.getEventById(eventId, null, null);
            DisplayableMediaAdapter mDisplayable = null;
            // A missing event leaves the adapter null, which onPostExecute treats the same as an
            // empty event.
            if (event != null) {
                // Media is filtered by the same source and type the fragment was created with.
                event.setImages(
                        DataManager.getEventMediaRelationDAO(getActivity()).getMediaForEvent(eventId, filterSource, filterType));
                // Copies the images into a new list; a null image list becomes an empty one.
                ArrayList mPics = event != null && event.getImages() != null ?
                        new ArrayList<>(event.getImages()) : new ArrayList<>();
                mDisplayable = new DisplayableMediaAdapter(getActivity(), mPics, "", new MediaAdapter.MediaAdapterCallback() {
                    @Override
                    public void onNearDuplicateSelected(long categoryId, int pos) {

                    }

                    @Override
                    public void onPictureSelected(ImageView imageView, String path) {
                        if (!isPreviewActivityStarted) {
                            BaseActivity baseActivity = (BaseActivity) getActivity();
                            Intent intent = new Intent(baseActivity, PictureViewActivity.class);
                            intent.putExtra("tag_name", path);

                            // The shared-element path needs Lollipop or later, a tag set on the
                            // view, and Boolean.TRUE stored under the view's own id (compared by
                            // reference). Otherwise the viewer is started without options.
                            if (baseActivity.isLollipopOrGreater() && imageView.getTag() != null && imageView.getTag(imageView.getId()) == Boolean.TRUE) {
                                Bitmap bmp = baseActivity.getBitmapFromDrawable(imageView.getDrawable());
                                // If no bitmap can be taken from the drawable, the viewer opens
                                // without the transition.
                                if (bmp == null) {  // sanity check
                                    startActivity(intent);
                                    return;
                                }
                                intent.putExtra("bmp", bmp);

                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(baseActivity, imageView, ViewCompat.getTransitionName(imageView));
                                startActivity(intent, options.toBundle());
                            } else
                                startActivity(intent);
                            isPreviewActivityStarted =true;
                        }
                    }

                    @Override
                    public void onEventSelected(Event event, int pos) {

                    }
                });
            }
            return mDisplayable;
        }

        @Override
        protected void onPostExecute(final DisplayableMediaAdapter mDisplayable) {
            super.onPostExecute(mDisplayable);
            // A null or empty adapter means the event has nothing left to show under the current
            // filters.
            if (mDisplayable != null && mDisplayable.getItemCount() != 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setAdapter(mDisplayable);
                // Names longer than 26 characters get a two-line title. For example, a
                // 30-character name sets two lines, while a 26-character name keeps the default.
                if (getActivity() != null && event != null && event.getName() != null && event.getName().length() > 26) {
                    ((BaseActivity) getActivity()).setTitleLines(2);
                }
                if (getActivity() != null && event != null && event.getName() != null) {
                    getActivity().setTitle(event.getName());
                }
            } else {

                // Reports this event for removal using the position given to newInstance, or -1 if
                // it is absent.
                List<Integer> positions = new ArrayList<>();
                positions.add(getArguments().getInt(ARG_ADAPTER_POS, -1));
                PictureViewActivity.PictureRemovedEvent.eventId.incrementAndGet();
                PictureViewActivity.PictureRemovedEvent pictureRemovedEvent = new PictureViewActivity.PictureRemovedEvent(positions, new ArrayList<>());
                pictureRemovedEvent.shouldRemoveItemFromInner = true;
                // Posted sticky, so subscribers that register after this still receive it.
                EventBus.getDefault().postSticky(pictureRemovedEvent);

                // Finishes only while the fragment is still attached, since the task may complete
                // after it has been detached.
                if (getActivity() != null && isAdded())
                    getActivity().finish();
            }
        }
    }



}
