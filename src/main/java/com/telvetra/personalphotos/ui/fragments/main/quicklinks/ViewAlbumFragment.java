/*
 * Shows the media of one tag or album as a three-column grid, or, in events mode, as a
 * single-column list. updateData gives a GetAlbumTask this fragment as its callback. Each finished
 * MediaAdapter reaches onMediaAdapterUpdated, which stores it as the filtered or the unfiltered
 * adapter and attaches it to the RecyclerView. Tapping a picture opens PictureViewActivity with a
 * shared-element transition; onActivityReenter and mapImageTransition then bring the grid back to
 * the returned position. EventBus subscriptions reload data after deletions or updates, and the
 * optional locker locks the layout manager when the content fits on screen.
 */
package com.telvetra.personalphotos.ui.fragments.main.quicklinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.events.EventsDownloadUpdate;
import com.telvetra.personalphotos.common.events.MediaDeleted;
import com.telvetra.personalphotos.common.events.TagsDownloadUpdate;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.core.events.ui.PersonalQuicklinksDownloadUpdate;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.QuickLink;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.album.PictureViewActivity;
import com.telvetra.personalphotos.ui.activities.album.ViewAlbumActivity;
import com.telvetra.personalphotos.ui.adapters.layoutmanagers.GridLayoutManagerLocker;
import com.telvetra.personalphotos.ui.adapters.model.GridObject;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.SmartCursorListener;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.SmartMediaCursorWrapper;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.media.adapter.MediaAdapter;
import com.telvetra.personalphotos.ui.fragments.album.tasks.GetAlbumTask;
import com.telvetra.personalphotos.ui.fragments.interfaces.ActivityTransitionsCallback;
import com.telvetra.personalphotos.ui.fragments.interfaces.PhotoTransitionCoordinator;
import com.telvetra.personalphotos.ui.fragments.main.FilterableContentFragment;
import com.telvetra.personalphotos.ui.fragments.main.MainPagerFragment;
import com.telvetra.personalphotos.ui.fragments.utils.LockerHelper;
import com.telvetra.personalphotos.ui.utils.MemoryUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own adapter callback, cursor listener, album-task callback and transition
 * coordinator, so each of those roles reads and writes the same fragment fields.
 */
public class ViewAlbumFragment extends FilterableContentFragment
        implements SmartCursorListener, MediaAdapter.MediaAdapterCallback, GetAlbumTask.GetAlbumCallback,
        ActivityTransitionsCallback, PhotoTransitionCoordinator {
    /**
     * Argument keys written by the factory methods and read back in onCreate.
     */
    public static final String ARG_TAG_ID = "arg_tag_id";
    public static final String ARG_IS_EVENTS = "arg_is_events";
    public static final String ARG_TAG_NAME = "arg_tag_name";
    public static final String ARG_SUBTITLE = "arg_subtitle";
    public static final String ARG_USE_LOCKER = "use_locker";
    public static final String ARG_DEFAULT_PRIORITY = "default_priority";
    public static final String ARG_FROM_QL = "from_ql";
    /**
     * Column count for the grid; events mode uses one column instead (see getLayoutManager).
     */
    public static final int SPAN_COUNT = 3;
    /**
     * True only when the fragment is nested inside a parent fragment (see assignCallback).
     */
    private boolean showTitle = false;
    /**
     * Adapter for results loaded with no active filter; the filtered adapter holds the other case,
     * and either may be the one attached.
     */
    private MediaAdapter mUnfilteredMediaAdapter;
    private String subtitleText;
    /**
     * The field starts false, but onCreate overwrites it with a default of true when the argument
     * is absent.
     */
    private boolean useLocker = false;

    /**
     * The priority is stored as its ordinal and turned back into an enum in onCreate, so it must
     * not be null here.
     */
    public static ViewAlbumFragment newInstance(int tagId, String tagName, String subtitle, boolean useLocker,
                                                Priority priority, boolean fromQl) {
        ViewAlbumFragment fragment = new ViewAlbumFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAG_ID, tagId);
        args.putString(ARG_TAG_NAME, tagName);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putBoolean(ARG_USE_LOCKER, useLocker);
        args.putInt(ARG_DEFAULT_PRIORITY, priority.ordinal());
        args.putBoolean(ARG_FROM_QL, fromQl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the events flag is set, so onCreate falls back to its defaults: tagId -1, tagName "",
     * locker on, LOW priority and fromQl false.
     */
    public static ViewAlbumFragment newEventsInstance() {
        ViewAlbumFragment fragment = new ViewAlbumFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_EVENTS, true);
        fragment.setArguments(args);
        return fragment;
    }

    private MediaAdapter mFilteredMediaAdapter;
    /**
     * Whichever adapter is currently attached to the RecyclerView; setListAdapter assigns it.
     */
    private MediaAdapter mCurrentAdapter;
    private TextView mSubtitleTextView;
    private View mNoPicturesFoundView;
    private View mTooManyFiltersView;
    private ProgressBar mProgressBar;
    private GetAlbumTask mAlbumTask;
    /**
     * Applied to every new adapter in onMediaAdapterUpdated and switched by setIsShown.
     */
    private Priority mDefaultPriority;
    private boolean isEvents;
    /**
     * Both filter strings are empty when there is no filter or all of it is selected; they decide
     * which adapter slot a result fills.
     */
    private String filterSources;
    private String filterTypes;
    /**
     * Built lazily and rebuilt on every adapter swap, which also drops any lock it held.
     */
    private GridLayoutManagerLocker mLayoutManager;
    /**
     * Scroll state saved by onActivityReenter when the quick link has none; scrollToPendingPos
     * clears it once applied.
     */
    private QuickLink.RecyclerViewSavedState mPendingScrollState;
    private String tagName;
    private int tagId;
    /**
     * Adapter position of the picture to return to; -1 means none. onActivityReenter sets it and
     * mapImageTransition always resets it.
     */
    private int photoTransitionInnerAdapterPosition = -1;
    private boolean fromQl = false;

    /**
     * Measured heights in pixels, with -1 meaning not measured yet; gridHeight is measured once in
     * onItemCountChanged.
     */
    int itemHeight = -1;
    int gridHeight = -1;
    int sectionHeight = -1;
    int quickLinkPanelHeight = -1;
    /**
     * Stops a second tap from starting another preview before onResume clears the flag.
     */
    private boolean isPreviewActivityStarted = false;
    /**
     * Set when onActivityReenter has already handled a removal, so the matching sticky event is
     * skipped once.
     */
    private boolean ignorePictureRemoved = false;

    /**
     * Measures the two first children once; when titles are displayed child 0 is the section
     * header and child 1 an item, otherwise the reverse. Every row holds a single entry, so each
     * entry's height is summed, stopping once the sum passes gridHeight, and one extra item height
     * is added. Example: item 200, section 50, gridHeight 500, entries header,item,item,item give
     * 50, 250, 450, 650; the loop stops at 650 and the method returns 850.
     */
    private int calculateAllItemsHeightForEvents() {
        if ((itemHeight == -1 || sectionHeight == -1) && mLayoutManager != null && mLayoutManager.getItemCount() > 1
                && mLayoutManager.getChildAt(0) != null && mLayoutManager.getChildAt(1) != null) {
            int itemChild = mCurrentAdapter.isDisplayTitle() ? 1 : 0;
            int sectionChild = mCurrentAdapter.isDisplayTitle() ? 0 : 1;
            itemHeight = mLayoutManager.getChildAt(itemChild).getHeight();
            sectionHeight = mLayoutManager.getChildAt(sectionChild).getHeight();
        }

        int initialMultiplier = 0;
        for (int i = 0; i < mCurrentAdapter.getItemCount(); i++) {
            // Relies on the adapter's view type being the ordinal of GridObject.Type.
            if (GridObject.Type.values()[mCurrentAdapter.getItemViewType(i)] == GridObject.Type.HEADER) {
                initialMultiplier += sectionHeight;
            } else {
                initialMultiplier += itemHeight;
            }
            if (initialMultiplier > gridHeight) {
                break;
            }
        }

        return initialMultiplier + itemHeight;
    }

    /**
     * Same measurement, but items fill SPAN_COUNT columns. A row's height is added when a row
     * fills up, when a header closes a partial row, and once at the end for a trailing partial
     * row. Example: item 100, section 40, entries header, 4 items, header, 2 items give 40, then
     * 140 after three items, then 40+100 for the next header closing the one leftover item (280),
     * and a final 100 for the last two items, so 380.
     */
    private int calculateAllItemsHeightForGrid() {
        if ((itemHeight == -1 || sectionHeight == -1) && mLayoutManager != null && mLayoutManager.getItemCount() > 1
                && mLayoutManager.getChildAt(0) != null && mLayoutManager.getChildAt(1) != null) {
            int itemChild = mCurrentAdapter.isDisplayTitle() ? 1 : 0;
            int sectionChild = mCurrentAdapter.isDisplayTitle() ? 0 : 1;
            itemHeight = mLayoutManager.getChildAt(itemChild).getHeight();
            sectionHeight = mLayoutManager.getChildAt(sectionChild).getHeight();
        }

        int spanIndex = 0;
        int initialMultiplier = 0;
        for (int i = 0; i < mCurrentAdapter.getItemCount(); i++) {
            if (GridObject.Type.values()[mCurrentAdapter.getItemViewType(i)] == GridObject.Type.HEADER) {
                initialMultiplier += sectionHeight;
                if (spanIndex > 0) {
                    initialMultiplier += itemHeight;
                }
                spanIndex = 0;
            } else {
                // Pre-increment counts this item before the full-row test, so the third item of a
                // row closes it.
                if (++spanIndex == SPAN_COUNT) {
                    initialMultiplier += itemHeight;
                    spanIndex = 0;
                }
            }
            if (initialMultiplier > gridHeight) {
                break;
            }
        }

        if (spanIndex > 0) {
            initialMultiplier += itemHeight;
        }

        return initialMultiplier;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The MediaDeleted sticky event is consumed only in events mode and then triggers a
        // reload; other modes leave it in place.
        MediaDeleted event = EventBus.getDefault().getStickyEvent(MediaDeleted.class);
        if (event != null && isEvents()) {
            EventBus.getDefault().removeStickyEvent(event);
            updateData();
        }
        // Undoes the lock applied in onPictureSelected and allows the next preview to start.
        mLayoutManager.setLocked(false);
        isPreviewActivityStarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loads only when neither adapter has any items, so returning to a filled fragment keeps
        // its current list.
        if (!hasUnfilteredData() && !hasFilteredData()) {
            updateData();
            showProgress();
        }
    }

    @Override
    public void onDestroyView() {
        if (mRecyclerView != null) {
            // Removes the Glide scroll listener while the RecyclerView still exists, before the
            // base class tears the view down.
            MemoryUtils.removeGlideOnScrollListener(mRecyclerView);
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return (R.layout.fragment_album);
    }

    /**
     * Looks up the views, installs the layout manager and memory listeners, and shows the subtitle
     * only when the argument supplied one.
     */
    @Override
    protected void setUpFragmentUI(View v) {
        mNoPicturesFoundView = v.findViewById(R.id.no_pictures_found_tv);
        mTooManyFiltersView = v.findViewById(R.id.too_many_filters_tv);
        mSubtitleTextView = (TextView) v.findViewById(R.id.subtitle);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setHasFixedSize(true);

        MemoryUtils.setCleanableRecyclerListener(mRecyclerView);
        MemoryUtils.setGlideOnScrollListener(mRecyclerView);

        if (subtitleText != null) {
            mSubtitleTextView.setText(subtitleText);
            mSubtitleTextView.setVisibility(View.VISIBLE);
        } else {
            mSubtitleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getFilterSources() {
        return filterSources;
    }

    @Override
    public String getFilterTypes() {
        return filterTypes;
    }

    /**
     * An adapter that exists but has zero items counts as having no data.
     */
    public boolean hasFilteredData() {
        return (mFilteredMediaAdapter != null && mFilteredMediaAdapter.getItemCount() > 0);
    }

    @Override
    public boolean hasUnfilteredData() {
        return mUnfilteredMediaAdapter != null && mUnfilteredMediaAdapter.getItemCount() > 0;
    }

    /**
     * Uses the quick link's name when the title is empty and a quick link is present; the result
     * is the title followed by "Fragment", such as "BeachFragment".
     */
    @Override
    protected String getNameLog() {
        String tag = getTitle();
        if (tag == null || TextUtils.isEmpty(tag) && getQuickLink() != null) {
            tag = getQuickLink().getName();
        }
        return tag + "Fragment";
    }

    /**
     * The span lookup asks whichever adapter is attached at layout time for each position's span
     * size, returning 1 in events mode or when there is no adapter.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        if (mLayoutManager == null) {
            GridLayoutManagerLocker layoutManager = new GridLayoutManagerLocker(getActivity(), isEvents ? 1 : SPAN_COUNT);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isEvents()) {
                        return 1;
                    }
                    MediaAdapter adapter = (MediaAdapter) mRecyclerView.getAdapter();
                    return adapter != null ? adapter.getSpanSize(position) : 1;
                }
            });
            mLayoutManager = layoutManager;
        }

        return mLayoutManager;
    }

    @Override
    protected void assignCallback(Activity activity) {
        super.assignCallback(activity);
        // A parent fragment means the album sits inside another screen, and shouldShowTitle
        // reports this choice.
        if (getParentFragment() != null) {
            showTitle = true;
        } else {
            showTitle = false;
        }
    }

    @Override
    public MediaAdapter.MediaAdapterCallback getMediaAdapterCallback() {
        return this;
    }

    @Override
    public int getTagId() {
        return tagId;
    }

    @Override
    public boolean isEvents() {
        return isEvents;
    }

    /**
     * Locks the layout so the grid does not move while the preview opens. The view's tag, keyed by
     * its id, holds the image path and its width and height.
     */
    @Override
    public void onPictureSelected(ImageView view, String tagName) {
        if (!isPreviewActivityStarted) {
            mLayoutManager.setLocked(true);
            BaseActivity activity = (BaseActivity) getActivity();
            final Intent intent = new Intent(activity, PictureViewActivity.class);
            intent.putExtra("tag_name", tagName);
            Tuple<String, int[]> transitionTag = (Tuple<String, int[]>) view.getTag(view.getId());

            // The shared-element transition is used only on Lollipop or later, when both tags are
            // set, and when the path is not a gif; every other case starts the activity plainly.
            if (activity.isLollipopOrGreater() &&
                    view.getTag() != null && transitionTag != null && !transitionTag.getFirst().contains(".gif")) {
                calculateAndSetLastKnownScrollPos();

                // Preload the image for the shared element transition
                Glide.with(getActivity().getApplicationContext())
                        .load(transitionTag.getFirst())
                        .asBitmap()
                        .override(transitionTag.getSecond()[0], transitionTag.getSecond()[1])
                        .preload();
                intent.putExtra("extra_initial_image_path", transitionTag.getFirst());
                intent.putExtra(
                        "extra_initial_image_dimensions",
                        transitionTag.getSecond());
                startActivity(intent,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view,
                                ViewCompat.getTransitionName(view))
                                .toBundle());
            } else {
                startActivity(intent);
            }
            // Set on both launch paths; onResume clears it.
            isPreviewActivityStarted = true;
        }
    }

    @Override
    public void onMediaAdapterUpdated(final MediaAdapter mediaAdapter) {
        // A null adapter is ignored; otherwise it takes the current priority and the events flag
        // before the view work is posted.
        if (mediaAdapter != null) {
            mediaAdapter.setPriority(mDefaultPriority);
            mediaAdapter.setOnlyEvents(isEvents());
        } else {
            return;
        }

        Logger.d("ViewAlbumFlow", "mediaAdpter loaded");
        // The view updates below run through the UI handler.
        PhotosApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // Empty filter strings route the result to the unfiltered slot. The adapter it
                // replaces is closed only if it is a different instance, so an adapter delivered
                // twice keeps its cursor open.
                if (TextUtils.isEmpty(filterSources) && TextUtils.isEmpty(filterTypes)) {
                    if (mUnfilteredMediaAdapter != null && mUnfilteredMediaAdapter != mediaAdapter) {
                        mUnfilteredMediaAdapter.closeCursor();
                    }
                    mUnfilteredMediaAdapter = mediaAdapter;
                    setUnfilteredData();
                } else {
                    if (mFilteredMediaAdapter != null && mFilteredMediaAdapter != mediaAdapter) {
                        mFilteredMediaAdapter.closeCursor();
                    }
                    mFilteredMediaAdapter = mediaAdapter;
                    setFilteredData();
                }

                // An album opened in ViewAlbumActivity that has no items now and none expected is
                // treated as gone: tag data is refreshed on a background thread, the activity
                // finishes and a sticky TagsDownloadUpdate is posted.
                if (mediaAdapter.getItemCount() == 0 &&
                        mediaAdapter.getFutureCount() <= 0 &&
                        getActivity() instanceof ViewAlbumActivity) {
                    Logger.d("ViewAlbumFlow", "no items, finishing");
                    getSharedPreferences(getContext())
                            .edit()
                            .putBoolean("pref_force_tag_update", true)
                            .apply();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DataManager.getTagsDAO(null).updateCoverAndCountByTagId(tagId);
                            // Uses the first character of the tag name, so the name must not be
                            // empty here.
                            DataManager.getTagsDAO(null).updateViews(tagName.charAt(0));
                            DataManager.getRecentSearchDAO(null).deleteRecentSearchByTag(tagName);
                        }
                    }).start();

                    getActivity().finish();
                    EventBus.getDefault().postSticky(new TagsDownloadUpdate(true));
                } else if (mediaAdapter.getItemCount() == 0 &&
                        getParentFragment() != null && getParentFragment() instanceof MainPagerFragment) {
                    EventBus.getDefault().postSticky(new PersonalQuicklinksDownloadUpdate());
                }

                // An empty result has already been shown by setUnfilteredData or setFilteredData
                // through showEmpty, so only a non-empty one needs showList.
                if (mediaAdapter.getItemCount() > 0) {
                    showList();
                }
            }
        });
    }

    /**
     * Records the event name as analytics data, then opens the event album, passing its position
     * and the current filter strings along.
     */
    @Override
    public void onEventSelected(com.telvetra.personalphotos.data.db.model.Event eventSelected, int position) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("album name", eventSelected.getName());
        Appsee.addEvent("Event Click", eventData);

        Intent intent = new Intent(getContext(), ViewAlbumActivity.class);
        intent.putExtra("event_id", eventSelected.getId());
        intent.putExtra("internal_adapter_pos", position);
        intent.putExtra("filter_source", filterSources);
        intent.putExtra("filter_type", filterTypes);

        getContext().startActivity(intent);
    }

    /**
     * Opens the near-duplicate group like an event, but with no filter strings.
     */
    @Override
    public void onNearDuplicateSelected(long nearDuplicateId, int position) {
        Appsee.addEvent("NearDuplicate click");

        Intent intent = new Intent(getContext(), ViewAlbumActivity.class);
        intent.putExtra("nd_id", nearDuplicateId);
        intent.putExtra("internal_adapter_pos", position);

        ViewAlbumFragment.this.startActivity(intent);
    }

    /**
     * showListInternal calls this with null; that works because only fragment state is read. The
     * work is posted to the RecyclerView so that its height is known when gridHeight is first
     * measured.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemCountChanged(SmartMediaCursorWrapper.SmartCursorItemCountChange event) {
        if (mCurrentAdapter != null && useLocker) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (gridHeight == -1) {
                        //adjust for extra heights that need to be take into account by the LockerContainer
                        gridHeight = mRecyclerView.getHeight();
                        if (mLockerCallbacks != null) {
                            // Subtracts the height the locker container reports, so the lock
                            // decision compares the content with the height that is really
                            // visible.
                            gridHeight -= mLockerCallbacks.getRecyclerViewHeightAdjustment();
                        }
                    }

                    boolean shouldLockMediaLayout = LockerHelper.shouldLockMediaLayout(
                            gridHeight,
                            mCurrentAdapter,
                            mRecyclerView.getLayoutManager(),
                            isEvents);

                    // The lock is re-evaluated on every item-count change, so it can switch on and
                    // off as items load.
                    mLayoutManager.setLocked(shouldLockMediaLayout);
                }
            });
        }
    }

    @Override
    public void setIsShown(boolean isShown) {
        // IMMEDIATE while shown, LOW otherwise; the value applies to both existing adapters and to
        // any adapter that arrives later.
        mDefaultPriority = (isShown) ? Priority.IMMEDIATE : Priority.LOW;
        if (mUnfilteredMediaAdapter != null) {
            mUnfilteredMediaAdapter.setPriority((isShown) ? Priority.IMMEDIATE : Priority.LOW);
        }
        if (mFilteredMediaAdapter != null) {
            mFilteredMediaAdapter.setPriority((isShown) ? Priority.IMMEDIATE : Priority.LOW);
        }
        super.setIsShown(isShown);
    }

    /**
     * An empty filtered result shows the too-many-filters message (showEmpty true); an empty
     * unfiltered one shows the no-pictures message (showEmpty false).
     */
    @Override
    public void setFilteredData() {
        if (hasFilteredData()) {
            setListAdapter(mFilteredMediaAdapter);
        } else {
            showEmpty(true);
        }
    }

    @Override
    public void setUnfilteredData() {
        if (hasUnfilteredData()) {
            setListAdapter(mUnfilteredMediaAdapter);
        } else {
            showEmpty(false);
        }
    }

    public void showEmpty(boolean selectionFilter) {
        // Exactly one of the two messages is visible; the list and the progress bar are hidden.
        mNoPicturesFoundView.setVisibility(selectionFilter ? View.GONE : View.VISIBLE);
        mTooManyFiltersView.setVisibility(selectionFilter ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        // When restoring fails the list stays hidden; scrollToPendingPos has set
        // attemptDelayedScroll so that the scroll can be tried again later.
        if (restoreScrollState()) {
            showListInternal();
        } else {
            Logger.d("ViewAlbumFlow", "scroll state failed to restore, trying again later");
        }
    }

    @Override
    public boolean shouldShowTitle() {
        return showTitle;
    }

    @Override
    public void showProgress() {
        mNoPicturesFoundView.setVisibility(View.GONE);
        mTooManyFiltersView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public String getTitle() {
        return tagName;
    }

    /**
     * The filter strings are refreshed before the task starts, so onMediaAdapterUpdated routes the
     * result into the slot matching this request.
     */
    @Override
    public void updateData() {
        showProgress();
        updateFilterSourcesAndTypes();

        mAlbumTask = new GetAlbumTask(this, fromQl, getTitle());
        MyJobManager.getInstance().sendOnDeviceJob(getActivity(), mAlbumTask, true);
        // Registers the job as this fragment's local job.
        setLocalJob(mAlbumTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useLocker = getArguments().getBoolean(ARG_USE_LOCKER, true);
        tagId = getArguments().getInt(ARG_TAG_ID, -1);
        tagName = getArguments().getString(ARG_TAG_NAME, "");
        subtitleText = getArguments().getString(ARG_SUBTITLE, null);
        isEvents = getArguments().getBoolean(ARG_IS_EVENTS, false);
        // Rebuilds the Priority from the ordinal written by newInstance, with LOW as the default.
        mDefaultPriority = Priority.values()[
                getArguments().getInt(ARG_DEFAULT_PRIORITY, Priority.LOW.ordinal())];
        fromQl = getArguments().getBoolean(ARG_FROM_QL, false);
    }

    /**
     * Runs when returning from PictureViewActivity: the enter transition is postponed until the
     * returned picture is laid out. current_pos plus getItemOffsetAt gives the adapter position,
     * minus the number of removed items. Example: current_pos 5 with offset 2 gives 7; with one
     * removal, 6.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        Logger.d("PicturesFragmentFlow", "onActivityReenter()");
        if (data.hasExtra("current_pos") && getActivity() != null) {
            getActivity().supportPostponeEnterTransition();

            photoTransitionInnerAdapterPosition =
                    data.getIntExtra("current_pos", -1);
            if (mRecyclerView.getAdapter() != null && mRecyclerView.getLayoutManager() != null) {
                final PictureViewActivity.PictureRemovedEvent event =
                        (PictureViewActivity.PictureRemovedEvent) data.getSerializableExtra(
                                "extra_picture_removed");
                photoTransitionInnerAdapterPosition +=
                        ((MediaAdapter) mRecyclerView.getAdapter()).getItemOffsetAt(
                                photoTransitionInnerAdapterPosition);
                if (event != null) {
                    photoTransitionInnerAdapterPosition -= event.getRemovedItems().size();
                }

                // A negative position has no target to return to, so the transition starts at once
                // without a shared element.
                if (photoTransitionInnerAdapterPosition < 0) {
                    photoTransitionInnerAdapterPosition = -1;
                    getActivity().supportStartPostponedEnterTransition();
                } else {
                    mRecyclerView.scrollToPosition(photoTransitionInnerAdapterPosition);
                    // The position is saved where restoreScrollState will find it: in the quick
                    // link's state when one exists, otherwise as the pending state.
                    if (getQuickLink() != null && getQuickLink().getLastKnownScrollState() != null) {
                        getQuickLink().getLastKnownScrollState().updateState(photoTransitionInnerAdapterPosition,
                                mRecyclerView.getLayoutManager().onSaveInstanceState());
                    } else {
                        mPendingScrollState = new QuickLink.RecyclerViewSavedState(photoTransitionInnerAdapterPosition,
                                mRecyclerView.getLayoutManager().onSaveInstanceState());
                    }
                    if (event != null) {
                        // The removal is handled here directly, and the flag makes
                        // onPicturesDeleted skip the same event later.
                        ignorePictureRemoved = true;
                        handlePictureRemovedEvent(event);
                    }
                    // The listener removes itself on first use, so the postponed transition starts
                    // once, after the next layout.
                    mRecyclerView.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                                    getActivity().supportStartPostponedEnterTransition();
                                    return true;
                                }
                            });
                }
            } else {
                // With no adapter or layout manager yet, the transition starts at once.
                getActivity().supportStartPostponedEnterTransition();
            }
        }
    }

    /**
     * Replaces the shared elements with the picture view at the remembered position. If that row
     * isn't laid out, the maps are left as they are; if the row has no picture view, they are left
     * empty.
     */
    @Override
    public void mapImageTransition(List<String> sharedElementNames,
                                   Map<String, View> sharedElements) {
        if (mRecyclerView != null && photoTransitionInnerAdapterPosition != -1 &&
                mRecyclerView.getAdapter() != null) {
            Logger.d("TransitionFlow", "mapImageTransition() : " + getClass().getSimpleName());
            View view = mRecyclerView.getLayoutManager().findViewByPosition(
                    photoTransitionInnerAdapterPosition);
            if (view != null) {
                ImageView pictureImageView = (ImageView) view.findViewById(R.id.iv_picture);
                sharedElementNames.clear();
                sharedElements.clear();
                if (pictureImageView != null) {
                    sharedElementNames.add(ViewCompat.getTransitionName(pictureImageView));
                    sharedElements.put(ViewCompat.getTransitionName(pictureImageView),
                            pictureImageView);
                }
            }
        }
        // Reset on every call, so a saved position serves only one return transition.
        photoTransitionInnerAdapterPosition = -1;
    }

    private boolean restoreScrollState() {
        // A pending state from onActivityReenter wins over the last known position.
        return mPendingScrollState != null ? scrollToPendingPos() : scrollToLastKnownPos();
    }

    /**
     * Returns true when nothing needs restoring (no adapter or a negative position). The state is
     * applied only when its position is within the item count; otherwise it is kept for a later
     * attempt. Example: position 40 with 30 items returns false and sets attemptDelayedScroll.
     */
    private boolean scrollToPendingPos() {
        boolean scrollRestored = true;

        int totalItemCount = -1;
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            totalItemCount = mRecyclerView.getAdapter().getItemCount();
        }

        if (totalItemCount > -1 && mPendingScrollState.getLastKnownFirstScrollPos() >= 0) {
            if (mPendingScrollState.getLastKnownFirstScrollPos() <= totalItemCount) {
                attemptDelayedScroll = false;
                mRecyclerView.getLayoutManager()
                        .onRestoreInstanceState(mPendingScrollState.getLastKnownLayoutManagerState());
                Logger.d("ScrollFlow", getNameLog() + ": scrolled to pos: "
                        + mPendingScrollState.getLastKnownFirstScrollPos());

                mPendingScrollState = null;
            } else {
                attemptDelayedScroll = true;
                Logger.d("ScrollFlow", getNameLog()
                        + " attempting delayed scroll for pos : " + mPendingScrollState.getLastKnownFirstScrollPos()
                        + " itemCount " + totalItemCount);
                scrollRestored = false;
            }
        }

        return scrollRestored;
    }

    private void postEventHandle(final PictureViewActivity.PictureRemovedEvent event) {
        // Handles the removal 250 ms after the event arrives rather than at once.
        PhotosApplication.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePictureRemovedEvent(event);
            }
        }, 250);
    }

    private void handlePictureRemovedEvent(PictureViewActivity.PictureRemovedEvent event) {
        // Reloads only when at least one item was removed.
        if (event.getRemovedItems().size() > 0) {
            updateData();
        }
    }

    /**
     * The sticky event is removed first, so it is handled only once even if it is delivered again.
     */
    @Override
    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.MAIN)
    public void onPicturesDeleted(PictureViewActivity.PictureRemovedEvent event) {
        Logger.d("ViewAlbumFlow", "View Album received picture removed event");
        EventBus.getDefault().removeStickyEvent(event);
        if (ignorePictureRemoved) {
            ignorePictureRemoved = false;
            return;
        }

        postEventHandle(event);
    }

    /**
     * Only events mode consumes the update, deferring the refresh through setUpdateDeferred; other
     * modes leave the sticky event alone.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventsUpdated(EventsDownloadUpdate event) {
        Logger.d("FlickerFlow", "Events Download Update");
        if (isEvents()) {
            EventBus.getDefault().removeStickyEvent(event);
            setUpdateDeferred();
        }
    }

    private void setListAdapter(MediaAdapter adapter) {
        mCurrentAdapter = adapter;

        // Clearing mLayoutManager makes getLayoutManager build a fresh, unlocked manager for the
        // new adapter, and the old one is detached first.
        mRecyclerView.setLayoutManager(null);
        mLayoutManager = null;
        mRecyclerView.setLayoutManager(getLayoutManager());

        // Registers this fragment as the adapter's cursor listener before the adapter is attached.
        mCurrentAdapter.setSmartCursorListener(this);
        mRecyclerView.setAdapter(mCurrentAdapter);

        Logger.d("ViewAlbumFragment", "set new adapter");
    }

    private void showListInternal() {
        mNoPicturesFoundView.setVisibility(View.GONE);
        mTooManyFiltersView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        // Re-evaluates the locker lock now that the list is visible.
        onItemCountChanged(null);
    }

    private void updateFilterSourcesAndTypes() {
        // Reset first, so an absent or all-selected filter always leaves both strings empty.
        filterSources = "";
        filterTypes = "";

        if (mCurrentFilter != null && !mCurrentFilter.isAllSelected()) {
            filterSources = mCurrentFilter == null ? "" : mCurrentFilter.getChosenSourcesAsString();
            filterTypes = mCurrentFilter == null ? "" : mCurrentFilter.getChosenTypesAsString();
        }
    }
}
