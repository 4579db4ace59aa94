/*
 * Shows the user's tags and people in a scroll-lockable recycler list. It loads them through a
 * LoadMyStuffJob on the device job manager, and the results come back either as a new adapter
 * through onAdapterReady or as a cached cursor through updateDateWithCache. updateUI then chooses
 * between three screens: the list, a "no pictures" message, or a not-enough-photos panel.
 * mMyStuffAdapter, showingEmpty and gridHeight are shared by these callbacks and by the EventBus
 * handlers. setUpFragmentUI must run first, because every show and update method dereferences the
 * views it assigns.
 */
package com.telvetra.personalphotos.ui.fragments.main.quicklinks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.events.TagsDownloadUpdate;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.core.managers.SearchManager;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.service.ServiceManager;
import com.telvetra.personalphotos.ui.activities.album.PersonPhotosActivity;
import com.telvetra.personalphotos.ui.activities.album.ViewAlbumActivity;
import com.telvetra.personalphotos.ui.adapters.layoutmanagers.LinearLayoutManagerLocker;
import com.telvetra.personalphotos.ui.adapters.main.MyStuffAdapter;
import com.telvetra.personalphotos.ui.adapters.populator.PopulatorListener;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.tags.SmartTagsCursorWrapper;
import com.telvetra.personalphotos.ui.fragments.main.FilterableContentFragment;
import com.telvetra.personalphotos.ui.fragments.main.jobs.LoadMyStuffJob;
import com.telvetra.personalphotos.ui.fragments.main.jobs.TagsLoaderListener;
import com.telvetra.personalphotos.ui.fragments.utils.LockerHelper;
import com.telvetra.personalphotos.ui.utils.MemoryUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's click callback, the populator's progress listener and the loader job's
 * listener, so all three feed the same show and lock logic below.
 */
public class MyStuffFragment extends FilterableContentFragment implements MyStuffAdapter.TagCallback, PopulatorListener,
        TagsLoaderListener {
    public static final String ARG_TITLE = "arg_title";
    private View hangOnTight;
    private LinearLayoutManagerLocker mLayoutManager;//We use this instead of the normal manager so that we can disable scrolling if everything we need to display is shown already and we don't need to scroll.
    private LoadMyStuffJob mLoadMyStuffJob;
    /**
     * Assigned on whichever thread calls onAdapterReady and then read inside a Runnable posted to
     * the UI handler; volatile makes that write visible to the UI thread.
     */
    private volatile MyStuffAdapter mMyStuffAdapter;
    private TextView mNoPicturesFoundViewText;
    private ProgressBar mProgressBar;
    private View mainContainer;
    private View notEnoughPhotos;
    /**
     * Starts true so that the first showListInternal call performs the switch from the empty views
     * to the list.
     */
    private boolean showingEmpty = true;

    /**
     * -1 means not yet measured; the first onTagsItemCountChanged sets it, and the shown code
     * never resets it.
     */
    int gridHeight = -1;

    /**
     * Posted so it runs after pending layout; LockerHelper compares the measured list height with
     * the layout manager's state, and the result turns scrolling on the shared locker manager off
     * or on.
     */
    private void lockList() {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                boolean shouldLockMyStuff = LockerHelper.shouldLockMyStuff(gridHeight, mRecyclerView.getLayoutManager());
                mLayoutManager.setLocked(shouldLockMyStuff);
            }
        });
    }

    /**
     * Stores the title in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static MyStuffFragment newInstance(String title) {
        MyStuffFragment fragment = new MyStuffFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Swaps empty views for the list only while showingEmpty is true. If the fragment is detached
     * it returns early, leaving showingEmpty true so a later call retries. Otherwise it always
     * re-checks the scroll lock, even when the list was already visible.
     */
    private void showListInternal() {
        hideProgressDialog();
        if (showingEmpty) {
            if (getContext() == null) {
                return;
            }
            hangOnTight.setVisibility(View.GONE);
            notEnoughPhotos.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setOnClickListener(null);
            mNoPicturesFoundViewText.setVisibility(View.GONE);
            showingEmpty = false;
        }
        onTagsItemCountChanged(null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Cancels the adapter's outstanding population work so nothing reaches the fragment after
        // cleanup.
        if (mMyStuffAdapter != null) {
            mMyStuffAdapter.cancelAll();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_view_tags;
    }

    /**
     * Created lazily and reused, so setUpFragmentUI and setListAdapter attach the same instance
     * that lockList later locks.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManagerLocker(getContext());
        }
        return mLayoutManager;

    }

    @Override
    protected String getNameLog() {
        return "MyStuffFragment";
    }

    /**
     * Fixed answers: this screen reports no filtered data and always reports unfiltered data.
     */
    public boolean hasFilteredData() {
        return false;
    }

    @Override
    public boolean hasUnfilteredData() {
        return true;
    }

    /**
     * A null adapter or a detached fragment changes nothing.
     */
    @Override
    public void onAdapterReady(RecyclerView.Adapter adapter) {

        if (getContext() == null || !isAdded()) {
            return;
        }
        if (adapter != null) {
            // The old adapter is unhooked and cancelled before being replaced, so its late
            // callbacks cannot drive this fragment's views.
            if (mMyStuffAdapter != null) {
                mMyStuffAdapter.setAdditionalListener(null);
                mMyStuffAdapter.cancelAll();
            }
            mMyStuffAdapter = (MyStuffAdapter) adapter;

            mMyStuffAdapter.setContext(getContext());
            mMyStuffAdapter.setAdditionalListener(this);
            // The view work is posted to the UI handler. Progress is hidden once the adapter has
            // finished or already holds items. setFiltering(false) ends the filtering state, which
            // gates onTagsDownloadUpdate.
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mMyStuffAdapter != null) {
                        setListAdapter();
                        if ((mMyStuffAdapter.isFinishedPopulating()
                                || mMyStuffAdapter.getItemCount() > 0)) {
                            hideProgressDialog();
                        }
                    }
                    updateUI();
                    setFiltering(false);
                }
            });


        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.d("ViewTagsFlow", "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the Glide scroll listener while mRecyclerView is still set, before the base
        // class tears the view down.
        if (mRecyclerView != null) {
            MemoryUtils.removeGlideOnScrollListener(mRecyclerView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.d("ViewTagsFlow", "onDetach");
    }

    @Override
    public void onItemsPopulated(List tagsAndPeople, List finalRows) {
        // showList also re-attempts the saved scroll restore now that rows exist.
        showList();
        if (attemptDelayedScroll) {

        }
    }

    @Override
    public void onPersonClicked(Person person) {
        PersonPhotosActivity.start(getActivity(), person.getPersonId(), false);
    }

    @Override
    public void onPopulationComplete() {
        showList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when no adapter exists yet; returning to the fragment with an adapter keeps
        // the current data.
        if (mMyStuffAdapter == null) {
            showProgress();
            updateData();
        }
    }

    @Override
    public void onTagClicked(Tag tag) {
        String label = tag.getLabel();
        // Clears earlier search results, then opens the album with the tag id, its label and the
        // current filter.
        SearchManager.getInstance().clearSearchResults();

        Intent startIntent = new Intent(getContext(), ViewAlbumActivity.class);
        startIntent.putExtra("arg_tag_id", tag.getTagId());
        startIntent.putExtra("arg_tag_name", label);
        startIntent.putExtra("extra_filter_holder", mCurrentFilter);
        getContext().startActivity(startIntent);

    }

    /**
     * The sticky event is removed at once so it is handled a single time and not redelivered to a
     * later registration. It is ignored while filtering or when canUpdate is false. When
     * pref_force_tag_update is set, the adapter is dropped so updateData cannot use the cache, and
     * updateData then clears that flag.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTagsDownloadUpdate(TagsDownloadUpdate update) {
        EventBus.getDefault().removeStickyEvent(update);
        Logger.d("MyStuffFlow", "received tags download update");
        if (!isFiltering() && update.canUpdate()) {
            SharedPreferences prefs = getSharedPreferences(getContext());
            boolean reloadAdapter = prefs.getBoolean("pref_force_tag_update", false);
            if (reloadAdapter) {
                if (mMyStuffAdapter != null) {
                    mMyStuffAdapter.setAdditionalListener(null);
                    mMyStuffAdapter.cancelAll();
                }
                mMyStuffAdapter = null;
            }
            updateData();

        }

    }

    /**
     * Also called directly with a null event from showListInternal. The first call measures the
     * list height after layout, minus the space the lock callbacks report for views around it,
     * e.g. 1200 px with a 200 px adjustment gives gridHeight 1000. Later calls reuse that height.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagsItemCountChanged(SmartTagsCursorWrapper.SmartTagsCursorItemCountChange event) {
        if (mMyStuffAdapter != null && mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            if (gridHeight == -1) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridHeight = mRecyclerView.getHeight();
                        if (mLockerCallbacks != null) {
                            //exclude the space taken by views added around the list
                            gridHeight -= mLockerCallbacks.getRecyclerViewHeightAdjustment();
                        }
                        lockList();
                    }
                });

            } else {
                lockList();
            }
        }
    }

    @Override
    protected boolean scrollToLastKnownPos() {
        // Set before any check so that a later population can retry the restore.
        attemptDelayedScroll = true;
        // Returns false when the list has no MyStuffAdapter attached yet, and true with nothing to
        // do when no scroll state was saved.
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null || !(mRecyclerView.getAdapter() instanceof MyStuffAdapter)) {
            return false;
        }
        if (getQuickLink() == null || getQuickLink().getLastKnownScrollState() == null) {
            return true;
        }
        int pos = getQuickLink().getLastKnownScrollState().getLastKnownFirstScrollPos();
        int totalCount = mRecyclerView.getAdapter().getItemCount();
        // If the saved first position is beyond the current item count, it scrolls by count
        // instead. For example, a saved position of 40 with 25 items calls scrollToPosition(25);
        // otherwise the saved layout manager state is restored whole.
        if (pos > totalCount) {
            mRecyclerView.scrollToPosition(totalCount);
        } else {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(getQuickLink().getLastKnownScrollState().getLastKnownLayoutManagerState());
        }

        return true;
    }

    @Override
    public void setFilteredData() {

    }

    /**
     * Re-sets the locker manager every time. swapAdapter with true is used when a different
     * adapter is already attached, letting RecyclerView drop the old adapter's views; otherwise
     * the adapter is set plainly.
     */
    public void setListAdapter() {
        mRecyclerView.setLayoutManager(getLayoutManager());
        if (mRecyclerView.getAdapter() != null && mRecyclerView.getAdapter() != mMyStuffAdapter) {
            mRecyclerView.swapAdapter(mMyStuffAdapter, true);
        } else {
            mRecyclerView.setAdapter(mMyStuffAdapter);
        }
    }

    @Override
    public void setUnfilteredData() {

    }

    @Override
    protected void setUpFragmentUI(View rootView) {
        // Registers the memory-cleanup and Glide scroll listeners on the list; onDestroyView
        // removes the Glide one.
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        MemoryUtils.setCleanableRecyclerListener(mRecyclerView);
        MemoryUtils.setGlideOnScrollListener(mRecyclerView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mNoPicturesFoundViewText = (TextView) rootView.findViewById(R.id.no_pictures_textview);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mainContainer = rootView.findViewById(R.id.main_container);
        notEnoughPhotos = rootView.findViewById(R.id.not_enough_photos);
        hangOnTight = rootView.findViewById(R.id.hang_on_tight);

    }

    /**
     * Acts only when the list is showing; it hides the progress bar and list and shows the
     * hang-on-tight view with the message text.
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

    /**
     * Order matters: the container is made visible, then the list is shown, and only then is the
     * scroll position restored.
     */
    @Override
    public void showList() {
        mainContainer.setVisibility(View.VISIBLE);
        showListInternal();
        scrollToLastKnownPos();
    }

    /**
     * Leaves showingEmpty untouched, so a following showList still depends on its current value.
     */
    @Override
    public void showProgress() {

        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mNoPicturesFoundViewText.setVisibility(View.GONE);
    }

    @Override
    public void updateData() {
        Logger.d("MyStuffFlow", "updateData()");

        // Records the current scroll position before reloading so showList can restore it
        // afterwards.
        calculateAndSetLastKnownScrollPos();

        // The cache is reused only when the adapter has items, its stored filter strings match the
        // current ones ignoring case, and the fragment is shown. For example, a stored filter of
        // ("", "") and a null or all-selected filter give "" and "", which match.
        boolean useCache = mMyStuffAdapter != null && mMyStuffAdapter.getItemCount() > 0;
        String sourcesFilterStr = "";
        String typesFilterStr = "";
        if (mCurrentFilter == null || mCurrentFilter.isAllSelected()) {
            //this is a default situation, meaning there is no filter, so we want everything
            sourcesFilterStr = "";
            typesFilterStr = "";
        } else {
            sourcesFilterStr = mCurrentFilter == null ? "" : mCurrentFilter.getChosenSourcesAsString();
            typesFilterStr = mCurrentFilter == null ? "" : mCurrentFilter.getChosenTypesAsString();
        }
        if (useCache) {
            Tuple<String, String> adapterFilter = mMyStuffAdapter.getFilterInfo();
            boolean result = adapterFilter.getFirst().equalsIgnoreCase(sourcesFilterStr) &&
                    adapterFilter.getSecond().equalsIgnoreCase(typesFilterStr);
            useCache = useCache && result && isShown();
        } else {
            // Without a usable adapter a full load follows, so the forced-update flag is cleared
            // here.
            if (getContext() != null) {
                SharedPreferences prefs = getSharedPreferences(getContext());
                prefs.edit().putBoolean("pref_force_tag_update", false).apply();
            }
        }
        mLoadMyStuffJob = new LoadMyStuffJob(this, useCache, getCoreServices().getCoreConfig().getUIConfig(), this);
        mLoadMyStuffJob.setFilters(sourcesFilterStr, typesFilterStr);
        // Registered as the local job after being sent, so the base fragment can track it.
        MyJobManager.getInstance().sendOnDeviceJob(getActivity(), mLoadMyStuffJob, true);
        setLocalJob(mLoadMyStuffJob);
    }

    @Override
    public void updateDateWithCache(final Cursor cursor) {
        // Runs on the UI thread. With no adapter the cursor is ignored, but progress is still
        // hidden.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mMyStuffAdapter != null) {
                    mMyStuffAdapter.updateDataWithCache(cursor);
                }
                hideProgressDialog();
            }
        });

    }

    public void updateUI() {
        notEnoughPhotos.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
        // Shows the list when there is no adapter, when it has items, or while it is still
        // populating. The empty branches are reached only for a finished adapter with zero items.
        if (mMyStuffAdapter == null || mMyStuffAdapter.getItemCount() > 0 || !mMyStuffAdapter.isFinishedPopulating()) {
            // Forced true so showListInternal reapplies the list visibilities even if they were
            // already set.
            showingEmpty = true;
            showList();
        } else {
            showingEmpty = true;
            SharedPreferences pref = getSharedPreferences(getActivity());
            // Once poll_complete is set, the not-enough-photos panel replaces the main container,
            // and its button launches the camera capture intent.
            if (pref.getBoolean("poll_complete", false)) {
                notEnoughPhotos.setVisibility(View.VISIBLE);
                mainContainer.setVisibility(View.GONE);
                notEnoughPhotos.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                    }
                });
            } else {
                // Set false first because showEmpty acts only when showingEmpty is false. The
                // message then depends on network state: any usable network, then Wi-Fi only, then
                // otherwise.
                showingEmpty = false;
                if (ServiceManager.getInstance(getContext()).getNetworkStateManager().canUseNetwork()) {
                    mNoPicturesFoundViewText.setText(R.string.photos_will_be_organized);
                } else if (ServiceManager.getInstance(getContext()).getNetworkStateManager().useOnlyWifi()) {
                    mNoPicturesFoundViewText.setText(R.string.photos_organized_on_wifi);
                } else {
                    mNoPicturesFoundViewText.setText(R.string.photos_organized_on_internet);
                }
                showEmpty();
            }
        }
    }
}
