/*
 * Shows the user's people (face clusters) as a three-column grid whose first item spans the whole
 * row, and reloads it when the content filter changes. updateData starts a LoadClustersTask, which
 * reads persons from the database in the background, maps them to clusters, drops small ones,
 * sorts them, and then does one of two things: it refills the existing adapter on the UI thread,
 * or it returns a new adapter that onPostExecute hands to onAdapterUpdated. The UI thread and the
 * task share the volatile flags useCache and forceUpdate along with mAdapter and mCurrentFilter.
 * Reloads come from onStart when no adapter is attached, from every onResume with forceUpdate set,
 * and from EventBus events. After each adapter update, the parent pager's scrolling is locked when
 * every item fits on screen.
 */
package com.telvetra.personalphotos.ui.fragments.main.quicklinks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.appsee.Appsee;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.events.FaceClusterUpdate;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.ui.activities.album.PersonPhotosActivity;
import com.telvetra.personalphotos.ui.adapters.album.BaseAdapter;
import com.telvetra.personalphotos.ui.adapters.album.PeopleAdapter;
import com.telvetra.personalphotos.ui.adapters.layoutmanagers.GridLayoutManagerLocker;
import com.telvetra.personalphotos.ui.ext.recyclerview.HorizontalSpaceItemDecoration;
import com.telvetra.personalphotos.ui.ext.recyclerview.VerticalHeaderSpaceItemDecoration;
import com.telvetra.personalphotos.ui.fragments.main.FilterableContentFragment;
import com.telvetra.personalphotos.ui.fragments.main.MainPagerFragment;
import com.telvetra.personalphotos.ui.mapper.PersonToClusterMapper;
import com.telvetra.personalphotos.ui.model.ContentFilterHolder;
import com.telvetra.personalphotos.ui.model.PersonCluster;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mRecyclerView and mCurrentFilter are not declared here, so they come from
 * FilterableContentFragment; the background task reads both.
 */
public class PeopleFragment extends FilterableContentFragment {
    /**
     * Assigned only when the recycler view holds no PeopleAdapter yet; later results are copied
     * into the attached adapter, and the task compares its filters against this one.
     */
    private PeopleAdapter mAdapter;

    private ProgressBar mProgressBar;

    /**
     * A single-thread pool with a queue of one, created lazily and shut down and cleared in
     * onStop.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    public static PeopleFragment newInstance() {
        PeopleFragment fragment = new PeopleFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_people;
    }

    @Override
    protected void setUpFragmentUI(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.person_recycler_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Three columns; the span lookup below gives position 0 all three, so position 0 fills the
        // first row and positions 1 to 3 share the next.
        final GridLayoutManagerLocker layoutManager = new GridLayoutManagerLocker(getContext(), 3);
        GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        };
        layoutManager.setSpanSizeLookup(lookup);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(new VerticalHeaderSpaceItemDecoration(20));
        mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(20));

    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUnfilteredData() {
        // With no filter, doInBackground queries with empty source and type strings and applies
        // the three-photo minimum.
        mCurrentFilter = null;
        updateData();
    }

    @Override
    public void setFilteredData() {

    }

    @Override
    public boolean hasUnfilteredData() {
        return true;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            // Reports the "Faces" screen to Appsee each time this page becomes the visible menu
            // page.
            Appsee.startScreen("Faces");
        }
    }


    @Override
    protected void assignCallback(Activity activity) {
        //nothing
    }

    @Override
    public void updateData() {
        if (threadPoolExecutor == null)
            initThreadPool();
        // The task runs on AsyncTask's shared THREAD_POOL_EXECUTOR and holds the fragment only
        // weakly, so a pending task does not keep a destroyed fragment alive.
        new LoadClustersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Volatile because it is written in the task constructor on the calling thread, which may be
     * an EventBus background thread, and is also read and written in doInBackground.
     */
    private volatile boolean useCache = false;
    /**
     * Set by onResume so the next load builds a new adapter even when the cached data look
     * unchanged; the task clears it once it has done so.
     */
    private volatile boolean forceUpdate = false;

    private static class LoadClustersTask extends AsyncTask<Void, Void, PeopleAdapter> {


        private WeakReference<PeopleFragment> peopleFragmentWeakReference;

        public LoadClustersTask(PeopleFragment peopleFragment) {
            // Any attached adapter turns the cache on before the task runs; doInBackground
            // then overrides this by comparing the current filter with the adapter's filter.
            if (peopleFragment.mRecyclerView.getAdapter() != null)
                peopleFragment.useCache = true;
            peopleFragmentWeakReference = new WeakReference<>(peopleFragment);
        }

        @Override
        protected PeopleAdapter doInBackground(Void... voids) {
            // If the fragment has been collected or has no context, the method returns null and
            // onPostExecute does nothing.
            final PeopleFragment fragment = peopleFragmentWeakReference.get();
            if(fragment != null && fragment.getContext() != null) {
                // Empty strings stand for no filter, both when there is no filter holder and when
                // every option is selected.
                String sourceFilter = "";
                String typeFilter = "";
                ContentFilterHolder currentFilter = fragment.mCurrentFilter;
                if (currentFilter != null) {
                    if (!currentFilter.isAllSelected()) {
                        sourceFilter = currentFilter.getChosenSourcesAsString();
                        typeFilter = currentFilter.getChosenTypesAsString();
                    }
                }
                // The cache applies only when the existing adapter was built with the same source
                // and type strings, ignoring case; for example, an adapter built with "" and ""
                // matches a cleared filter.
                if (fragment.mAdapter != null) {
                    if (sourceFilter.equalsIgnoreCase(fragment.mAdapter.getFilterSource()) &&
                            typeFilter.equalsIgnoreCase(fragment.mAdapter.getFilterType())) {
                        fragment.useCache = true;
                    } else
                        fragment.useCache = false;
                } else
                    fragment.useCache = false;
                // The database query receives view type 0 and the two filter strings.
                List<Person> personDbList = DataManager.getPersonDAO(fragment.getContext())
                        .selectAllWithPhotosByViewType(0, sourceFilter, typeFilter);
                final List<PersonCluster> personClusterList = new ArrayList<>();
                PersonToClusterMapper mapper = new PersonToClusterMapper();
                mapper.translateAll(personDbList, personClusterList);
                // Removing through the iterator keeps the traversal valid; unfiltered, a cluster
                // with 2 photos is dropped, but with any source or type filter it is kept.
                Iterator<PersonCluster> iter = personClusterList.iterator();
                while (iter.hasNext()) {
                    PersonCluster person = iter.next();
                    // without a filter only clusters with at least 3 photos are shown
                    int minPhotos = TextUtils.isEmpty(sourceFilter) && TextUtils.isEmpty(typeFilter) ? 3 : 1;
                    if (person.getPhotoCount() < minPhotos)
                        iter.remove();
                }
                Collections.sort(personClusterList, new PersonClusterComparator());
                // Only old clusters missing from the new list, checked with contains, set this
                // flag; for example, old [A, B] against new [A, B, C] leaves it false.
                boolean isDataChanged = false;
                List<PersonCluster> listOld = new ArrayList<>();
                if (fragment.mAdapter != null && fragment.mAdapter.getItemList() != null) {
                    listOld.addAll(fragment.mAdapter.getItemList());
                }
                for (int i = 0; i < listOld.size(); i++) {
                    if (!personClusterList.contains(listOld.get(i))) {
                        isDataChanged = true;
                        break;
                    }
                }
                // Cache path: the attached adapter is refilled on the UI thread and the method
                // falls through to return null, so onPostExecute skips onAdapterUpdated; if the
                // activity is gone, nothing is updated.
                if (fragment.useCache && !isDataChanged && !fragment.forceUpdate) {
                    final List<Runnable> runnableList = new ArrayList<>();
                    runnableList.add(new Runnable() {
                        @Override
                        public void run() {
                            // These adapter changes run on the UI thread because the RecyclerView
                            // reads the adapter there.
                            fragment.mAdapter.clear();
                            fragment.mAdapter.addAll(personClusterList);
                            fragment.mAdapter.notifyDataSetChanged();
                        }
                    });
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < runnableList.size(); i++) {
                                    runnableList.get(i).run();
                                }
                            }
                        });
                    }
                } else {
                    // Clearing the flag here means only the first load after a resume bypasses the
                    // cache.
                    if(fragment.forceUpdate) {
                        fragment.forceUpdate = false;
                    }
                    if (fragment.getContext() != null) {
                        // The adapter stores the filter strings it was built with, so later tasks
                        // can decide whether to reuse it; it is filled here but only attached in
                        // onPostExecute.
                        PeopleAdapter adapter = new PeopleAdapter(fragment.getContext(), sourceFilter, typeFilter);
                        adapter.addAll(personClusterList);
                        adapter.notifyDataSetChanged();
                        // This listener opens the person without the "me" flag; onPostExecute
                        // replaces it with a PersonClusterSelectedListener.
                        adapter.setItemSelectedListener(new BaseAdapter.ItemSelectedListener<PersonCluster>() {

                            @Override
                            public void onItemSelected(PersonCluster person, Context context) {
                                PersonPhotosActivity.start(context, person.getPersonId(), false);
                            }
                        });
                        return adapter;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(PeopleAdapter peopleAdapter) {
            super.onPostExecute(peopleAdapter);

            final PeopleFragment fragment = peopleFragmentWeakReference.get();
            // Views are touched only while the fragment is attached and has a view; the progress
            // dialog is hidden even when the cache path returned null.
            if(fragment != null && fragment.isAdded() && fragment.getView() != null) {
                if(fragment.isAdded())
                fragment.hideProgressDialog();
                    if (peopleAdapter != null) {
                        String sourceFilter = "";
                        String typeFilter = "";
                        // The listener takes the chosen source and type strings from the filter
                        // current at this point.
                        if (fragment.mCurrentFilter != null) {
                            sourceFilter = fragment.mCurrentFilter.getChosenSourcesAsString();
                            typeFilter = fragment.mCurrentFilter.getChosenTypesAsString();
                        }
                        peopleAdapter.setItemSelectedListener(new PersonClusterSelectedListener(sourceFilter, typeFilter));
                        fragment.onAdapterUpdated(peopleAdapter);
                    }

            }
        }
    }

    /**
     * Carries the filter strings into PersonPhotosActivity, so the opened person's photos use the
     * same filter.
     */
    private static class PersonClusterSelectedListener implements BaseAdapter.ItemSelectedListener<PersonCluster> {

        private String filterSources;
        private String filterTypes;

        PersonClusterSelectedListener(String filterSources, String filterTypes) {
            this.filterSources = filterSources;
            this.filterTypes = filterTypes;
        }

        @Override
        public void onItemSelected(PersonCluster person, Context context) {
            // The stored "me" cluster id defaults to -1 when the preference is absent.
            boolean isMe = PreferenceManager.getDefaultSharedPreferences(context)
                    .getLong("pref_me_cluster_id", -1L) == person.getPersonId();
            PersonPhotosActivity.start(context, person.getPersonId(), isMe,
                    filterSources, filterTypes);
        }

    }


    /**
     * Copies the new adapter's filters, items and listener into the attached PeopleAdapter, so the
     * RecyclerView keeps one adapter instance; only the first result is attached directly and
     * stored in mAdapter.
     */
    public void onAdapterUpdated(final PeopleAdapter adapter) {
        if (mRecyclerView.getAdapter() instanceof PeopleAdapter) {
            PeopleAdapter currentAdapter = (PeopleAdapter) mRecyclerView.getAdapter();
            currentAdapter.setFilterSource(adapter.getFilterSource());
            currentAdapter.setFilterType(adapter.getFilterType());
            currentAdapter.clear();
            currentAdapter.addAll(adapter.getItemList());
            currentAdapter.notifyDataSetChanged();
            currentAdapter.setItemSelectedListener(adapter.getItemSelectedListener());
        } else {
            this.mAdapter = adapter;
            mRecyclerView.setAdapter(this.mAdapter);
        }
        showList();
        // Posted so that the check runs after layout, when the visible positions are known.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                GridLayoutManagerLocker layoutManager = (GridLayoutManagerLocker) mRecyclerView.getLayoutManager();
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                MainPagerFragment parentFragment = (MainPagerFragment)getParentFragment();
                if (parentFragment == null)
                    return;
                // When the first and last items are both fully visible, the whole grid fits; for
                // example, with 5 items and positions 0 to 4 fully shown, the parent pager's
                // scroll is locked.
                if (first == 0 && lastItemPosition == mRecyclerView.getAdapter().getItemCount() - 1) {
                    parentFragment.lockScroll();
                } else {
                    parentFragment.unlockScroll();
                }
            }
        });
    }


    /**
     * Named clusters come before unnamed ones; within each group, more photos come first, and
     * equal counts fall back to a lowercase name comparison.
     */
    private static class PersonClusterComparator implements Comparator<PersonCluster> {

        @Override
        public int compare(PersonCluster item1, PersonCluster item2) {
            // if first one doesn't have name, it belongs to the end
            // if second one doesn't have name, but first has it, then first should be before
            if (!TextUtils.isEmpty(item1.getPersonName()) && TextUtils.isEmpty(item2.getPersonName()))
                return -1;
            // both has names or both doesn't have names, compare by count of photos
            if (!TextUtils.isEmpty(item1.getPersonName()) && !TextUtils.isEmpty(item2.getPersonName())
                    || TextUtils.isEmpty(item1.getPersonName()) && TextUtils.isEmpty(item2.getPersonName())) {
                // Example: a named cluster with 10 photos against a named one with 4 gives a
                // difference of 6, so the first returns -1 and sorts earlier.
                final int photoCountDiff = item1.getPhotoCount() - item2.getPhotoCount();
                if (photoCountDiff > 0)
                    return -1;
                else if (photoCountDiff < 0)
                    return 1;
                // if they have the same amount of photos => sort by name
                return item1.getPersonName().toLowerCase().compareTo(item2.getPersonName().toLowerCase());
            }
            // if first one doesn't have name, but second has it, then first one should be after
            if (TextUtils.isEmpty(item1.getPersonName()) && !TextUtils.isEmpty(item2.getPersonName()))
                return 1;
            return -1;
        }

    }

    /**
     * Delivered on a background thread; the sticky copy of this event is removed so it is not
     * delivered again.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFaceClusterUpdated(FaceClusterUpdate update) {
        EventBus.getDefault().removeStickyEvent(update);
        updateData();
    }

    /**
     * As a sticky subscriber, it also receives a RefreshClustersEvent posted before registration;
     * removing it stops the same event from triggering another reload.
     */
    @Subscribe(sticky = true)
    public void onRefreshClusters(RefreshClustersEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        updateData();
    }

    @Override
    public void onStart() {
        // The load runs only when no adapter is attached, and any pending sticky refresh is
        // discarded because this load already covers it.
        if (threadPoolExecutor == null) {
            initThreadPool();
        }
        if (mRecyclerView.getAdapter() == null) {
            updateData();
            EventBus.getDefault().removeStickyEvent(RefreshClustersEvent.class);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume forces a new adapter to be built, regardless of the cache check.
        forceUpdate = true;
        updateData();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (threadPoolExecutor != null) {
            // Shut down and cleared, so onStart or updateData creates a fresh pool.
            threadPoolExecutor.shutdown();
            threadPoolExecutor = null;
        }
    }

    private void initThreadPool() {
        // One core and one maximum thread with a queue of one: one task can run and one can wait,
        // and with the default policy a further submission throws RejectedExecutionException.
        threadPoolExecutor = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1));
    }

    /**
     * An empty marker event posted through EventBus to ask this fragment to reload its clusters.
     */
    public static class RefreshClustersEvent {

    }

}
