/*
 * Shows the user's media as a three-column grid backed by MediaAdapter, which reads timeline rows
 * from TimelineDAO in cursors of at most 2000 rows each. updateData builds the cursors and the
 * adapter inside a LocalJob sent to MyJobManager. It then posts to the UI handler to swap in the
 * new adapter, build a fresh layout manager and reveal the list. EventBus events for storage
 * changes, deleted pictures and refresh requests lead into updateData or the base class's
 * requestUpdateData. Opening a picture launches PictureViewActivity with a shared-element
 * transition. On return, onActivityReenter and mapImageTransition pass the target row through
 * photoTransitionInnerAdapterPosition to scroll back to the image and map it again.
 */
package com.telvetra.personalphotos.ui.fragments.main.quicklinks;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.events.RefreshTimeline;
import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.core.services.StorageMonitorService;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.TimelineDAO;
import com.telvetra.personalphotos.data.db.model.Event;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.album.PictureViewActivity;
import com.telvetra.personalphotos.ui.activities.album.ViewAlbumActivity;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.adapters.layoutmanagers.GridLayoutManagerLocker;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.SmartMediaCursorWrapper;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.fragments.interfaces.ActivityTransitionsCallback;
import com.telvetra.personalphotos.ui.fragments.interfaces.PhotoTransitionCoordinator;
import com.telvetra.personalphotos.ui.fragments.main.FilterableContentFragment;
import com.telvetra.personalphotos.ui.fragments.utils.LockerHelper;
import com.telvetra.personalphotos.ui.utils.MemoryUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class responds to and shows the Timeline view
 */
public class TimelineFragment extends FilterableContentFragment implements ActivityTransitionsCallback, PhotoTransitionCoordinator {
    /**
     * Number of grid columns; each adapter row reports how many of these it spans.
     */
    private static final int SPAN_COUNT = 3;
    /**
     * RecyclerView position of the image to map for the returning transition; -1 means none is
     * pending, and mapImageTransition resets it to -1 after every call.
     */
    int photoTransitionInnerAdapterPosition = -1;
    /**
     * Set when PictureViewActivity is launched and cleared in onResume, so a second tap before
     * returning opens nothing.
     */
    private boolean isPreviewActivityStarted = false;

    // Adapter
    private volatile MediaAdapter mTimelineAdapter;

    /**
     * Created lazily by getLayoutManager and set to null whenever an adapter is attached, so each
     * adapter gets a fresh instance.
     */
    private GridLayoutManagerLocker mLayoutManager;

    // Event listeners
    private MediaAdapter.MediaAdapterCallback mCallback = new MediaAdapter.MediaAdapterCallback() {
        // Logs the album name to Appsee, then opens ViewAlbumActivity for the event; the scroll
        // position is saved first so the grid can come back to it.
        @Override
        public void onEventSelected(Event event, int position) {
            // Open album
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("album name", event.getName());
            Appsee.addEvent("Event Click", eventParams);
            Intent intent = new Intent(getActivity().getApplicationContext(), ViewAlbumActivity.class);
            intent.putExtra("event_id", event.getId());
            intent.putExtra("internal_adapter_pos", position);
            calculateAndSetLastKnownScrollPos();
            getContext().startActivity(intent);
        }

        // Same flow as onEventSelected, but passes the near-duplicate group id as nd_id.
        @Override
        public void onNearDuplicateSelected(long id, int position) {
            Appsee.addEvent("NearDuplicate click");
            Intent intent = new Intent(getActivity().getApplicationContext(), ViewAlbumActivity.class);
            intent.putExtra("nd_id", id);
            intent.putExtra("internal_adapter_pos", position);
            calculateAndSetLastKnownScrollPos();
            getContext().startActivity(intent);
        }

        @Override
        public void onPictureSelected(ImageView clickedView, String currentTag) {
            /**
             * Prevent double-click from opening 2 Picture View activities
             * onResume() resets the flag when coming back.
             */
            if (!isPreviewActivityStarted && getActivity() != null) {

                // Freezes the grid while the picture screen opens; onResume unlocks it.
                mLayoutManager.setLocked(true);

                BaseActivity baseActivity = (BaseActivity) getActivity();
                Intent intent = new Intent(getActivity(), PictureViewActivity.class);
                intent.putExtra("tag_name", currentTag);
                Tuple<String, int[]> tuple = null;
                if (clickedView != null) {
                    // The tag stored under the view's own id holds the image path and an int array
                    // whose first two entries are the width and height used for the preload below.
                    tuple = (Tuple<String, int[]>) clickedView.getTag(clickedView.getId());
                }
                // A shared-element transition is used only on Lollipop or later, when the view has
                // both tags and the path is not a GIF; every other case starts the activity
                // without one.
                if (baseActivity.isLollipopOrGreater() && clickedView != null && clickedView.getTag() != null && tuple != null && !tuple.getFirst().contains(".gif")) {
                    calculateAndSetLastKnownScrollPos();
                    // Loads the bitmap at the cell's size into Glide ahead of the new activity,
                    // which receives the same path and size as extras.
                    Glide.with(getActivity().getApplicationContext())
                            .load(tuple.getFirst())
                            .asBitmap()
                            .preload(tuple.getSecond()[0], tuple.getSecond()[1]);
                    intent.putExtra("extra_initial_image_path", tuple.getFirst());
                    intent.putExtra("extra_initial_image_dimensions", tuple.getSecond());
                    ActivityOptionsCompat a = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            clickedView,
                            ViewCompat.getTransitionName(clickedView));
                    startActivity(intent, a.toBundle());
                } else {
                    startActivity(intent);
                }
                isPreviewActivityStarted = true;
            }
        }
    };
    int prevCount = 0;
    int itemHeight = -1;
    /**
     * Usable grid height, measured once in onItemCountChanged and -1 until then.
     */
    int gridHeight = -1;
    int sectionHeight = -1;
    int quickLinkPanelHeight = -1;
    private ProgressBar mProgressBar;

    /**
     * Marks that a ContentObserverChanged event has already been delayed once, so its next
     * delivery performs the reload.
     */
    private boolean secondTry = false;
    /**
     * Latest deleted-picture event; while set, the next ContentObserverChanged delivery only
     * clears it and secondTry instead of reloading.
     */
    private PictureViewActivity.PictureRemovedEvent mPendingPictureRemoved;
    private boolean ignorePictureRemoved = false;
    // Constructors
    public TimelineFragment() {
        // Required empty public constructor
    }

    private void getBitmapAndStartViewWithTransition(Intent intent, ImageView clickedView) {
        ActivityOptionsCompat a = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                clickedView,
                ViewCompat.getTransitionName(clickedView));
        startActivity(intent, a.toBundle());
    }

    /**
     * Forces a reload only when the event lists at least one removed item; an empty list changes
     * nothing.
     */
    private void handlePictureRemovedEvent(PictureViewActivity.PictureRemovedEvent event) {

        if (event.getRemovedItems().size() > 0) {
            onRefreshTimeline(new RefreshTimeline(true));
        }
    }

    /**
     * The argument bundle is empty; it only makes sure setArguments has been called.
     */
    public static TimelineFragment newInstance() {
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Waits 250 ms on the UI handler before acting on the deletion.
     */
    private void postEventHandle(final PictureViewActivity.PictureRemovedEvent event) {

        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePictureRemovedEvent(event);
            }
        }, 250);
    }

    /**
     * Shows recyclerView and hides progress bar
     */
    private void showListInternal() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        // Re-checks the grid lock now that the list is visible; that method never reads its event
        // argument, so null is passed.
        onItemCountChanged(null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (mTimelineAdapter != null) {
            mTimelineAdapter.closeCursor();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_timeline;
    }

    /**
     * The span lookup reads whatever adapter the RecyclerView holds at layout time, so every row's
     * width comes from MediaAdapter.getSpanSize.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        if (mLayoutManager == null) {
            mLayoutManager = new GridLayoutManagerLocker(getActivity(), SPAN_COUNT);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return ((MediaAdapter) mRecyclerView.getAdapter()).getSpanSize(position);
                }
            });
        }
        return mLayoutManager;
    }

    @Override
    public boolean hasUnfilteredData() {
        return false;
    }

    /**
     * Drops any previous layout manager so getLayoutManager builds a new one bound to the current
     * state.
     */
    protected void initRecyclerViews() {
        mRecyclerView.setLayoutManager(null);
        mLayoutManager = null;
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Runs only after onActivityReenter has recorded a return position; if that cell is not laid
     * out, the default names and elements are left untouched.
     */
    @Override
    public void mapImageTransition(List<String> names, Map<String, View> sharedElements) {
        //Used for shared element transition (when user goes inside the picture and comes back to Timeline)
        if (mRecyclerView != null && photoTransitionInnerAdapterPosition != -1 && mRecyclerView.getAdapter() != null) {
            Logger.d("TransitionFlow", "mapImageTransition() : " + getClass().getSimpleName());
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            View view = layoutManager.findViewByPosition(photoTransitionInnerAdapterPosition);

            if (view != null) {
                View image = view.findViewById(R.id.iv_picture);
                if (image != null) {
                    ImageView imageView = (ImageView) image;
                    // The defaults are cleared so the returning transition targets only this
                    // cell's image, keyed by its transition name.
                    names.clear();
                    sharedElements.clear();
                    if (imageView == null) {
                        return;
                    }
                    Logger.d("TransitionFlow", "successfully mapped new image transitions: " + ViewCompat.getTransitionName(imageView));
                    names.add(ViewCompat.getTransitionName(imageView));
                    sharedElements.put(ViewCompat.getTransitionName(imageView), imageView);
                }
            }
        }
        photoTransitionInnerAdapterPosition = -1;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        Logger.d("TimelineFlow", "onActivityReenter()");
        // current_pos is the picture's position in the adapter's data; without it, or without an
        // adapter and layout manager, the postponed transition starts at once.
        if (data.hasExtra("current_pos") && getActivity() != null && mRecyclerView.getAdapter() != null && mRecyclerView.getLayoutManager() != null) {
            getActivity().supportPostponeEnterTransition();

            photoTransitionInnerAdapterPosition = data.getIntExtra("current_pos", -1);
            MediaAdapter adapter = (MediaAdapter) mRecyclerView.getAdapter();
            // Adds the adapter's offset at that position to turn it into a RecyclerView row, e.g.
            // data position 10 with an offset of 2 becomes row 12.
            photoTransitionInnerAdapterPosition += adapter.getItemOffsetAt(photoTransitionInnerAdapterPosition);

            PictureViewActivity.PictureRemovedEvent event = (PictureViewActivity.PictureRemovedEvent) data.getSerializableExtra("extra_picture_removed");
            // Scrolls to that row and records it, with the layout manager's saved state, as the
            // quick link's last known scroll state.
            mRecyclerView.scrollToPosition(photoTransitionInnerAdapterPosition);
            if (getQuickLink() != null) {
                getQuickLink().getLastKnownScrollState().updateState(photoTransitionInnerAdapterPosition, mRecyclerView.getLayoutManager().onSaveInstanceState());
            }

            // The enter transition stays postponed until the next pre-draw, when the scrolled-to
            // cell is laid out and mapImageTransition can find it; the listener removes itself so
            // it fires once.
            mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    getActivity().supportStartPostponedEnterTransition();
                    return true;
                }
            });
        } else {
            getActivity().supportStartPostponedEnterTransition();
        }

    }

    @Override
    public boolean onBackPressed() {
        // Inside MainActivity a back press only clears the filter and reports false; elsewhere the
        // base class decides.
        boolean onBackPressed = false;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.clearFilter();
        } else {
            onBackPressed = super.onBackPressed();
        }
        return onBackPressed;
    }

    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    public void onContentObserverChanged(final StorageMonitorService.ContentObserverChanged contentObserverChanged) {
        // Removed first so the sticky event is not delivered again on its own.
        EventBus.getDefault().removeStickyEvent(contentObserverChanged);
        if (mPendingPictureRemoved != null) {
            Logger.d("TimelineFlow", "Timeline ignored content observer changed event");
            mPendingPictureRemoved = null;
            secondTry = false;
        } else {
            // The first delivery is re-posted as sticky after 100 ms and comes back here; on that
            // second delivery secondTry is already set, so the data reloads and the flag is reset.
            // A picture deletion arriving in between makes the second delivery a no-op instead.
            if (!secondTry) {
                secondTry = true;
                Logger.d("TimelineFlow", "Delaying Content Observer Changed for 100ms");
                getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().postSticky(contentObserverChanged);
                    }
                }, 100);
            } else {
                updateData();
                Logger.d("TimelineFlow", "Timeline processed content observer changed event");
                secondTry = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mTimelineAdapter.closeCursor();
        } catch (Exception e) {
            // ignore exception
        }
    }


    @Override
    public void onDestroyView() {
        if (mRecyclerView != null) {
            MemoryUtils.removeGlideOnScrollListener(mRecyclerView);
        }
        super.onDestroyView();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemCountChanged(SmartMediaCursorWrapper.SmartCursorItemCountChange event) {
        // Runs after the next layout pass so the RecyclerView has a height; the grid height
        // subtracts the locker callbacks' adjustment, and LockerHelper then decides whether the
        // layout manager is locked.
        if (mTimelineAdapter != null) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                        if (gridHeight == -1) {
                            gridHeight = mRecyclerView.getHeight();
                            if (mLockerCallbacks != null) {
                                gridHeight -= mLockerCallbacks.getRecyclerViewHeightAdjustment();
                            }
                        }

                        boolean futureLock = LockerHelper.shouldLockMediaLayout(gridHeight, mTimelineAdapter, mRecyclerView.getLayoutManager(), false);
                        mLayoutManager.setLocked(futureLock);

                    }
            });
        }
    }

    @Override
    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.MAIN)
    public void onPicturesDeleted(PictureViewActivity.PictureRemovedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        Logger.d("TimelineFlow", "Timeline received picture removed event: " + lastHandledPictureDeleteEventIndex);
        long startTime = System.currentTimeMillis();
        // Kept as pending so the next storage-change event is skipped; when ignorePictureRemoved
        // is set, the flag is cleared and this one event is not handled.
        mPendingPictureRemoved = event;
        if (ignorePictureRemoved){
            ignorePictureRemoved =false;
        } else {
            postEventHandle(event);
            Logger.d("TimelineFlow", "processing pic delete took: " + (System.currentTimeMillis() - startTime));
            Logger.d("TimelineFlow", "updating data on pictures deleted");

        }
    }

    @Subscribe(sticky = true)
    public void onRefreshTimeline(RefreshTimeline refreshTimeline) {
        EventBus.getDefault().removeStickyEvent(refreshTimeline);
        // A forced refresh reloads at once; otherwise the base class's requestUpdateData decides.
        if (refreshTimeline.isForce()) {
            Logger.d("TimelineFlow", "updating data based on refresh timeline event");
            updateData();
        } else {
            requestUpdateData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the guard set in onPictureSelected and unlocks the grid it locked.
        isPreviewActivityStarted = false;
        mLayoutManager.setLocked(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("TransitionFlow", "onStart after super() " + getClass().getSimpleName());
        Logger.d("TimelineFlow", "onStart after super()");
    }

    @Override
    public void setFilteredData() {

        requestUpdateData();
        Logger.d("TimelineFlow", "updating data based on setFilteredData()");
    }

    @Override
    public void setIsShown(boolean isShown) {
        super.setIsShown(isShown);
        if (mTimelineAdapter != null) {
            // A shown timeline loads images at IMMEDIATE priority and a hidden one at LOW;
            // becoming shown also rebinds every row.
            mTimelineAdapter.setPriority(isShown ? Priority.IMMEDIATE : Priority.LOW);
            if (isShown == true) {
                mTimelineAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setUnfilteredData() {
        Logger.d("ContentFiltersFlow", "setUnfilteredData()");
        requestUpdateData();
        Logger.d("TimelineFlow", "updating data based on setUnfilteredData()");

    }

    @Override
    protected void setUpFragmentUI(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        MemoryUtils.setCleanableRecyclerListener(mRecyclerView);
        MemoryUtils.setGlideOnScrollListener(mRecyclerView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        initRecyclerViews();
        Logger.d("TimelineFlow", "setupUI, updating data and ignoring update data flag");
        // Builds the first adapter as soon as the views exist.
        updateData();
    }

    @Override
    public void showList() {
        // The list is revealed only when the base class reports that the last known scroll
        // position was applied.
        if (scrollToLastKnownPos()) {
            showListInternal();
        }
    }

    @Override
    public void showProgress() {
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateData() {
        // Does nothing while detached; the saved scroll position is what showList returns to once
        // the new adapter is in place.
        if (getActivity() != null) {
        // Save the current scroll position at the very beginning
        calculateAndSetLastKnownScrollPos();
            Logger.d("TimelineFlow", "actual data update started");
            final LocalJob job = new LocalJob(TimelineFragment.class.getSimpleName()) {
                @Override
                public void onRun() throws Throwable {
                    long startTime = System.currentTimeMillis();

                    // Filter data
                    String sourceFilter = "";
                    String typeFilter = "";
                    // With no filter, or with all sources and types chosen, both filters stay
                    // empty strings.
                    if (mCurrentFilter != null && !mCurrentFilter.isAllSelected()) {
                        sourceFilter = (mCurrentFilter == null) ? "" : mCurrentFilter.getChosenSourcesAsString();
                        typeFilter = (mCurrentFilter == null) ? "" : mCurrentFilter.getChosenTypesAsString();
                    }
                    TimelineDAO timelineDAO = DataManager.getTimelineDAO(getActivity());

                    int totalCount = timelineDAO.getTimelineCursorCount(sourceFilter, typeFilter, null);
                    // Rows are split into chunks of 2000, with the last chunk taking the
                    // remainder; e.g. 4500 rows give 3 cursors at offsets 0, 2000 and 4000 with
                    // sizes 2000, 2000 and 500, while 4000 rows give exactly 2 full cursors.
                    int maxChunksize = 2000;
                    int cursorCount = totalCount / maxChunksize;
                    cursorCount = (totalCount % maxChunksize > 0) ? cursorCount + 1 : cursorCount;

                    // When there are zero rows, no adapter is built. The old adapter is detached
                    // and closed, and the empty list is shown.
                    if (cursorCount != 0 && getActivity() != null && isAdded()) {

                        Queue<Cursor> sCursorQueue = new LinkedBlockingQueue<>(cursorCount);
                        Cursor cursor;
                        for (int i = 0; i < cursorCount; i++) {
                            int chunkSize = maxChunksize;
                            if (i == cursorCount - 1 && totalCount % maxChunksize > 0) {
                                chunkSize = totalCount % maxChunksize;
                            }
                            cursor = timelineDAO.getTimelineCursor(null, sourceFilter, typeFilter, null, i * maxChunksize, chunkSize);
                            // A cursor whose count is -1 is skipped, so the queue may hold fewer
                            // cursors than cursorCount but never more than its capacity.
                            if (cursor.getCount() != -1) {
                                sCursorQueue.add(cursor);
                                Logger.d("PagedCursorFlow", "valid cursor at i: " + i);
                            } else {
                                Logger.d("PagedCursorFlow", "invalid cursor at i: " + i);
                            }
                        }

                        MediaAdapter newTimelineAdapter = null;
                        if (getActivity() != null) {
                            newTimelineAdapter = new MediaAdapter(getActivity(),
                                    mCallback,
                                    sCursorQueue,
                                    "Timeline",
                                    isShown() ? Priority.IMMEDIATE : Priority.LOW,
                                    SmartMediaCursorWrapper.MODE.TIMELINE, true);
                        }

                        if (newTimelineAdapter != null) {
                            final MediaAdapter finalNewTimelineAdapter = newTimelineAdapter;
                            // The swap runs through the UI handler: the old adapter is kept until
                            // the new one and a fresh layout manager are attached, then its cursor
                            // is closed unless it is the same object.
                            getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    MediaAdapter oldTimelineAdapter = mTimelineAdapter;
                                    mTimelineAdapter = finalNewTimelineAdapter;

                                    // Recreate the layout manager before attaching the new adapter
                                    mRecyclerView.setLayoutManager(null);
                                    mLayoutManager = null;
                                    mRecyclerView.setLayoutManager(getLayoutManager());
                                    // Registers the fragment for the wrapper's item-count changes.
                                    mTimelineAdapter.setSmartCursorListener(TimelineFragment.this);
                                    mRecyclerView.setAdapter(mTimelineAdapter);
                                    if (oldTimelineAdapter != null && oldTimelineAdapter != mTimelineAdapter) {
                                        oldTimelineAdapter.closeCursor();
                                    }
                                    Logger.d("TimelineFlow", "updateDataStep: setting adapter");
                                    Logger.d("TimelineFlow", "updateDataStep:  took " + (System.currentTimeMillis() - startTime) + " ms");

                                    // prevCount keeps the adapter's future count; showList then
                                    // applies the saved scroll position before revealing the list.
                                    hideProgressDialog();
                                    if (prevCount != mTimelineAdapter.getFutureCount()) {
                                        prevCount = mTimelineAdapter.getFutureCount();
                                    }
                                    showList();
                                }
                            });
                        } else {
                            Logger.d("TimelineFlow", "new timeline adapter is null, probably not attached to activity");
                        }
                    } else if (cursorCount == 0 && getActivity() != null && isAdded()) {
                        getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                MediaAdapter oldTimelineAdapter = mTimelineAdapter;
                                mTimelineAdapter = null;
                                mRecyclerView.setAdapter(null);
                                if (oldTimelineAdapter != null) {
                                    oldTimelineAdapter.closeCursor();
                                }
                                hideProgressDialog();
                                showListInternal();
                            }
                        });
                    }
                }
            };
            // Registered with the base class before being sent to the job manager as an on-device
            // job.
            setLocalJob(job);

            MyJobManager.getInstance().sendOnDeviceJob(getContext(), job, true);
        }
    }
}
