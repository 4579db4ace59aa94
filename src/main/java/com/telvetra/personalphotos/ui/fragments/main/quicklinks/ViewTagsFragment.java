/*
 * Shows the user's tags in a three-column grid and opens an album screen for a tapped tag. onStart
 * and sticky download-update events call updateData, which queues a LoadTagsJob on MyJobManager.
 * The job hands an adapter back through onAdapterReady, which installs it on the UI thread once it
 * has tags or has finished populating, and otherwise waits for onDataPopulationComplete. updateUI
 * then chooses between the grid, a waiting message and a no-photos panel. The adapter's image-load
 * priority follows whether the fragment is shown.
 */
package com.telvetra.personalphotos.ui.fragments.main.quicklinks;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsee.Appsee;
import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.events.TagsDownloadUpdate;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.core.managers.SearchManager;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.service.ServiceManager;
import com.telvetra.personalphotos.ui.activities.album.ViewAlbumActivity;
import com.telvetra.personalphotos.ui.adapters.layoutmanagers.GridLayoutManagerLocker;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.tags.SmartTagsCursorWrapper;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.tags.adapter.TagsAdapter;
import com.telvetra.personalphotos.ui.fragments.main.FilterableContentFragment;
import com.telvetra.personalphotos.ui.fragments.main.jobs.LoadTagsJob;
import com.telvetra.personalphotos.ui.fragments.main.jobs.TagsLoaderListener;
import com.telvetra.personalphotos.ui.fragments.utils.LockerHelper;
import com.telvetra.personalphotos.ui.utils.MemoryUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the list of the user's tags.
 * User can click any tag to open the pictures of that tag.
 */
public class ViewTagsFragment extends FilterableContentFragment implements TagsAdapter.TagCallback, TagsLoaderListener {

    /**
     * Bundle keys written by newInstance; onCreate reads back the category id and title, while the
     * panel height key is only written.
     */
    public static final String ARG_CATEGORY_ID = "arg_category_id";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_QL_PANEL_HEIGHT = "ql_height";

    /**
     * Column count of the grid; it is also the span every position gets while no adapter exists,
     * so each item fills a whole row.
     */
    private static final int SPAN_COUNT = 3;

    private TagsAdapter mTagsAdapter;

    /**
     * True while the waiting message replaces the grid. showEmpty and showListInternal switch
     * views only when it changes, and updateUI sets it beforehand to force a switch.
     */
    private boolean showingEmpty = false;
    private boolean attemptDelayedScroll = false;

    private TextView mNoPicturesFoundViewText;
    private ProgressBar mProgressBar;

    private LoadTagsJob mLoadTagsJob;

    private GridLayoutManagerLocker mLayoutManager;

    /**
     * Holds -1 when no category argument was given; getNameLog also reads it.
     */
    private int categoryIdForQuery;
    private String title;

    private View mainContainer;
    private View notEnoughPhotos;
    private View hangOnTight;

    public ViewTagsFragment() {

    }

    /**
     * Stores the category id, title and panel height as arguments. onCreate calls getArguments()
     * without a null check, so instances need arguments set this way.
     */
    public static ViewTagsFragment newInstance(int categoryId, String title, int height) {
        ViewTagsFragment fragment = new ViewTagsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_QL_PANEL_HEIGHT, height);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posted on the default EventBus together with the one-time analytics event below.
     */
    public static class FirstTagReceivedEvent{

    };

    private void showListInternal() {
        hideProgressDialog();
        if (showingEmpty) {
            if (getContext() == null) return;
            notEnoughPhotos.setVisibility(View.GONE);
            hangOnTight.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setOnClickListener(null);
            mNoPicturesFoundViewText.setVisibility(View.GONE);
            showingEmpty = false;

            // The saved flag limits the event to one send, and a start time of -1 means none was
            // recorded, so nothing is sent. Example: a start time 12,500 ms before now gives diff
            // = 12.5 seconds.
            if(!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_sent_first_tag_received", false)) {
                long startTime = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong("pref_upload_start_time", -1);
                if(startTime != -1) {
                    Double diff = Long.valueOf(System.currentTimeMillis() - startTime).doubleValue()/1000;
                    Logger.d("ViewTagsFlow", "sending appsee event for first visible tags received: " + diff);
                    PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("pref_sent_first_tag_received", true).commit();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("time", diff);
                    Appsee.addEvent("First Visible Tags Received", params);
                    EventBus.getDefault().post(new FirstTagReceivedEvent());
                }
            }

        }
        // Measuring the grid once it is visible lets the layout lock be decided from a real
        // height.
        onTagsItemCountChanged(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_view_tags;
    }

    /**
     * Built lazily and reused, so setUpFragmentUI and setListAdapter share the one locker whose
     * lock state onTagsItemCountChanged sets.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        if (mLayoutManager == null) {
            mLayoutManager = new GridLayoutManagerLocker(getContext(), SPAN_COUNT);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each position's span comes from the adapter; with no adapter every position
                    // takes all 3 columns.
                    return mTagsAdapter != null ? mTagsAdapter.getSpanSize(position) : SPAN_COUNT;
                }
            });
        }
        return mLayoutManager;
    }

    @Override
    protected String getNameLog() {
        // A category id of -1 gives "MyStuffFragment"; any other id gives "PlacesFragment".
        return categoryIdForQuery != -1 ? "PlacesFragment" : "MyStuffFragment";
    }

    public boolean hasFilteredData() {
        return false;
    }

    @Override
    public boolean hasUnfilteredData() {
        return true;
    }

    @Override
    public void onAdapterReady(final RecyclerView.Adapter adapter) {
        // A job may report after the fragment has left its activity, so the result is dropped
        // then. The rest is posted because RecyclerView changes must run on the UI thread.
        if(getContext() == null || !isAdded() || adapter == null) return;
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                mTagsAdapter = (TagsAdapter) adapter;
                // The adapter is installed only once it has tags or has finished populating,
                // else onDataPopulationComplete() brings it back here; updateUI() runs in every
                // case.
                if (mTagsAdapter.isFinishedPopulating() || mTagsAdapter.getTagsCount() > 0) {
                    hideProgressDialog();
                    if(ViewTagsFragment.this.isShown()) {
                        mTagsAdapter.setPriority(Priority.IMMEDIATE);
                    } else {
                        mTagsAdapter.setPriority(Priority.LOW);
                    }
                    setListAdapter();
                } else {
                    mTagsAdapter.setAdditionalListener(ViewTagsFragment.this);
                }
                updateUI();
            }
        });
    }

    @Override
    public void onDataPopulationComplete() {
        super.onDataPopulationComplete();
        // Reached through the additional listener that onAdapterReady registers while deferring.
        // It re-enters onAdapterReady only when the RecyclerView is not already showing this
        // adapter, so installation happens once.
        if (mRecyclerView.getAdapter() != mTagsAdapter) onAdapterReady(mTagsAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d("ViewTagsFlow", "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing category id becomes -1.
        categoryIdForQuery = getArguments().getInt(ARG_CATEGORY_ID, -1);
        title = getArguments().getString(ARG_TITLE);
        Logger.d("ViewTagsFlow", "categoryId = " + categoryIdForQuery);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The Glide scroll listener is removed before super tears down the view, while
        // mRecyclerView is still set.
        if (mRecyclerView != null) MemoryUtils.removeGlideOnScrollListener(mRecyclerView);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("ViewTagsFlow", "onDetach");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when no adapter exists yet; a restart with an adapter keeps the current grid.
        if (mTagsAdapter == null) {
            showProgress();
            updateData();
        }
    }

    @Override
    public void onTagClicked(Tag tag) {
        final String currentTagName = tag.getLabel();
        // Search results are cleared before the album opens, and the current filter is passed
        // along so the album is filtered the same way.
        SearchManager.getInstance().clearSearchResults();
        Intent showIntent = new Intent(getContext(), ViewAlbumActivity.class);
        showIntent.putExtra("arg_tag_id", tag.getTagId());
        showIntent.putExtra("arg_tag_name", currentTagName);
        showIntent.putExtra("extra_filter_holder", this.mCurrentFilter);
        getContext().startActivity(showIntent);

        // After 300 ms the fragment counts as hidden, which lowers the adapter's load priority to
        // LOW behind the album.
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setIsShown(false);
            }
        }, 300L);
    }

    @Subscribe(sticky = true)
    @SuppressWarnings("UnusedDeclaration")
    public void onTagsDownloadUpdate(TagsDownloadUpdate eventToPost) {
        // Removing the sticky event stops it from being delivered again to any later registration.
        EventBus.getDefault().removeStickyEvent(eventToPost);
        Logger.d("ViewTagsFlow", "receivedc tags download update");
        if (eventToPost.canUpdate()) {
            // When a forced update is flagged, the old adapter is unhooked and dropped. updateData
            // then sees no tags shown, resets the flag to false and queues a job with
            // willTryToForceUpdate false. The next onAdapterReady then installs the new adapter.
            if(getSharedPreferences(getContext()).getBoolean("pref_force_tag_update", false)) {
                if (mTagsAdapter != null) {
                    mTagsAdapter.setAdditionalListener(null);
                }
                mTagsAdapter = null;
            }
            updateData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("UnusedDeclaration")
    public void onTagsItemCountChanged(SmartTagsCursorWrapper.SmartTagsCursorItemCountChange change) {
        // measure the grid once and decide whether the tags layout should be locked
        if (mTagsAdapter != null && mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            // Posting to the RecyclerView runs after its pending layout, so getHeight() returns
            // the laid-out height.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // -1 means not yet measured. Once it is set, later count changes skip this
                    // block, so the first measurement fixes the height and the lock decision.
                    if (gridHeight == -1) {
                        gridHeight = mRecyclerView.getHeight();
                        if (mLockerCallbacks != null) {
                            gridHeight -= mLockerCallbacks.getRecyclerViewHeightAdjustment();
                            boolean lockTagsLayout = LockerHelper.shouldLockTagsLayout(gridHeight, mTagsAdapter, mRecyclerView.getLayoutManager());
                            mLayoutManager.setLocked(lockTagsLayout);
                        }
                    }
                }
            });
        }
    }

    /**
     * Grid height in pixels minus the locker adjustment, or -1 until the first measurement.
     */
    int gridHeight = -1;

    @Override
    protected boolean scrollToLastKnownPos() {
        // Until a TagsAdapter is installed there is nothing to restore; returning false makes
        // showList leave the grid hidden.
        if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof TagsAdapter)
            return super.scrollToLastKnownPos();

        return false;
    }

    @Override
    public void setFilteredData() {
        // no implementation required
    }

    @Override
    public void setIsShown(boolean isShown) {
        super.setIsShown(isShown);
        // IMMEDIATE while visible and LOW while hidden; this is the same rule onAdapterReady
        // applies when it installs the adapter.
        if (mTagsAdapter != null) mTagsAdapter.setPriority(isShown ? Priority.IMMEDIATE : Priority.LOW);
    }

    /**
     * Needs mTagsAdapter and the views to be set. The fragment is registered as additional
     * listener so that population updates keep reaching onDataPopulationComplete.
     */
    public void setListAdapter() {
        mRecyclerView.setLayoutManager(getLayoutManager());
        mTagsAdapter.setAdditionalListener(this);
        mRecyclerView.setAdapter(mTagsAdapter);
    }

    @Override
    public void setUnfilteredData() {
        // no implementation required
    }

    @Override
    protected void setUpFragmentUI(View fragmentView) {
        // mRecyclerView is an inherited field; it must be set here before any show or update
        // method touches it.
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        MemoryUtils.setCleanableRecyclerListener(mRecyclerView);
        MemoryUtils.setGlideOnScrollListener(mRecyclerView);
        mProgressBar = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);
        mNoPicturesFoundViewText = (TextView) fragmentView.findViewById(R.id.no_pictures_textview);
        mRecyclerView.setLayoutManager(getLayoutManager());

        mainContainer = fragmentView.findViewById(R.id.main_container);

        notEnoughPhotos = fragmentView.findViewById(R.id.not_enough_photos);

        hangOnTight = fragmentView.findViewById(R.id.hang_on_tight);
    }

    /**
     * Shows the waiting message. The showingEmpty guard makes repeated calls no-ops until
     * showListInternal clears the flag.
     */
    public void showEmpty() {
        if (!showingEmpty) {
            mProgressBar.setVisibility(View.GONE);
            notEnoughPhotos.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            hangOnTight.setVisibility(View.VISIBLE);
            mNoPicturesFoundViewText.setVisibility(View.VISIBLE);
            showingEmpty = true;
        }
    }

    @Override
    public void showList() {
        // The grid is restored only when the scroll restore reports success.
        if (scrollToLastKnownPos()) {
            showListInternal();
        }
    }

    @Override
    public void showProgress() {
        // showingEmpty is left unchanged here, so updateUI must force it for showListInternal to
        // make the grid visible again.
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mNoPicturesFoundViewText.setVisibility(View.GONE);
    }

    @Override
    public void updateData() {
        // The scroll position is saved first, so a deferred update can still restore it later.
        calculateAndSetLastKnownScrollPos();
        // While the user is swiping, the reload is postponed through setUpdateDeferred.
        if (isSwiping()) {
            setUpdateDeferred();
            return;

        }

        Logger.d("ViewTagsFlow", "updateData() start: catId = " + categoryIdForQuery);

        String filterProviderString = "";
        String filterItemTypesString = "";
        boolean willTryToForceUpdate = false;

        // True when this is a refresh of data already shown.
        boolean hasTagsShown = mTagsAdapter != null && mTagsAdapter.getTagsCount() > 0;
        // Both strings stay empty when there is no filter or everything is selected. They are
        // compared below with the adapter's filter info, ignoring case.
        if (mCurrentFilter != null && !mCurrentFilter.isAllSelected()) {
            filterProviderString = mCurrentFilter == null ? "" : mCurrentFilter.getChosenSourcesAsString();
            filterItemTypesString = mCurrentFilter == null ? "" : mCurrentFilter.getChosenTypesAsString();
        }
        if (hasTagsShown) {
            Tuple<String, String> filter = mTagsAdapter.getFilterInfo();
            boolean sameFilter = filter.getFirst().equalsIgnoreCase(filterProviderString) && filter.getSecond().equalsIgnoreCase(filterItemTypesString);
            // A forced update is requested only when tags are already shown with the same sources
            // and types and the fragment is visible. Example: the adapter was built with a source
            // filter and the filter is now "all", so the strings differ and an ordinary load runs.
            if (hasTagsShown && sameFilter && isShown()) willTryToForceUpdate = true;
        } else {
            if (getContext() != null) {
                // With nothing shown, the force-update flag is reset, so onTagsDownloadUpdate
                // keeps the adapter about to be installed.
                getSharedPreferences(getContext()).edit().putBoolean("pref_force_tag_update", false).apply();
            }
        }

        mLoadTagsJob = new LoadTagsJob(this,
                willTryToForceUpdate,
                categoryIdForQuery,
                getCoreServices().getCoreConfig().getUIConfig(),
                title,
                this, title
        );
        mLoadTagsJob.setFilters(filterProviderString, filterItemTypesString);
        // The job is sent to MyJobManager and also handed to the inherited setLocalJob.
        MyJobManager.getInstance().sendOnDeviceJob(getContext(), mLoadTagsJob, true);
        setLocalJob(mLoadTagsJob);
    }

    @Override
    public void updateDateWithCache(final Cursor cursor) {
        // Posted to the UI thread. mTagsAdapter must be set by the time the runnable runs.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                mTagsAdapter.updateDataWithCache(cursor);
                hideProgressDialog();
            }
        });
    }

    /**
     * Needs mTagsAdapter to be set; onAdapterReady calls it after each adapter delivery, whether
     * or not the adapter was installed.
     */
    public void updateUI() {
        notEnoughPhotos.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);

        // No tags and population finished: a true "poll_complete" shows the no-photos panel with a
        // camera shortcut, and otherwise the waiting message with a network-dependent text.
        if (mTagsAdapter.getTagsCount() == 0 && mTagsAdapter.isFinishedPopulating()) {
            if(getSharedPreferences(getActivity()).getBoolean("poll_complete",false)) {
                notEnoughPhotos.setVisibility(View.VISIBLE);
                mainContainer.setVisibility(View.GONE);
                notEnoughPhotos.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                    }
                });
            } else {
                // Clearing the flag makes showEmpty apply its view changes even if the message was
                // already up.
                showingEmpty = false;
                // The text depends on the network state: the network is usable now, use is limited
                // to Wi-Fi, or an internet connection is needed.
                if (ServiceManager.getInstance(getContext()).getNetworkStateManager().canUseNetwork()) {
                    mNoPicturesFoundViewText.setText(R.string.photos_will_be_organized);
                } else if (ServiceManager.getInstance(getContext()).getNetworkStateManager().useOnlyWifi()) {
                    mNoPicturesFoundViewText.setText(R.string.photos_organized_on_wifi);
                } else {
                    mNoPicturesFoundViewText.setText(R.string.photos_organized_on_internet);
                }
                showEmpty();
            }
        } else {
            // Setting the flag makes showListInternal restore the grid views, including after
            // showProgress hid the RecyclerView without showEmpty having run.
            showingEmpty = true;
            showList();
        }
    }
}
