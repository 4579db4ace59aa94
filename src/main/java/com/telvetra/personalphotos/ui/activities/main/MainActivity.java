package com.telvetra.personalphotos.ui.activities.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.view.Gravity;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.ui.activities.BaseActivity;
import com.telvetra.personalphotos.ui.fragments.BaseFragment;
import com.telvetra.personalphotos.ui.fragments.main.ContentFiltersFragment;
import com.telvetra.personalphotos.ui.fragments.main.FilterableContentFragment;
import com.telvetra.personalphotos.ui.fragments.main.MainPagerFragment;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.OnBoardingFragment;
import com.telvetra.personalphotos.ui.model.ContentFilterHolder;

/**
 * The main screen: the quick links pager, with the content filters in a drawer at the right. The
 * drawer filters whichever page is shown.
 */
public class MainActivity extends BaseActivity implements MainPagerFragment.MainPagerCallback,
        ContentFiltersFragment.ContentFilterCallback {

    private static final String TAG_MAIN_PAGER = "main_pager";
    private static final String TAG_CONTENT_FILTERS = "content_filters";

    private DrawerLayout mDrawerLayout;
    private MainPagerFragment mMainPagerFragment;
    private ContentFiltersFragment mContentFiltersFragment;
    private FilterableContentFragment mCurrentContentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Both fragments are added with tags so they can be found again after recreation.
        if (savedInstanceState == null) {
            mMainPagerFragment = MainPagerFragment.newInstance();
            mContentFiltersFragment = ContentFiltersFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, mMainPagerFragment, TAG_MAIN_PAGER)
                    .add(R.id.filters_drawer_container, mContentFiltersFragment, TAG_CONTENT_FILTERS)
                    .commit();
        } else {
            // On recreation the restored fragments are looked up by tag. The current content
            // fragment stays null until the pager reports a page again.
            mMainPagerFragment = (MainPagerFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN_PAGER);
            mContentFiltersFragment = (ContentFiltersFragment) getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_FILTERS);
        }
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * The pager's toolbar holds two action menus: the sync item on the left, the filter on the
     * right.
     */
    public ActionMenuView getActionMenuView(int gravity) {
        // Any gravity other than Gravity.RIGHT returns the left menu, including Gravity.END.
        return gravity == Gravity.RIGHT ? mMainPagerFragment.getRightActionMenu()
                : mMainPagerFragment.getLeftActionMenu();
    }

    public void toggleDrawerOpen() {
        // The drawer sits at END: the right in left-to-right layouts, the left in right-to-left
        // ones.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.END);
        }
    }

    /**
     * While locked the drawer shows its loading cover and takes no input.
     */
    public void filterLocked(boolean locked) {
        if (mContentFiltersFragment != null) {
            mContentFiltersFragment.setLocked(locked);
        }
    }

    /**
     * Drops the chosen filters: the drawer shows the current page's filters unselected, and a page
     * that is still filtered loads its full content again.
     */
    public void clearFilter() {
        if (mCurrentContentFragment != null) {
            // The page reloads its full content only if it is actually filtered, which avoids a
            // needless reload.
            if (mCurrentContentFragment.isFiltering()) {
                mCurrentContentFragment.setFiltering(false);
                mCurrentContentFragment.clearFilter();
            }
            if (mContentFiltersFragment != null) {
                // The drawer gets no selection and no refresh request, so resetting it does not
                // reload the page through onFilterChanged.
                mContentFiltersFragment.updateFilters(mCurrentContentFragment.getQuickLink(), null, false);
            }
        }
    }

    @Override
    public void onNewFilterableFragmentSelected(FilterableContentFragment fragment) {
        Logger.d("MainActivityFlow", "new page: " + (fragment == null ? null : fragment.getClass().getSimpleName()));
        // This is stored before the null check, so a null page clears the current one and later
        // filter changes are ignored.
        mCurrentContentFragment = fragment;
        if (fragment == null || mContentFiltersFragment == null) {
            return;
        }
        // The onboarding page has nothing to filter until it gives way to My Stuff.
        filterLocked(fragment instanceof OnBoardingFragment);
        mContentFiltersFragment.updateFilters(fragment.getQuickLink(), null, false);
    }

    /**
     * Only a change the user made (needsRefresh) reloads the page; the drawer's own updates are
     * just shown.
     */
    @Override
    public void onFilterChanged(ContentFilterHolder contentFilterHolder, boolean needsRefresh) {
        // A page that is no longer added is left alone.
        if (needsRefresh && mCurrentContentFragment != null && mCurrentContentFragment.isAdded()) {
            mCurrentContentFragment.updateFilter(contentFilterHolder);
        }
    }

    @Override
    protected BaseFragment getTransitionFragment() {
        return mMainPagerFragment == null ? null : mMainPagerFragment.getCurrentContentFragment();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filters drawer first; only a second back leaves the screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
            return;
        }
        super.onBackPressed();
    }
}
