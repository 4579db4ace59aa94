/*
 * Hosts the main screen: a ViewPager with one content page per quick link, a horizontal quick link
 * strip above it, and an app bar holding search and a sync progress menu item. Quick links come
 * either from the list StartupHelper preloaded or from a GetQuickLinksJob run on a new thread, and
 * onQuickLinksReady builds or updates both the pager adapter and the strip adapter from the same
 * list. Each page change clears filters, moves the strip selection, flags which page is shown and
 * reports the new page to the hosting activity through MainPagerCallback. Progress callbacks are
 * coalesced through a Handler message that redraws the sync menu item. While the "show_onboarding"
 * preference is true, the MY_STUFF page is replaced by an onboarding page until stopOnBoarding
 * swaps it back.
 */
package com.telvetra.personalphotos.ui.fragments.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.StartupHelper;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.events.EventRemovedEntirly;
import com.telvetra.personalphotos.common.events.TagsDownloadUpdate;
import com.telvetra.personalphotos.common.events.UpdateFilter;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.core.events.ui.PersonalQuicklinksDownloadUpdate;
import com.telvetra.personalphotos.core.managers.ProgressHandler;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.PersonalQuickLink;
import com.telvetra.personalphotos.data.db.model.QuickLink;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.activities.home.SearchActivity;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.activities.onboarding.OnBoardingManager;
import com.telvetra.personalphotos.ui.adapters.main.QuickLinksAdapter;
import com.telvetra.personalphotos.ui.custom.UploadStatusViewHelper;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.telvetra.personalphotos.ui.fragments.interfaces.LockerCallbacks;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.MyStuffFragment;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.OnBoardingFragment;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.PeopleFragment;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.TimelineFragment;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.ViewAlbumFragment;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.ViewTagsFragment;
import com.telvetra.personalphotos.ui.widgets.SyncProgressMenuItem;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This is the main pager fragment that appears in MainActivity
 */
public class MainPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, ProgressHandler.ProgressObserver,
        QuickLinksAdapter.QuickLinkListener, LockerCallbacks, GetQuickLinksJob.Listener, MainViewPagerListener, SyncProgressMenuItem.LockableProgressMessageHolder
{

    /**
     * Action the NotificationOpenReceiver listens for between onResume and onPause; a matching
     * broadcast runs the sync menu item's click handling.
     */
    public static final String ACTION_NOTIFICATION_OPEN = "com.telvetra.personalphotos.ui.NOTIFICATION_OPEN";

    private ViewPager mPager;

    /**
     * Null until the first quick link list arrives. onResume sets it back to null when no events
     * remain, so the next onQuickLinksReady builds a fresh adapter instead of updating this one.
     */
    private MainPagerAdapter mPagerAdapter;

    /**
     * Strip adapter, created alongside mPagerAdapter and fed the same quick link list so strip
     * positions match page positions.
     */
    private QuickLinksAdapter mQuickLinksAdapter;
    public RecyclerView mQuickLinksRecyclerView;

    /**
     * The hosting activity, cast in assignCallback; it is told which page fragment is current
     * after each selection.
     */
    private MainPagerCallback mCallback;
    private ViewGroup mSearchContainer;

    /**
     * The `what` value of the throttled redraw message; at most one is kept queued at a time.
     */
    public static final int PROGRESS_MESSAGE = 1337;

    /**
     * Created in onCreate; turns PROGRESS_MESSAGE into a run of mUpdateProgressRunnable.
     */
    private Handler handler;

    /**
     * Created lazily by the first onProgressUpdated, which is also the only place that queues
     * PROGRESS_MESSAGE, so it exists whenever the handler runs it.
     */
    private ProgressBarRunnable mUpdateProgressRunnable;

    private NotificationOpenReceiver mNotificationReceiver;

    /**
     * Built in onCreateOptionsMenu and null before that, which is why most callers check it first.
     */
    private SyncProgressMenuItem mSyncProgressMenuItem;

    /**
     * Holds the latest forced network job; each forced fetch replaces it with a new job on its own
     * thread.
     */
    private GetQuickLinksJob mQuickLinksTask;

    private UploadStatusViewHelper mUploadStatusHelper;
    private ViewGroup searchFrame;
    private ImageView mSearchIcon;

    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private ActionMenuView mActionMenuViewLeft;
    private ActionMenuView mActionMenuViewRight;

    /**
     * Redraws the sync menu item's progress; it runs when the handler delivers PROGRESS_MESSAGE
     * and does nothing before the menu exists.
     */
    public class ProgressBarRunnable implements Runnable
    {

        @Override
        public void run()
        {
            if (mSyncProgressMenuItem != null)
                mSyncProgressMenuItem.onProgressChanged();
        }
    }

    /**
     * Set by getItem when it creates the onboarding page in the MY_STUFF slot.
     */
    private OnBoardingFragment onBoardingFragment;
    /**
     * True after getItem last built the MY_STUFF slot as the onboarding page, false after it built
     * the normal MyStuffFragment.
     */
    boolean showingOnBoarding = false;

    /**
     * Loaded from the "show_onboarding" preference in setUpFragmentUI (default true) and cleared
     * by stopOnBoarding; getItem reads it to choose the MY_STUFF page.
     */
    boolean shouldShowOnBoarding = false;

    /**
     * True only while the user drags the pager; settling and idle both count as not swiping.
     */
    boolean isSwiping = false;

    /**
     * With forceNetwork a new GetQuickLinksJob runs on a background thread with this fragment as
     * its listener. Otherwise it takes StartupHelper's preloaded list, or registers a loader
     * listener if that list is not ready yet. Every path ends in onQuickLinksReady, which posts to
     * the UI handler again before it touches any views.
     */
    private void fetchQuickLinks(boolean forceNetwork)
    {
        //Unless forced, use the quick links preloaded by StartupHelper
        if (forceNetwork)
        {
            mQuickLinksTask = new GetQuickLinksJob(this, getActivity());
            new Thread(mQuickLinksTask).start();
        }
        else
        {
            StartupHelper startupHelper = StartupHelper.getInstance();
            // Preloaded list already present: deliver it on the UI handler instead of calling
            // straight through.
            if (startupHelper.getQuickLinks() != null)
            {
                getUiHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onQuickLinksReady(StartupHelper.getInstance().getQuickLinks());
                    }
                });
            }
            else
            {
                // List still loading: when StartupHelper reports the finished list, it is handed
                // on through the UI handler.
                startupHelper.setQuickLinkLoaderListener(new StartupHelper.QuickLinkLoaderListener()
                {
                    @Override
                    public void onQuickLinksReady(final List<QuickLink> quickLinks)
                    {
                        getUiHandler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MainPagerFragment.this.onQuickLinksReady(quickLinks);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The arguments bundle stays empty; nothing in this class reads fragment arguments.
     */
    public static MainPagerFragment newInstance()
    {
        MainPagerFragment fragment = new MainPagerFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Attaches the adapter, reports the current page to the callback, and seeds lastPageIndex so
     * the first onPageSelected clears the filter of the page being left.
     */
    private void setAdapterToPager()
    {
        // ViewPager raises any limit below 1 to its default of 1, so neighbouring pages are still
        // kept alive.
        mPager.setOffscreenPageLimit(0);
        mPager.setAdapter(mPagerAdapter);

        mCallback.onNewFilterableFragmentSelected(mPagerAdapter.getFragmentAt(mPager.getCurrentItem()));
        lastPageIndex = mPager.getCurrentItem();
    }

    /**
     * Only the pager's current item gets true. Positions with no live fragment in the adapter's
     * sparse array are skipped. onStart calls it when the adapter already exists.
     */
    private void updateIsShownStateForPagerItems()
    {
        for (int i = 0; i < mPagerAdapter.getCount(); i++)
        {
            FilterableContentFragment fragment = mPagerAdapter.getFragmentAt(i);
            if (fragment != null)
            {
                fragment.setIsShown(i == mPager.getCurrentItem());
            }
        }
    }

    @Override
    protected void assignCallback(Activity activity)
    {
        // Throws ClassCastException if the host activity does not implement MainPagerCallback.
        mCallback = (MainPagerCallback) activity;
    }

    public ActionMenuView getRightActionMenu(){
        return mActionMenuViewRight;
    }

    public ActionMenuView getLeftActionMenu(){
        return mActionMenuViewLeft;
    }

    /**
     * Sum of the quick link strip height and the app bar height, each counted as 0 while its view
     * is unbound; before layout both heights are 0. For example, a 120 px strip and a 200 px app
     * bar give 320.
     */
    @Override
    public int getRecyclerViewHeightAdjustment()
    {
        int totalHeight = 0;
        totalHeight += (mQuickLinksRecyclerView!=null?mQuickLinksRecyclerView.getHeight():0);
        totalHeight += (mAppBarLayout!=null?mAppBarLayout.getHeight():0);
        return totalHeight;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_main_pager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu would not be called and the sync menu item would never
        // be built.
        setHasOptionsMenu(true);

        // No looper is passed, so messages are handled on the thread that runs onCreate.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case PROGRESS_MESSAGE:
                        mUpdateProgressRunnable.run();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The menu is inflated into the left ActionMenuView, not the menu passed in, so
        // mActionMenuViewLeft must already be bound by setUpFragmentUI.
        inflater.inflate(R.menu.menu_sync, mActionMenuViewLeft.getMenu());

        MenuItem item = mActionMenuViewLeft.getMenu().findItem(R.id.sync_progress);

        // The provider takes this fragment as its LockableProgressMessageHolder, so its show and
        // hide requests come back to showMessage and hideMessage.
        mSyncProgressMenuItem = new SyncProgressMenuItem(this);

        mSyncProgressMenuItem.invalidateIcon();


        MenuItemCompat.setActionProvider(item, mSyncProgressMenuItem);

        super.onCreateOptionsMenu(menu, inflater);

        // Must follow the assignment above, because displayAndLockOnboarding uses
        // mSyncProgressMenuItem without a null check.
        displayAndLockOnboarding();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        MainActivity mainActivity = (MainActivity) getActivity();
        SharedPreferences preferences = mainActivity.getSharedPreferences();
        // Clears the flag in the same preferences setUpFragmentUI reads, so a later
        // setUpFragmentUI starts with onboarding off.
        preferences.edit().putBoolean("show_onboarding", false).apply();
    }

    @Override
    public boolean isSwiping()
    {
        // Reports false in every case; the isSwiping field is tracked separately in
        // onPageScrollStateChanged.
        return false;
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the listener before the view is torn down, so page events stop reaching this
        // fragment once its views are gone.
        mPager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    /**
     * Sticky, so an update posted before registration still arrives. It is not removed here, so it
     * may be delivered again on a later registration; only updates whose canUpdate is true force a
     * refetch.
     */
    @Subscribe(sticky = true)
    public void onEvent(TagsDownloadUpdate downloadUpdate)
    {
        if (downloadUpdate.canUpdate())
        {
            fetchQuickLinks(true);
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(PersonalQuicklinksDownloadUpdate personalQuicklinksDownloadUpdate)
    {
        // Removed first, so a later re-registration does not receive the same update and fetch
        // again.
        EventBus.getDefault().removeStickyEvent(personalQuicklinksDownloadUpdate);

        fetchQuickLinks(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Also reached from the left action menu, whose click listener forwards to this method.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // Example: a drag gives DRAGGING (true), release gives SETTLING (false) and then IDLE
        // (false), so pages are told twice that swiping stopped.
        isSwiping = state == ViewPager.SCROLL_STATE_DRAGGING;

        if (mPagerAdapter == null)
            return;

        if(!isSwiping)
        {
            for (int i = 0; i < mPagerAdapter.getCount(); i++)
            {
                // The two-argument get returns null for positions that have no live fragment.
                FilterableContentFragment filterableContentFragment = mPagerAdapter.getFragmentSparseArray().get(i , null);
                if (filterableContentFragment != null)
                {
                    filterableContentFragment.onSwipingStopped();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * Position selected last, or -1 before setAdapterToPager runs; get(-1) finds nothing, so no
     * filter is cleared on the first selection.
     */
    int lastPageIndex = -1;
    /**
     * Order matters: the old page's filter is cleared before lastPageIndex is overwritten, then
     * the strip is synced, the shown flags are updated and the callback finally gets the new page.
     */
    @Override
    public void onPageSelected(int position)
    {
        if (mPagerAdapter == null)
            return;

        long timeNow = System.currentTimeMillis();

        Logger.d("IsShownFlow", "onPageSelected: " + position);

        Logger.d("ScrollFlow", "onPageSelected(): " + position);

        FilterableContentFragment fragmentAt = mPagerAdapter.fragmentSparseArray.get(lastPageIndex);
        if (fragmentAt != null)
        {
            fragmentAt.clearFilter();
        }

        //This updates the current filter to be nothing as we changed pages
        ((MainActivity)getActivity()).clearFilter();

        // Highlights the matching strip item and scrolls it into view, so strip and pager stay on
        // the same index.
        mQuickLinksAdapter.selectItem(position);
        mQuickLinksRecyclerView.scrollToPosition(position);
        lastPageIndex = position;

        //Expand the app bar whenever the page changes
        PhotosApplication.getUiHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted to the UI handler, so it runs after the current work finishes; the false
                // argument skips the animation.
                mAppBarLayout.setExpanded(true, false);
            }
        });

        // Walks the live entries rather than every adapter position, so only existing fragments
        // are touched; each key is that fragment's page position.
        for (int i = 0; i < mPagerAdapter.fragmentSparseArray.size(); i++)
        {
            FilterableContentFragment frag = mPagerAdapter.fragmentSparseArray.valueAt(i);
            if (frag != null)
            {
                if (mPagerAdapter.fragmentSparseArray.keyAt(i) == position){
                    frag.setIsShown(true);
                }
                else{
                    frag.setIsShown(false);
                }
            }
        }

        if (mCallback != null)
        {
            mCallback.onNewFilterableFragmentSelected(mPagerAdapter.getFragmentAt(position));
        }
        long timeElpased = System.currentTimeMillis() - timeNow;
        Logger.d("MainPagerFlow", "onPageSelected run time : " +   timeElpased + " ms");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(mNotificationReceiver);
    }

    /**
     * The finished, progress and total values are ignored; it only schedules a redraw 32 ms later
     * unless one is already queued. For example, ten updates within 32 ms cause a single redraw.
     */
    @Override
    public void onProgressUpdated(final boolean finished, int progress, int total)
    {
        if (mUpdateProgressRunnable == null)
            mUpdateProgressRunnable = new ProgressBarRunnable();

        if (!handler.hasMessages(PROGRESS_MESSAGE))
        {
            handler.sendEmptyMessageDelayed(PROGRESS_MESSAGE, 32L);
        }
    }

    /**
     * Jumps without animation; when the page actually changes, the pager calls onPageSelected,
     * which syncs the strip and filters.
     */
    @Override
    public void onQuickLinkSelected(int position)
    {
        if (mPager != null)
        {
            mPager.setCurrentItem(position, false);
        }
    }

    /**
     * Runs on the UI handler. The first call builds both adapters and attaches them; later calls
     * pass the new list to the existing adapters.
     */
    @Override
    public void onQuickLinksReady(final List<QuickLink> quickLinks)
    {
        getUiHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // An empty or null result starts a forced refetch. A null list stops here, while an
                // empty one is still applied below, so the pager can briefly show zero pages.
                if (quickLinks == null || quickLinks.isEmpty())
                {
                    fetchQuickLinks(true);
                    if (quickLinks == null)
                        return;
                }

                if (mPagerAdapter != null)
                {
                    // The pager adapter runs first; its setQuickLinks carries scroll state by name
                    // and keeps the same named page selected.
                    mPagerAdapter.setQuickLinks(quickLinks);
                    mQuickLinksAdapter.setQuickLinks(quickLinks);
                }
                else
                {
                    // Child fragment manager, so the page fragments belong to this fragment.
                    mPagerAdapter = new MainPagerAdapter(getChildFragmentManager(), quickLinks);
                    mQuickLinksAdapter = new QuickLinksAdapter(quickLinks, MainPagerFragment.this);
                    mQuickLinksRecyclerView.setAdapter(mQuickLinksAdapter);
                    setAdapterToPager();

                    // Posted to the pager, so the report runs after work the pager has already
                    // queued; getCurrentContentFragment returns null if the page is still not
                    // instantiated.
                    mPager.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Will trigger for only first item
                            mCallback.onNewFilterableFragmentSelected(getCurrentContentFragment());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A new receiver each time, unregistered again in onPause.
        mNotificationReceiver = new NotificationOpenReceiver();
        getActivity().registerReceiver(mNotificationReceiver, new IntentFilter(ACTION_NOTIFICATION_OPEN));

        // Sticky event, so a removal that happened while this fragment was not resumed is still
        // seen here.
        EventRemovedEntirly eventRemoved = EventBus.getDefault().getStickyEvent(EventRemovedEntirly.class);
        if (eventRemoved != null)
        {
            EventBus.getDefault().removeStickyEvent(eventRemoved);
            // Only when no events remain is the pager reset to page 0 and the adapter dropped, so
            // the forced fetch rebuilds both adapters from scratch.
            if (DataManager.getEventsDAO(null).getEventsCount() == 0)
            {
                mPager.setCurrentItem(0);
                mPagerAdapter = null;
                fetchQuickLinks(true);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Drops any redraw left over from before the stop; a new one is queued by the next
        // progress update.
        handler.removeMessages(PROGRESS_MESSAGE);

        coreServices.getProgressHandler().registerProgressObserver(this);

        Logger.d("MainActivityFlow", ":" + getClass().getSimpleName() + " onStart()");

        // No adapter on the pager yet means no list was applied, so it fetches from the network;
        // otherwise it only refreshes the shown flags.
        if (mPager.getAdapter() == null)
        {
            fetchQuickLinks(true);
        }
        else if (mPagerAdapter != null)
        {
            updateIsShownStateForPagerItems();
        }

        // Skipped until onCreateOptionsMenu has built the menu item.
        if (mSyncProgressMenuItem != null)
        {
            // While onboarding is still pending or being shown, the status message is shown and
            // locked; otherwise it is unlocked and hidden.
            if (mUploadStatusHelper!= null && (shouldShowOnBoarding || isShowingOnBoarding()))
            {
                mSyncProgressMenuItem.displayAndLock();
                mUploadStatusHelper.startHelping();
            }
            else
            {
                mSyncProgressMenuItem.unLock();
                mSyncProgressMenuItem.hideMessage();
            }
        }
    }

    @Override
    public void onStop()
    {
        // Mirrors onStart: drops pending redraws, stops the status helper and unregisters the
        // progress observer.
        handler.removeMessages(PROGRESS_MESSAGE);
        mUploadStatusHelper.onFinishHelping();
        coreServices.getProgressHandler().unregisterProgressObserver(this);
        super.onStop();
    }

    /**
     * Binds the views, sets up the toolbar and the hidden upload status view, and then starts a
     * fetch that is not forced.
     */
    @Override
    protected void setUpFragmentUI(View contentView)
    {
        MainActivity mainActivity = (MainActivity) getActivity();
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences();
        // Defaults to true, so onboarding shows until the flag is written false.
        shouldShowOnBoarding = sharedPreferences.getBoolean("show_onboarding", true);

        mAppBarLayout = (AppBarLayout) contentView.findViewById(R.id.app_bar_layout);
        mToolbar = (Toolbar) mAppBarLayout.findViewById(R.id.toolbar);
        searchFrame = (ViewGroup)mAppBarLayout.findViewById(R.id.search_frame);

        LayoutInflater inflater = LayoutInflater.from(contentView.getContext());
        // Inflated without a parent; its layout params come from the addView into searchFrame
        // below.
        View cancelableView = inflater.inflate(R.layout.dialog_upload_status, null, false);
        cancelableView.setVisibility(View.GONE);

        // Used by showMessage, hideMessage, onStart and onStop to show or hide this status view.
        mUploadStatusHelper = new UploadStatusViewHelper(cancelableView);
        mUploadStatusHelper.setNonDialogBackground();

        cancelableView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                //consume clicks so they don't reach the views below
            }
        });

        searchFrame.addView(cancelableView);

        mSearchContainer = (ViewGroup) contentView.findViewById(R.id.search_container);
        // Tapping anywhere in the search container opens SearchActivity.
        mSearchContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent searchIntent = new Intent(getContext(), SearchActivity.class);
                startActivity(searchIntent);
            }
        });

        mSearchIcon = (ImageView) mSearchContainer.findViewById(R.id.search_icon);
        int searchIconColor = Color.parseColor("#959ba8");
        mSearchIcon.setColorFilter(searchIconColor, PorterDuff.Mode.SRC_ATOP);

        mActionMenuViewLeft = (ActionMenuView)contentView.findViewById(R.id.action_menu_view_left);
        // Left menu clicks go through onOptionsItemSelected, the same path as normal options menu
        // items.
        mActionMenuViewLeft.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                return onOptionsItemSelected(item);
            }
        });
        mActionMenuViewRight = (ActionMenuView)contentView.findViewById(R.id.action_menu_view_right);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Must come before the getSupportActionBar calls below, which act on this toolbar.
        activity.setSupportActionBar(mToolbar);

        assert activity.getSupportActionBar() != null;
        activity.getSupportActionBar().setTitle(null);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        // Paired with the removal in onDestroyView.
        mPager.addOnPageChangeListener(this);

        mQuickLinksRecyclerView = (RecyclerView) contentView.findViewById(R.id.quicklinks_recycler_view);

        // Horizontal, not reversed, so strip position 0 sits at the start edge like page 0.
        mQuickLinksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));


        // Not forced: it uses StartupHelper's preloaded list when there is one.
        fetchQuickLinks(false);
        // On versions below Lollipop a view with the id fake_elevation is shown instead.
        if (!((BaseActivity)getActivity()).isLollipopOrGreater())
            contentView.findViewById(R.id.fake_elevation).setVisibility(View.VISIBLE);
    }

    /**
     * Called back by the sync menu item as its LockableProgressMessageHolder.
     */
    @Override
    public void showMessage()
    {
        mUploadStatusHelper.startHelping();
    }

    @Override
    public void hideMessage()
    {
        mUploadStatusHelper.onFinishHelping(true);
    }

    /**
     * The current page gets first chance to handle back. If it declines and the pager is not on
     * page 0, back jumps to page 0 and is consumed. Example: page 3 declines, so it goes to page 0
     * and returns true; on page 0 a declined press returns false.
     */
    @Override
    public boolean onBackPressed() {
        boolean didHandleBackPress = false;
        if (mPagerAdapter != null && mPager != null)
        {
            // Cast to BaseFragment, whose onBackPressed reports whether the page handled it.
            BaseFragment mainContentFragment = (BaseFragment) mPagerAdapter.getFragmentAt(mPager.getCurrentItem());
            if (mainContentFragment != null)
            {
                didHandleBackPress = mainContentFragment.onBackPressed();
            }
        }

        if (!didHandleBackPress)
        {
            if (mPager != null && mPager.getCurrentItem() != 0)
            {
                didHandleBackPress = true;
                onQuickLinkSelected(0);
            }
        }

        return didHandleBackPress;
    }

    public boolean isShowingOnBoarding()
    {
        return showingOnBoarding;
    }

    /**
     * Turns onboarding off, then swaps the onboarding page for the normal page after a 250 ms
     * delay.
     */
    public void stopOnBoarding() {
        shouldShowOnBoarding = false;
        // commit writes synchronously, unlike the apply in onDestroy; the write goes to the
        // default shared preferences.
        if (getContext() != null)
            PreferenceManager.getDefaultSharedPreferences(getContext())
                             .edit()
                             .putBoolean("show_onboarding", false)
                             .commit();

        getUiHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
               // The delayed work is dropped if the fragment has been detached in the meantime.
               if (!isAdded() || getActivity() == null)
                   return;

               // With position 0 gone from the sparse array, getItemPosition returns POSITION_NONE
               // for the onboarding fragment, so notifyDataSetChanged makes the pager call
               // getItem(0) again, which now builds MyStuffFragment.
               mPagerAdapter.fragmentSparseArray.remove(0);

               ((MainActivity)getActivity()).filterLocked(false);

                // The rebuild runs only when page 0 is current; otherwise page 0 keeps its
                // fragment for now.
                if (mPager.getCurrentItem() == 0)
                {
                    if (isAdded() && getActivity() != null)
                    {
                        mPagerAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new UpdateFilter(true));
                    }
                }
            }
        }, 250);

        mSyncProgressMenuItem.unLock();
        mSyncProgressMenuItem.hideMessage();
        // Posted after the menu item is unlocked and hidden, so subscribers see onboarding
        // finished.
        EventBus.getDefault().post(new OnBoardingFragment.OnboardingCompletedEvent());
    }

    @Override
    public AppCompatActivity getSupportActivity()
    {
        return (AppCompatActivity) getActivity();
    }

    /**
     * Null when the adapter or pager is missing, the fragment is not attached, or the current page
     * has no live fragment yet.
     */
    public FilterableContentFragment getCurrentContentFragment()
    {
        if (mPagerAdapter != null && mPager != null && isAdded())
        {
            return (FilterableContentFragment) mPagerAdapter.getFragmentAt(mPager.getCurrentItem());
        }
        else
        {
            return null;
        }
    }

    /**
     * Collapses the app bar; b chooses whether the collapse is animated.
     */
    public void collapsAppBar(boolean b)
    {
        if (mAppBarLayout!=null)
        {
            mAppBarLayout.setExpanded(false,b);
        }
    }

    /**
     * Needs mSyncProgressMenuItem to be set; it is called at the end of onCreateOptionsMenu.
     */
    public void displayAndLockOnboarding(){
        if (shouldShowOnBoarding)
        {
            mSyncProgressMenuItem.displayAndLock();
        }
    }

    public void unLockSyncMenuItem(){
        if (mSyncProgressMenuItem != null)
        {
            mSyncProgressMenuItem.unLock();
        }
    }

    /**
     * Part of LockerCallbacks; blocks swiping between pages.
     */
    @Override
    public void lockViews()
    {
        Logger.d("SpecialLogFlow", "locking pager");
        lockPager();
    }

    @Override
    public void unlockViews()
    {
        Logger.d("SpecialLogFlow", "unlocking pager");
        unlockPager();
    }

    public void unlockPager()
    {
        if (mPager != null)
        mPager.setOnTouchListener(null);
    }

    /**
     * The listener returns true, so it consumes every touch before ViewPager's own touch handling,
     * which drives swipes. Code can still change pages with setCurrentItem.
     */
    public void lockPager()
    {

        if (mPager != null)
        {
            mPager.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        }
    }

    /**
     * Scroll flags of 0 keep the toolbar and search frame fixed while content scrolls;
     * setLayoutParams reapplies the changed params.
     */
    public void lockScroll()
    {
        if (mToolbar!=null)
        {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
            params.setScrollFlags(0);
            mToolbar.setLayoutParams(params);
        }

        if (searchFrame!=null)
        {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) searchFrame.getLayoutParams();
            params.setScrollFlags(0);
            searchFrame.setLayoutParams(params);
        }
    }

    public void unlockScroll()
    {
        if (mToolbar!=null)
        {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
            // SCROLL lets the bar leave with the content, ENTER_ALWAYS brings it back on any
            // downward scroll, and SNAP settles it fully shown or fully hidden.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            mToolbar.setLayoutParams(params);
        }

        if (searchFrame!=null)
        {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) searchFrame.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            searchFrame.setLayoutParams(params);
        }
    }

    /**
     * Inner class so it can reach this fragment's menu item; it does nothing if the menu has not
     * been built.
     */
    public class NotificationOpenReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            Logger.d("BroadcastReceiverFlow", "onReceive: " + (mSyncProgressMenuItem != null));
            if (mSyncProgressMenuItem != null)
                mSyncProgressMenuItem.onItemClick();
        }
    }

    /**
     * Implemented by the host activity; the fragment it receives can be null when the page is not
     * instantiated yet.
     */
    public interface MainPagerCallback
    {
        void onNewFilterableFragmentSelected(FilterableContentFragment fragment);
    }

    /**
     * Pages come from mQuicklinks, which also sets the page count. fragmentSparseArray keeps each
     * live page fragment under its position, and quickLinksCache carries scroll state by quick
     * link name when the list is replaced.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter
    {


        private SparseArray<FilterableContentFragment> fragmentSparseArray;
        private List<QuickLink> mQuicklinks;
        /**
         * Held only while getFragmentSparseArray returns the array reference.
         */
        private final Object mLock;
        /**
         * Keyed by name; with duplicate names the last link written wins.
         */
        private HashMap<String, QuickLink> quickLinksCache;


        public MainPagerAdapter(FragmentManager fm, List<QuickLink> quicklinks)
        {
            super(fm);



            // A null list is rejected here and in setQuickLinks, so getCount never sees null.
            if (quicklinks == null)
                throw new IllegalArgumentException("Quicklinks must not be null");

            mQuicklinks = quicklinks;

            quickLinksCache = new HashMap<>();

            for (QuickLink link : quicklinks)
            {
                quickLinksCache.put(link.getName(), link);
            }

            fragmentSparseArray = new SparseArray<>();

            mLock = new Object();
        }

        /**
         * Gives each live fragment the link at its own position in the current list; every key
         * must be lower than the list size.
         */
        private void updateSparseArrayQuickLinks()
        {
            for (int j = 0; j< getFragmentSparseArray().size(); j++)
            {
                int index = getFragmentSparseArray().keyAt(j);
                getFragmentSparseArray().get(index).setQuickLink(mQuicklinks.get(index));
            }
        }



        /**
         * Each live fragment saves its scroll position and cleans up before the base adapter
         * removes it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (fragmentSparseArray.get(position)!= null)
            {
                fragmentSparseArray.get(position).calculateAndSetLastKnownScrollPos();
                fragmentSparseArray.get(position).cleanup();
            }

            super.destroyItem(container, position, object);
        }

        /**
         * An empty list gives zero pages.
         */
        @Override
        public int getCount()
        {
            return mQuicklinks.size();
        }

        public FilterableContentFragment getFragmentAt(int position)
        {
            return (FilterableContentFragment) getFragmentSparseArray().get(position);
        }

        public SparseArray<FilterableContentFragment> getFragmentSparseArray()
        {
            synchronized (mLock)
            {
                return fragmentSparseArray;
            }

        }

        /**
         * Maps each quick link type to a page fragment. Types not listed, and positions past the
         * end of the list, yield null. The MY_STUFF slot depends on shouldShowOnBoarding.
         */
        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;

            if (position < mQuicklinks.size())
            {
               switch (mQuicklinks.get(position).getType())
               {
                   case MY_STUFF:

                       if (shouldShowOnBoarding)
                       {
                           fragment = new OnBoardingFragment();

                           onBoardingFragment = (OnBoardingFragment) fragment;

                           showingOnBoarding = true;
                       }

                       else
                       {
                           // Onboarding is stopped whenever the normal MyStuffFragment is built.
                           OnBoardingManager.getInstance().stop();
                           fragment = MyStuffFragment.newInstance(mQuicklinks.get(position).getName());

                           showingOnBoarding = false;
                       }

                       break;
                   case TIMELINE:
                       fragment = TimelineFragment.newInstance();
                       break;
                   case PEOPLE:
                       fragment = PeopleFragment.newInstance();
                       break;
                   case STORIES:
                       fragment = ViewAlbumFragment.newEventsInstance();
                       break;
                   case PERSONALIZED:
                       // PERSONALIZED links are PersonalQuickLink instances, which carry the tag
                       // id.
                       PersonalQuickLink personalQuickLink = (PersonalQuickLink) mQuicklinks.get(position);
                       fragment = ViewAlbumFragment.newInstance(personalQuickLink.getTagId(),
                                                                personalQuickLink.getName(),
                                                                null,
                                                                true,
                                                                Priority.LOW,
                                                                true);
                       break;
                   case PLACES:
                       // Passes the strip height as it is when the page is created; this is 0 if
                       // the strip has not been laid out.
                       fragment = ViewTagsFragment.newInstance(CategoryID.GEOLOCATION, mQuicklinks.get(position).getName(),
                               mQuickLinksRecyclerView.getHeight());
                       break;
                   case DOCUMENT:
                       fragment = ViewTagsFragment.newInstance(CategoryID.DOCUMENT, mQuicklinks.get(position).getName(),
                               mQuickLinksRecyclerView.getHeight());
                       break;
                   default:
                       break;
               }

                if (fragment != null){
                    ((FilterableContentFragment)fragment).setQuickLink(mQuicklinks.get(position));
                }
            }

            // Only the page at the pager's current position starts out shown.
            if (fragment != null && mPager != null)
                ((FilterableContentFragment)fragment).setIsShown(position == mPager.getCurrentItem());
            Logger.d("MainPagerFlow", "getItem(): " + position);


            return fragment;
        }

        /**
         * Returns POSITION_UNCHANGED only if the fragment is live, its key is within the list, and
         * its link name matches, ignoring case, the name now at that key; anything else gives
         * POSITION_NONE and the pager recreates the page. Example: [Timeline, People] becomes
         * [People, Timeline]; key 0 holds Timeline but People is now at 0, so that page is
         * recreated.
         */
        @Override
        public int getItemPosition(Object object)
        {
            if (getFragmentSparseArray() != null && object instanceof FilterableContentFragment)
            {
                FilterableContentFragment frag = (FilterableContentFragment) object;
                int position = getFragmentSparseArray().indexOfValue(frag);
                if (position != -1)
                {
                    FilterableContentFragment filterableContentFragment = (FilterableContentFragment) object;
                    int indexToBeReplacedInQuickLinks = getFragmentSparseArray().keyAt(position);
                    if (filterableContentFragment.getQuickLink() != null && indexToBeReplacedInQuickLinks < mQuicklinks.size() && filterableContentFragment.getQuickLink().getName().equalsIgnoreCase(mQuicklinks.get(indexToBeReplacedInQuickLinks).getName()))
                    {
                        return POSITION_UNCHANGED;
                    }

                }
                else
                    return POSITION_NONE;
            }


            return POSITION_NONE;
        }

        public List<QuickLink> getQuickLinks()
        {
            return mQuicklinks;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Logger.d("MainPagerFlow", "instanstiate item at : " + position);
            // The base class returns the existing fragment for this position or gets a new one
            // from getItem.
            Object object = super.instantiateItem(container, position);
            if (object instanceof FilterableContentFragment)
            {
                // Replaces any earlier entry for this position.
                getFragmentSparseArray().put(position, (FilterableContentFragment) object);
            }
            return object;
        }

        /**
         * Carries scroll state from the cached link with the same name to each new link (null for
         * new names). It then finds where the current page's name moved, swaps the list in and
         * notifies the pager.
         */
        public void setQuickLinks(List<QuickLink> quickLinks)
        {
            if (quickLinks == null)
                throw new IllegalArgumentException("QuickLinks must not be null");

            Logger.d("ScrollFlow", "new quicklinks set");

            for(QuickLink link : quickLinks)
            {
                QuickLink quickLinkCopy = quickLinksCache.get(link.getName());
                if (quickLinkCopy != null)
                {
                    link.setLastKnownScrollState(quickLinkCopy.getLastKnownScrollState());

                }
                else
                {
                    link.setLastKnownScrollState(null);
                }
                quickLinksCache.put(link.getName(), link);
            }



            // Keep the same page selected
            int nextSelectedPage = -1;
            int currentPage = mPager.getCurrentItem();

            String selectedItemName = "";
            // The old list is checked because the current index may lie beyond its end.
            if (currentPage < mQuicklinks.size())
                selectedItemName = mQuicklinks.get(currentPage).getName();

            // Example: the current page is 2 with "Places". If "Places" is still at 2, nothing
            // moves; if it is now at 4, nextSelectedPage becomes 4; if it is gone, the value stays
            // -1 and no page change is posted.
            if (currentPage < quickLinks.size() && selectedItemName.equalsIgnoreCase(quickLinks.get(currentPage).getName()))
            {
                nextSelectedPage = -1;
            }
            else
            {
                for(int i = 0; i< quickLinks.size(); i++)
                {
                    if (quickLinks.get(i).getName().equalsIgnoreCase(selectedItemName))
                    {
                        nextSelectedPage = i;
                        break;
                    }
                }
            }

            // Swapped in only after the old list was used to name the current page.
            mQuicklinks = quickLinks;

            // getActivity and isAdded resolve to the outer fragment; without an attached fragment
            // the pager is not notified.
            if (getActivity() != null && isAdded())
            {

                notifyDataSetChanged();

                if (nextSelectedPage != -1)
                {

                    final int finalNewItemPos = nextSelectedPage;
                    // Posted, so the selection happens after the pager has processed the data
                    // change.
                    mPager.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mPager.setCurrentItem(finalNewItemPos);
                        }
                    });
                }
            }

        }


   }

}
