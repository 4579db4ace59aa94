/*
 * Shows a two-column grid of media source and file type filters for the selected quick link and
 * reports selection changes outward. The full source and type lists load in background jobs into
 * volatile fields. FilterFetcher works out, off the UI thread, which filters a quick link has, and
 * the result is cached in quickLinkToFilterMap on the UI thread. A request counter lets only the
 * newest fetch update the UI, and chosen filters are carried over while still available. Filter
 * changes reach the activity, the toolbar filter provider and the select-all label through one
 * composite callback, created by whichever of onCreate and assignCallback runs first.
 */
package com.telvetra.personalphotos.ui.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.birbit.android.jobqueue.Params;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.events.TagsDownloadUpdate;
import com.telvetra.personalphotos.common.events.UpdateFilter;
import com.telvetra.personalphotos.common.jobmanager.LocalJob;
import com.telvetra.personalphotos.common.jobmanager.Priority;
import com.telvetra.personalphotos.common.jobmanager.RetryPolicies;
import com.telvetra.personalphotos.common.jobmanager.services.MyJobManager;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.common.model.FileType;
import com.telvetra.personalphotos.common.model.Tuple;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.FilterHelper;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.data.db.enums.MediaSource;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.PersonalQuickLink;
import com.telvetra.personalphotos.data.db.model.QuickLink;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.activities.settings.SettingsActivity;
import com.telvetra.personalphotos.ui.adapters.main.ContentFilterAdapter;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.telvetra.personalphotos.ui.model.ContentFilterHolder;
import com.telvetra.personalphotos.ui.model.SourceFilter;
import com.telvetra.personalphotos.ui.model.TypeFilter;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;
import com.telvetra.personalphotos.ui.widgets.FilterDrawerMenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;

public class ContentFiltersFragment extends BaseFragment
{
    private static final String TAG = "ContentFiltersFlow";

    /**
     * Grid column count; header rows span both columns and each filter takes one.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Incremented for each FilterFetcher queued; a fetcher applies its result only if its id still
     * equals this counter, so when fetches 1 and 2 overlap, only fetch 2 reaches the UI.
     */
    private AtomicInteger mFilterFetchRequestId;
    private ContentFilterAdapter mAdapter;
    private CompositeContentFilterCallback mCompositeCallback;
    private ContentFilterCallback mSelectAllStateCallback;
    /**
     * Per-quick-link cache of available filters, written and read on the UI thread; an entry is
     * dropped on a non-forced UpdateFilter event so it is fetched again.
     */
    private Map<QuickLink, ContentFilterHolder> quickLinkToFilterMap;

    private RecyclerView filtersRecyclerView;
    private View settings;
    private View mFilterLoading;
    private View mFilterLoadingIndication;
    /**
     * Written by background jobs and read on the UI thread, hence volatile; null until the first
     * full fetch finishes, which makes setupRecyclerView queue that fetch instead of building the
     * adapter.
     */
    private volatile List<MediaSource> mAllSources;
    private volatile List<FileType> mAllTypes;
    private FilterHelper mFilterHelper;
    private FilterFetcher mFilterFetcher;
    /**
     * Kept so a finished FilterFetcher can put the loading overlay back in the locked or unlocked
     * state.
     */
    private boolean isLocked = false;
    private TextView selectUnselectAll;
    /**
     * True means the label offers "select all" and the next tap selects everything; false means it
     * offers "deselect all".
     */
    private boolean isSelectAll;
    /**
     * Last non-null quick link given to updateFilters; finished fetches render the cache entry for
     * this link, which may not be the link they fetched.
     */
    private QuickLink currentQuickLink;

    public ContentFiltersFragment()
    {
        // Required empty public constructor
    }

    /**
     * Can run before setUpFragmentUI has bound the overlay; the flag is still stored and applied
     * when a fetch completes. Both overlay views are bound together, so checking one covers both.
     */
    public void setLocked(boolean locked)
    {
        isLocked = locked;
        if(mFilterLoading!=null)
        {
            mFilterLoading.setVisibility(locked ? View.VISIBLE : View.GONE);
            mFilterLoadingIndication.setVisibility(locked ? View.VISIBLE : View.GONE);
        }
    }

    public static ContentFiltersFragment newInstance()
    {
        ContentFiltersFragment fragment = new ContentFiltersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Starts at 0, so the first fetcher gets id 1.
        mFilterFetchRequestId = new AtomicInteger(0);
        quickLinkToFilterMap = new HashMap<>();
        mFilterHelper = new FilterHelper(DataManager.getInstance(getActivity()));
        // The composite may already exist if assignCallback ran first; reusing it keeps the
        // activity callback already registered.
        if(mCompositeCallback == null)
            mCompositeCallback = new CompositeContentFilterCallback();
        // Only sources drive the label: no chosen sources switches it to "select all", all chosen
        // switches it to "deselect all", and a partial choice such as 3 of 5 leaves it unchanged.
        mSelectAllStateCallback = new ContentFilterCallback()
        {
            @Override
            public void onFilterChanged(ContentFilterHolder contentFilterHolder, boolean forceRefresh)
            {
                if(contentFilterHolder.getChosenSources().size() == 0)
                {
                    Logger.d("SelectAllFlow", "chosen sources size is 0");
                    isSelectAll = true;
                }
                else if(contentFilterHolder.getChosenSources().size() == contentFilterHolder.getAllSourceFilters().size())
                {
                    Logger.d("SelectAllFlow", "chosen sources size is " + contentFilterHolder.getChosenSources().size());
                    isSelectAll = false;
                }
                updateSelectAllText();
            }
        };
        mCompositeCallback.addCallback(mSelectAllStateCallback);
        setHasOptionsMenu(true);
        // Starts in select-all mode, so the first tap selects everything.
        isSelectAll = true;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_content_filters;
    }



    @Override
    protected void setUpFragmentUI(View v)
    {
        mFilterLoading = v.findViewById(R.id.filter_loading);
        mFilterLoadingIndication = mFilterLoading.findViewById(R.id.filter_loading_indication);
        // consumes clicks while the loading overlay is shown
        mFilterLoading.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });
        settings = v.findViewById(R.id.settings_frame);
        settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(),SettingsActivity.class);
                getActivity().startActivity(intent);
            }
        });

        selectUnselectAll = (TextView) v.findViewById(R.id.select_unselect_all_textview);

        Typeface lightTypeface = CustomTypefaceManager.getInstance(selectUnselectAll.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_LIGHT);
        selectUnselectAll.setTypeface(lightTypeface);
        updateSelectAllText();

        selectUnselectAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps before any adapter exists are ignored and the label state does not flip.
                if(mAdapter!=null)
                {
                    if(isSelectAll)
                    {
                        Logger.d("SelectAllFlow", "selecting all");
                        mAdapter.selectAllFilters(true);
                        isSelectAll = false;
                    }
                    else
                    {
                        Logger.d("SelectAllFlow", "deselecting all");
                        mAdapter.deselectAllFilters(true);
                        isSelectAll = true;
                    }
                    updateSelectAllText();
                }
            }
        });

        filtersRecyclerView = (RecyclerView) v.findViewById(R.id.filters_recyclerview);
        filtersRecyclerView.setLayoutManager(getLayoutManager());

        // On first setup the full lists are still null, so this queues the background full fetch
        // with no current filters.
        setupRecyclerView(null, false);
    }

    /**
     * Relies on selectUnselectAll having been bound in setUpFragmentUI; the select-all callback
     * calls it too.
     */
    private void updateSelectAllText()
    {
        if(isSelectAll)
        {
            selectUnselectAll.setText(R.string.select_all);
        }
        else
        {
            selectUnselectAll.setText(R.string.deselect_all);
        }
    }

    /**
     * Runs on FilterFetcher's background thread and queries the database for the filters the given
     * quick link's media can use. It returns a holder listing the available sources and types with
     * none chosen, or an empty holder when the fragment has no context.
     */
    public ContentFilterHolder fetchAvailableFiltersForQuickLink(QuickLink quickLink)
    {
        ContentFilterHolder filterHolder = new ContentFilterHolder();
        List<MediaSource> availableSources = null;
        List<FileType> availableTypes = null;

        TagsDAO tagsDAO = DataManager.getTagsDAO(getContext());
        Context context = getContext();

        if(context == null)
            return filterHolder;

        switch (quickLink.getType())
        {
            case MY_STUFF:
                availableSources = mFilterHelper.getMediaSourcesForMyStuff(context.getApplicationContext());
                availableTypes = mFilterHelper.getFileTypesForMyStuff(context.getApplicationContext());
                break;
            case TIMELINE:
                // Copies the fragment-wide lists so the holder does not share them; FilterFetcher
                // fills these fields before calling here, so they are not null.
                availableSources = new ArrayList<>(mAllSources);
                availableTypes = new ArrayList<>(mAllTypes);
                break;
            case PEOPLE:
                Tuple<List<MediaSource>, List<FileType>> availablePeopleFilters =
                        mFilterHelper.getFilterInfoForPeople(context.getApplicationContext());
                availableSources = availablePeopleFilters.getFirst();
                availableTypes = availablePeopleFilters.getSecond();
                break;
            case STORIES:
                // Stories take the distinct media ids across all events and use the sources and
                // types of that media.
                List<Long> storiesMediaIds = DataManager.getEventMediaRelationDAO(context.getApplicationContext())
                        .getDistinctMediaIdsListForAllEvents();
                availableTypes = mFilterHelper.getAvailableFileTypesForMediaIds(storiesMediaIds);
                availableSources = mFilterHelper.getAvailableSourcesForMediaIds(storiesMediaIds);
                break;
            case PLACES:
                // Places use the GEOLOCATION tags allowed by the configured album threshold, then
                // the sources and types of media carrying those tags.
                List<Integer> placesIds = tagsDAO.getAllTagIdsByCategoryId(CategoryID.GEOLOCATION,
                        getCoreServices().getCoreConfig().getUIConfig().getAlbumThreshold(), Tag.ViewType.ALL_VIEWS);
                availableSources = mFilterHelper.getAvailableMediaSourcesForTagsIds(placesIds);
                availableTypes = mFilterHelper.getAvailableFileTypesForTagsIds(placesIds);
                break;
            case DOCUMENT:
                List<Integer> documentsIds = tagsDAO.getAllTagIdsByCategoryId(CategoryID.DOCUMENT,
                        getCoreServices().getCoreConfig().getUIConfig().getAlbumThreshold(), Tag.ViewType.ALL_VIEWS);
                availableSources = mFilterHelper.getAvailableMediaSourcesForTagsIds(documentsIds);
                availableTypes = mFilterHelper.getAvailableFileTypesForTagsIds(documentsIds);
                break;
            case PERSONALIZED:
                // A PERSONALIZED link is cast to PersonalQuickLink and filtered by its single tag
                // id.
                PersonalQuickLink personalQuickLink = (PersonalQuickLink) quickLink;
                List<Integer> fitlerIds = new ArrayList<>();
                fitlerIds.add(personalQuickLink.getTagId());
                availableSources = mFilterHelper.getAvailableMediaSourcesForTagsIds(fitlerIds);
                availableTypes = mFilterHelper.getAvailableFileTypesForTagsIds(fitlerIds);
                break;
        }

        filterHolder.addSources(availableSources);
        filterHolder.addTypes(availableTypes);

        return filterHolder;
    }

    /**
     * The activity must implement ContentFilterCallback, or the cast throws ClassCastException; it
     * becomes either the composite's first callback or one more entry.
     */
    @Override
    protected void assignCallback(Activity activity)
    {
        if(mCompositeCallback == null)
            mCompositeCallback = new CompositeContentFilterCallback((ContentFilterCallback) activity);
        else
            mCompositeCallback.addCallback((ContentFilterCallback) activity);
    }

    /**
     * Touches the RecyclerView, so it must run on the UI thread; the background job posts its
     * call. A new adapter receives the full lists, while an existing one only gets the new current
     * filters without forcing.
     */
    private void createOrUpdateAdapter(ContentFilterHolder currentFilters)
    {
        if(mAdapter == null)
        {
            mAdapter = new ContentFilterAdapter(mAllSources, mAllTypes,
                    currentFilters, mCompositeCallback);
            Logger.d(TAG, "creating new drawer adapter");
            filtersRecyclerView.setAdapter(mAdapter);
        }
        else
        {
            Logger.d(TAG, "updating current drawer adapter");
            mAdapter.setCurrentFilters(currentFilters, false);
        }
    }

    /**
     * Queues a medium-priority job that is never retried. It loads the full source and type lists,
     * then posts to the UI thread to rebuild the adapter with the given current filters, which may
     * be null.
     */
    private void fetchAllSourcesAndTypes(final ContentFilterHolder currentFilters)
    {
        LocalJob job = new LocalJob(new Params(Priority.MEDIUM.ordinal()).addTags("Filter", "FetchAll"),
                RetryPolicies.NEVER)
        {
            @Override
            public void onRun() throws Throwable
            {
                Logger.d(TAG, "fetching all filter sources");
                FilterHelper helper = new FilterHelper(DataManager.getInstance(getActivity()));
                mAllSources = helper.getAllMediaSources();
                mAllTypes = helper.getAllFileTypes();

                // it's much simpler to just refresh the interface using a new adapter
                PhotosApplication.getUiHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Clearing the adapter forces createOrUpdateAdapter to construct a new one
                        // that sees the freshly loaded lists.
                        mAdapter = null;
                        createOrUpdateAdapter(currentFilters);
                    }
                });
            }
        };

        MyJobManager.getInstance().sendOnDeviceJob(getContext(), job, true);
    }

    /**
     * Goes to the background job when either full list is missing or a rebuild is forced;
     * otherwise it builds or updates the adapter at once.
     */
    private void setupRecyclerView(ContentFilterHolder currentFilters, boolean force)
    {
        if(mAllSources == null || mAllTypes == null || force)
            fetchAllSourcesAndTypes(currentFilters);
        else
            createOrUpdateAdapter(currentFilters);
    }

    public RecyclerView.LayoutManager getLayoutManager()
    {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                SPAN_COUNT);
        layoutManager.setSpanCount(SPAN_COUNT);
        // Reads mAdapter at layout time, so it always follows the current adapter; for example, a
        // header row is followed by filters paired two per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int i)
            {
                return mAdapter.getItem(i) instanceof ContentFilterAdapter.FilterHeader ? SPAN_COUNT : 1;
            }
        });

        return layoutManager;
    }


    @Override
    public void setBaseActivityCurrentFrag(Context context)
    {

    }

    /**
     * Implemented by the activity, the toolbar filter provider and the select-all callback, all
     * reached through CompositeContentFilterCallback.
     */
    public interface ContentFilterCallback
    {
        void onFilterChanged(ContentFilterHolder contentFilterHolder, boolean needsRefresh);
    }

    /**
     * With no adapter yet, this goes through setupRecyclerView, which may load the full lists in
     * the background first. The label is disabled only when the holder has zero sources and zero
     * types.
     */
    private void updateFilterAdapter(ContentFilterHolder contentFilterHolder, boolean force)
    {
        if(mAdapter != null)
        {
            mAdapter.setCurrentFilters(contentFilterHolder, force);
        }
        else
        {
            setupRecyclerView(contentFilterHolder, false);
        }

        if(contentFilterHolder.getAllSourceFilters().size()==0 && contentFilterHolder.getAllTypeFilters().size() == 0)
        {
            selectUnselectAll.setEnabled(false);
        }
        else
        {
            selectUnselectAll.setEnabled(true);
        }
    }

    /**
     * Holds the fragment weakly, so a queued job does not keep it reachable, and checks the
     * reference before each of its two phases. It loads the full lists, works out the filters for
     * one quick link, carries the old choices over and posts the result to the UI thread.
     */
    private static class FilterFetcher extends LocalJob
    {
        /**
         * Id taken from mFilterFetchRequestId when this job was queued.
         */
        private final int mRequestId;
        private final QuickLink mQuickLink;
        /**
         * Holder whose chosen filters are carried over; null carries nothing.
         */
        private final ContentFilterHolder mOldContentFilterHolder;
        /**
         * When true, the full lists are reloaded and the adapter is rebuilt instead of only
         * updated.
         */
        private boolean force;
        private WeakReference<ContentFiltersFragment> contentFiltersFragmentWeakReference;

        FilterFetcher(ContentFiltersFragment fragment, int mRequestId, QuickLink mQuickLink, ContentFilterHolder mOldContentFilterHolder, boolean force)
        {
            super(FilterFetcher.class.getSimpleName());
            contentFiltersFragmentWeakReference = new WeakReference<ContentFiltersFragment>(fragment);
            this.mRequestId = mRequestId;
            this.mQuickLink = mQuickLink;
            this.mOldContentFilterHolder = mOldContentFilterHolder;
            this.force = force;
        }

        @Override
        public void onRun() throws Throwable
        {
            if(contentFiltersFragmentWeakReference.get() != null)
            {
                ContentFiltersFragment fragment = contentFiltersFragmentWeakReference.get();
                // Without force, a list that is already loaded is kept; the volatile fields are
                // written straight from this background thread.
                if(fragment.mAllSources == null || force)
                    fragment.mAllSources = fragment.mFilterHelper.getAllMediaSources();
                if(fragment.mAllTypes == null || force)
                    fragment.mAllTypes = fragment.mFilterHelper.getAllFileTypes();
            }

            if(contentFiltersFragmentWeakReference.get() != null)
            {
                final ContentFilterHolder finalHolder = contentFiltersFragmentWeakReference.get()
                        .fetchAvailableFiltersForQuickLink(mQuickLink);

                final ContentFiltersFragment ref = contentFiltersFragmentWeakReference.get();
                // if a newer fetch request was issued meanwhile, don't update the UI
                if(mRequestId == ref.mFilterFetchRequestId.get())
                {
                    if(mOldContentFilterHolder != null)
                    {
                        // keep only the previously chosen filters that are still available
                        for (SourceFilter sourceFilter:mOldContentFilterHolder.getChosenSources())
                        {
                            // For example, with A and B chosen before and only B and C now
                            // available, B is chosen again and A is dropped.
                            if(finalHolder.getAllSourceFilters().contains(sourceFilter))
                                finalHolder.chooseSource(sourceFilter);
                        }

                        for (TypeFilter typeFilter:mOldContentFilterHolder.getChosenTypes())
                        {
                            if(finalHolder.getAllTypeFilters().contains(typeFilter))
                                finalHolder.chooseType(typeFilter);
                        }
                    }

                    // Posted because the cache and the views are UI-thread state.
                    PhotosApplication.getUiHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // cache the result for this QuickLink, on the UI thread that reads the
                            // cache
                            ref.quickLinkToFilterMap.put(mQuickLink, finalHolder);

                            // Forced: setupRecyclerView with force queues a fresh full-list fetch
                            // and then rebuilds the adapter with finalHolder.
                            if(force)
                            {
                                ref.setupRecyclerView(finalHolder, true);
                            }
                            else
                            {
                                // Shows the cache entry for currentQuickLink, which may differ
                                // from mQuickLink if the link changed during the fetch; with no
                                // entry for it, the adapter is left as it is.
                                if (ref.quickLinkToFilterMap.containsKey(ref.currentQuickLink))
                                    ref.updateFilterAdapter(ref.quickLinkToFilterMap.get(ref.currentQuickLink), false);
                            }


                            ref.mFilterLoading.setVisibility(ref.isLocked ? View.VISIBLE : View.GONE);
                            ref.mFilterLoadingIndication.setVisibility(ref.isLocked ? View.VISIBLE : View.GONE);
                            // Enabled when the fetched holder has at least one source or type; a
                            // null holder or two empty lists disable the label.
                            if(finalHolder != null && ((finalHolder.getAllSourceFilters()!=null && finalHolder.getAllSourceFilters().size() != 0) ||
                                    (finalHolder.getAllTypeFilters()!=null && finalHolder.getAllTypeFilters().size() != 0)))
                            {
                                ref.selectUnselectAll.setEnabled(true);
                            }
                            else
                            {
                                ref.selectUnselectAll.setEnabled(false);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Needs the host to be MainActivity. The drawer menu is inflated into the activity's right
     * action menu view, not the passed menu. The filter item gets a FilterDrawerMenuItem provider,
     * which is registered so it receives filter changes.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (getActivity() != null && isAdded())
        {
            Logger.d("ContentFiltersFragmentFlow", "onCreateOptionsMenu()");
            MainActivity activity = (MainActivity) getActivity();
            inflater.inflate(R.menu.menu_drawer, activity.getActionMenuView(Gravity.RIGHT).getMenu());

            FilterDrawerMenuItem filtersMenu = new FilterDrawerMenuItem(activity );
            MenuItem filterItem = activity.getActionMenuView(Gravity.RIGHT).getMenu().findItem(R.id.action_filter);
            MenuItemCompat.setActionProvider(filterItem, filtersMenu);

            mCompositeCallback.addCallback(filtersMenu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the select-all callback is unregistered; the activity and menu provider callbacks stay
     * in the composite.
     */
    @Override
    public void onDestroy()
    {
        mCompositeCallback.removeCallback(mSelectAllStateCallback);
        super.onDestroy();
    }

    @Subscribe(sticky = true)
    public void onTagsDownloadUpdate(TagsDownloadUpdate update)
    {
        Logger.d(TAG, "TagsDownloadUpdate received");
        if(update.canUpdate())
        {
        }
    }

    /**
     * Sticky, so the last posted UpdateFilter also arrives when the subscriber registers. The
     * adapter's current filter is the selection to keep.
     */
    @Subscribe(sticky = true)
    public void onUpdateFilter(UpdateFilter update)
    {
        Log.v(TAG, "RECEIVED FILTER UPDATE EVENT");
        ContentFilterHolder currentFilter  = null;
        if(mAdapter != null)
        {
            currentFilter = mAdapter.getCurrentFilter();
        }

        if(update.force)
        {
            // The forced path reloads the full lists and rebuilds the adapter but leaves the
            // per-link cache untouched.
            setupRecyclerView(currentFilter, true);

            Logger.d("FlickerFlow", "forced update via UpdateFilter event, did it flicker?");
        }
        else
        {
            // Dropping the cache entry makes updateFilters queue a fetch; it is passed force=true,
            // so that fetch also reloads the full lists and rebuilds the adapter. Nothing happens
            // while currentQuickLink is null.
            if(currentQuickLink != null)
                quickLinkToFilterMap.remove(currentQuickLink);
            updateFilters(currentQuickLink, currentFilter, true);
            Logger.d(TAG, "update via UpdateFilter event without wiping filters");
        }
    }

    /**
     * A null quick link is ignored. A cached link is rendered at once; an uncached one queues a
     * FilterFetcher with a new id, which makes any fetch still running stale.
     */
    public void updateFilters(QuickLink quickLink, ContentFilterHolder contentFilterHolder, boolean force)
    {
        if(quickLink!=null)
        {
            currentQuickLink = quickLink;

            // Every cached holder loses its choices, so a cached link starts with nothing chosen;
            // only the fetch path carries earlier choices over.
            for (ContentFilterHolder holder:quickLinkToFilterMap.values())
                holder.deselectAll();

            //using simple cache so an empty filter menu can be prevented
            if(!quickLinkToFilterMap.containsKey(quickLink))
            {
                if(getActivity()!=null)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        }
                    });
                }
                // For example, if the counter is at 1 with fetch 1 still running, this fetch gets
                // id 2 and fetch 1's result is ignored.
                mFilterFetcher =
                        new FilterFetcher(this, mFilterFetchRequestId.incrementAndGet(), quickLink, contentFilterHolder, force);
                MyJobManager.getInstance().sendOnDeviceJob(getContext(), mFilterFetcher, true);
            }
            else
            {
                updateFilterAdapter(quickLinkToFilterMap.get(quickLink), force);
            }
        }
    }

    /**
     * Forwards each change to the registered callbacks in the order they were added. The list
     * accepts duplicates, so a callback added twice runs twice.
     */
    public static class CompositeContentFilterCallback implements ContentFilterCallback
    {
        private List<ContentFilterCallback> callbacks = new ArrayList<>();

        public CompositeContentFilterCallback(ContentFilterCallback... callbacks)
        {
            if (callbacks.length > 0)
            {
                for (ContentFilterCallback callback : callbacks)
                    this.callbacks.add(callback);
            }
        }

        public void addCallback(ContentFilterCallback callback)
        {
            if (callbacks == null)
                callbacks = new ArrayList<>();
            callbacks.add(callback);
        }

        @Override
        public void onFilterChanged(ContentFilterHolder holder, boolean force)
        {
            // The explicit iterator lets null entries be removed during the same pass that
            // dispatches to the others.
            Iterator<ContentFilterCallback> contentFilterCallbackIterator = callbacks.iterator();
            while (contentFilterCallbackIterator.hasNext())
            {
                ContentFilterCallback callback = contentFilterCallbackIterator.next();
                if (callback != null)
                {
                    callback.onFilterChanged(holder, force);
                }
                else
                {
                    contentFilterCallbackIterator.remove();
                }
            }
        }

        /**
         * Removes the first equal entry and does nothing if the callback is absent.
         */
        public void removeCallback(ContentFilterCallback mSelectAllStateCallback)
        {
            if(callbacks != null)
                callbacks.remove(mSelectAllStateCallback);
        }
    }
}
