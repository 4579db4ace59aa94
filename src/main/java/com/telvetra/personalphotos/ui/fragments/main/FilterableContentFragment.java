/*
 * Base class for fragments that show a RecyclerView list which can be filtered, with the loading
 * left to subclasses through updateData, showList and the other abstract hooks. A new filter comes
 * in through updateFilter, setFilter or clearFilter, is kept in mCurrentFilter, and updateFilter
 * and clearFilter then call updateData. When the fragment is hidden, setIsShown saves the first
 * visible position into the QuickLink. It also reloads the data when a narrowing filter is active.
 * Later, scrollToLastKnownPos restores that position, or retries it through onDataCountChanged
 * until enough items exist. Updates can be put off while the parent pager swipes and are run once
 * in onSwipingStopped.
 */
package com.telvetra.personalphotos.ui.fragments.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.model.QuickLink;
import com.telvetra.personalphotos.ui.activities.album.PictureViewActivity;
import com.telvetra.personalphotos.ui.adapters.smartwrapper.SmartCursorListener;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.telvetra.personalphotos.ui.fragments.interfaces.LockerCallbacks;
import com.telvetra.personalphotos.ui.model.ContentFilterHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class FilterableContentFragment extends BaseFragment
        implements SmartCursorListener, MainViewPagerListener {
    /**
     * Bundle key under which shouldUpdateData is written in onSaveInstanceState and read back in
     * onViewStateRestored.
     */
    public static final String STATE_SHOULD_UPDATE_DATA = "state_should_update_data";
    /**
     * Replaced as a whole by setFilter, updateFilter or clearFilter; clearFilter puts in a new
     * default ContentFilterHolder.
     */
    protected ContentFilterHolder mCurrentFilter;
    protected LockerCallbacks mLockerCallbacks;
    protected RecyclerView mRecyclerView;
    /**
     * Set by scrollToLastKnownPos when the saved position is past the current item count; while it
     * is true, each onDataCountChanged calls showList, and onDataPopulationComplete clears it.
     */
    protected boolean attemptDelayedScroll = false;
    /**
     * Set by requestUpdateData instead of reloading while the fragment is shown; kept across
     * recreation through the saved bundle.
     */
    protected boolean shouldUpdateData = false;
    /**
     * Cancelled with interruption by updateFilter before a new filter is applied.
     */
    protected AsyncTask mFilterTask;
    /**
     * Highest PictureRemovedEvent id handled by this instance; starting at -1 lets the first event
     * with id 0 or more through.
     */
    protected int lastHandledPictureDeleteEventIndex = -1;
    /**
     * Set when an update is deferred. When "onSwipingStopped" is called,
     * the flag is cleared and the data is updated.
     */
    boolean isUpdateDeferred;
    ProgressDialog mFilterProgress;
    /**
     * Taken only from a parent fragment; when it is null, isSwiping reports false.
     */
    MainViewPagerListener mMainViewPagerListener;
    boolean filtering = false;
    /**
     * Stopped through MyJobManager when setLocalJob replaces it and in onDestroy.
     */
    LocalJob mLocalJob;
    private QuickLink mQuicklink;

    @Override
    protected void assignCallback(Activity context) {
        if (getParentFragment() != null && getParentFragment() instanceof LockerCallbacks) {
            mLockerCallbacks = (LockerCallbacks) getParentFragment();
        } else if (context instanceof LockerCallbacks) {
            mLockerCallbacks = (LockerCallbacks) context;
        }

        if (getParentFragment() != null && getParentFragment() instanceof MainViewPagerListener) {
            mMainViewPagerListener = (MainViewPagerListener) getParentFragment();
        }
    }

    /**
     * Does nothing without a QuickLink; a position is found only with a LinearLayoutManager or a
     * subclass of it.
     */
    public void calculateAndSetLastKnownScrollPos() {
        if (mQuicklink != null) {
            int lastKnownScrollPos = -1;

            lastKnownScrollPos = mRecyclerView != null && mRecyclerView.getLayoutManager() != null
                    && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager
                    ? ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition()
                    : -1;

            Logger.d("ScrollFlow", getNameLog() + ": last known scroll pos: " + lastKnownScrollPos);

            // -1 comes from a missing list, another layout manager type, or no visible item, and
            // in that case the older saved state is kept.
            if (lastKnownScrollPos != -1) {
                mQuicklink.setLastKnownScrollState(new QuickLink.RecyclerViewSavedState(lastKnownScrollPos,
                        mRecyclerView.getLayoutManager().onSaveInstanceState()));
            }
        }
    }

    public void cleanup() {

    }

    /**
     * Reloads right away, whether the fragment is shown or the pager is swiping.
     */
    public void clearFilter() {
        mCurrentFilter = new ContentFilterHolder();
        Logger.d("FlickerFlow", getNameLog() + " update data on clear filter");
        Logger.d("TimelineFlow", getNameLog() + " update data on clear filter");
        updateData();
    }

    protected String getNameLog() {
        return getClass().getSimpleName();
    }

    public QuickLink getQuickLink() {
        return mQuicklink;
    }

    public abstract boolean hasUnfilteredData();

    public void hideProgressDialog() {
        if (mFilterProgress != null) mFilterProgress.dismiss();
    }

    public boolean isFiltering() {
        return filtering;
    }

    @Override
    public boolean isSwiping() {
        return mMainViewPagerListener == null ? false : mMainViewPagerListener.isSwiping();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDataCountChanged(int dataSize, int adapterSize) {
        if (attemptDelayedScroll) {
            showList();
        }
    }

    @Override
    public void onDataPopulationComplete() {
        attemptDelayedScroll = false;
    }

    @Override
    public void onDestroy() {
        cleanup();
        stopLocalJob();
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN, priority = 2)
    public void onPicturesDeleted(PictureViewActivity.PictureRemovedEvent event) {
        if (shouldHandlePictureRemoveEvent(event)) {
            // The sticky event is removed only by a shown fragment, so it stays available to
            // fragments that register later.
            if (isShown()) {
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SHOULD_UPDATE_DATA, shouldUpdateData);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs one deferred update, however many times setUpdateDeferred was called before.
     */
    public void onSwipingStopped() {
        if (isUpdateDeferred) {
            isUpdateDeferred = false;
            updateData();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            shouldUpdateData = savedInstanceState.getBoolean(STATE_SHOULD_UPDATE_DATA);
        }
    }

    /**
     * A hidden fragment reloads at once; a shown one only sets shouldUpdateData.
     */
    protected void requestUpdateData() {
        if (!isShown()) {
            updateData();
        } else {
            shouldUpdateData = true;
        }
    }

    /**
     * Returns false only when the saved position is past the adapter's item count, and then sets
     * attemptDelayedScroll; a missing QuickLink, state, adapter or layout manager counts as
     * success. Example: saved position 40 with 25 items returns false, while 40 items or more
     * restore the state.
     */
    protected boolean scrollToLastKnownPos() {
        boolean success = true;
        if (getQuickLink() != null && getQuickLink().getLastKnownScrollState() != null) {
            int lastKnownFirstScrollPos = getQuickLink().getLastKnownScrollState().getLastKnownFirstScrollPos();

            int itemCount = -1;

            boolean hasAdapter = mRecyclerView != null && mRecyclerView.getAdapter() != null;

            if (hasAdapter) {
                itemCount  = mRecyclerView.getAdapter().getItemCount();
            }

            if (itemCount > -1 && lastKnownFirstScrollPos >= 0 && mRecyclerView.getLayoutManager() != null) {
                if (lastKnownFirstScrollPos <= itemCount) {
                    attemptDelayedScroll = false;
                    // Restores the full saved layout-manager state, offsets included, instead of
                    // scrolling to the stored index.
                    mRecyclerView.getLayoutManager()
                            .onRestoreInstanceState(mQuicklink.getLastKnownScrollState()
                                    .getLastKnownLayoutManagerState());
                    Logger.d("ScrollFlow", getNameLog() + ": scrolled to pos: " + lastKnownFirstScrollPos);
                } else {
                    success = false;
                    attemptDelayedScroll = true;
                    Logger.d("ScrollFlow", getNameLog() + " attempting delayed scroll for pos : " + lastKnownFirstScrollPos + " itemCount " + itemCount);
                }
            }
        }

        return success;
    }

    public void setFilter(ContentFilterHolder filter) {
        mCurrentFilter = filter;
    }

    public abstract void setFilteredData();

    public void setFiltering(boolean filtering) {
        this.filtering = filtering;
    }

    @Override
    public void setIsShown(boolean isShown) {
        Logger.d("IsShownFlow", "name: " + getNameLog() + " newShownState: " + isShown);
        super.setIsShown(isShown);
        // On hide, the scroll position is saved first, and data is reloaded only when the filter
        // yields a non-empty source or type string; an all-selected filter leaves both strings
        // empty, so no reload happens.
        if (!isShown) {
            if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                calculateAndSetLastKnownScrollPos();

                String sources = "";
                String types = "";

                if (mCurrentFilter != null && !mCurrentFilter.isAllSelected()) {
                    sources = mCurrentFilter == null ? "" : mCurrentFilter.getChosenSourcesAsString();
                    types = mCurrentFilter == null ? "" : mCurrentFilter.getChosenTypesAsString();
                }

                if (!(TextUtils.isEmpty(sources) && TextUtils.isEmpty(types))) {
                    updateData();
                }
            }
        }
    }

    public void setLocalJob(LocalJob job) {
        // At most one job is tracked; the previous one is stopped before it is replaced.
        stopLocalJob();
        mLocalJob = job;
    }

    public void setQuickLink(QuickLink quickLink) {
        mQuicklink = quickLink;
    }

    public abstract void setUnfilteredData();

    public void setUpdateDeferred() {
        isUpdateDeferred = true;
    }

    protected boolean shouldHandlePictureRemoveEvent(PictureViewActivity.PictureRemovedEvent event) {
        // Compares the shared counter read now, not an id carried by the argument. Example: last
        // handled 3 and counter 5 is handled and stores 5; a repeat while the counter is still 5
        // is skipped.
        boolean should = PictureViewActivity.PictureRemovedEvent.eventId.get() > lastHandledPictureDeleteEventIndex;

        if (should) {
            lastHandledPictureDeleteEventIndex = PictureViewActivity.PictureRemovedEvent.eventId.get();
        }

        return should;
    }

    public abstract void showList();

    public abstract void showProgress();

    public void stopLocalJob() {
        // Passes the hosting activity to MyJobManager; does nothing when no job is set.
        if (mLocalJob != null) MyJobManager.getInstance().stopOnDeviceJob(getActivity(), mLocalJob);
    }

    public abstract void updateData();

    /**
     * Dismisses any old dialog and builds a new one that cannot be cancelled and is not shown
     * here. Then it cancels the pending filter task and sets filtering when at least one source or
     * type is chosen. Finally it reloads.
     */
    public void updateFilter(ContentFilterHolder filter) {
        if (mFilterProgress != null) mFilterProgress.dismiss();
        mFilterProgress = new ProgressDialog(getActivity());
        mFilterProgress.setMessage("Filtering...");
        mFilterProgress.setCancelable(false);

        if (mFilterTask != null) {
            mFilterTask.cancel(true);
        }

        mCurrentFilter = filter;
        if (mCurrentFilter.getChosenSources().size() > 0 || mCurrentFilter.getChosenTypes().size() > 0) {
            filtering = true;
        } else {
            mFilterProgress.hide();
            filtering = false;
        }

        Logger.d("ContentFiltersFlow", "updateFilter(). New Filter: " + mCurrentFilter + " updating data.");

        // Cleared so that scrollToLastKnownPos does not restore a position taken from the list
        // under the previous filter.
        mQuicklink.setLastKnownScrollState(null);
        updateData();
    }
}
