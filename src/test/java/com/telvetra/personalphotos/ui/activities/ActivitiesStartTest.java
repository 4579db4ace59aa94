/*
 * Starts each activity on its own, with the extras its callers send, and checks which screen it
 * hosts; no served library is involved. start builds the activity through setup and then idles the
 * main looper, so posted fragment work has run before anything is looked up. hosted returns the
 * fragment in a given container. The event and near-duplicate cases call Robolectric directly and
 * skip the looper idle.
 */
package com.telvetra.personalphotos.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.activities.album.PersonPhotosActivity;
import com.telvetra.personalphotos.ui.activities.album.ViewAlbumActivity;
import com.telvetra.personalphotos.ui.activities.home.SearchActivity;
import com.telvetra.personalphotos.ui.activities.main.MainActivity;
import com.telvetra.personalphotos.ui.activities.onboarding.IntroActivity;
import com.telvetra.personalphotos.ui.activities.settings.DevTools;
import com.telvetra.personalphotos.ui.activities.settings.SettingsActivity;
import com.telvetra.personalphotos.ui.fragments.album.NearDuplicateFragment;
import com.telvetra.personalphotos.ui.fragments.album.ViewEventFragment;
import com.telvetra.personalphotos.ui.fragments.main.ContentFiltersFragment;
import com.telvetra.personalphotos.ui.fragments.main.MainPagerFragment;
import com.telvetra.personalphotos.ui.fragments.main.quicklinks.ViewAlbumFragment;
import com.telvetra.personalphotos.ui.fragments.onboarding.IntroFragment;
import com.telvetra.personalphotos.ui.fragments.search.SearchFragment;
import com.telvetra.personalphotos.ui.model.ContentFilterHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each activity starts with the extras its callers give it and hosts the screen those extras ask
 * for.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest {

    /**
     * The Robolectric application gives each test its context and shared preferences.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible.
     * idleMainLooper then runs the tasks queued on the main looper, so fragments committed later
     * in that cycle are attached before the test looks for them.
     */
    private static <T extends AppCompatActivity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Gives null when the container is empty. The instanceof checks then fail as assertions
     * instead of throwing.
     */
    private static Fragment hosted(AppCompatActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void mainActivityHostsPagerAndFilterDrawerWithBothActionMenus() {
        // Past the onboarding page, which waits for a camera photo that this empty library lacks.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("show_onboarding", false).commit();
        // The preference was written with commit, which is synchronous, so it is stored before
        // MainActivity starts and reads it.
        MainActivity activity = start(MainActivity.class, new Intent(context(), MainActivity.class));

        assertTrue(hosted(activity, R.id.main_fragment_container) instanceof MainPagerFragment);
        assertTrue(hosted(activity, R.id.filters_drawer_container) instanceof ContentFiltersFragment);
        // The filter action sits in the right-hand action menu and the sync progress item in the
        // left-hand one, and both menus must be built.
        assertNotNull(activity.getActionMenuView(Gravity.RIGHT).getMenu().findItem(R.id.action_filter));
        assertNotNull(activity.getActionMenuView(Gravity.LEFT).getMenu().findItem(R.id.sync_progress));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void introActivityStartsWithTheTutorial() {
        IntroActivity activity = start(IntroActivity.class, new Intent(context(), IntroActivity.class));

        assertTrue(hosted(activity, R.id.intro_container) instanceof IntroFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchActivityHostsTheSearchScreen() {
        SearchActivity activity = start(SearchActivity.class, new Intent(context(), SearchActivity.class));

        assertTrue(hosted(activity, R.id.search_fragment_container) instanceof SearchFragment);
        // The fragment the activity reports as current must be the same kind as the one in its
        // container.
        assertTrue(activity.getCurrentFragment() instanceof SearchFragment);
    }

    @Test
    public void viewAlbumActivityPicksTheAlbumFragmentByItsExtras() {
        Intent tag = new Intent(context(), ViewAlbumActivity.class);
        // Tag id 7 is an arbitrary value. Only the fragment chosen and the title taken from
        // arg_tag_name are checked.
        tag.putExtra("arg_tag_id", 7);
        tag.putExtra("arg_tag_name", "Beach");
        tag.putExtra("extra_filter_holder", new ContentFilterHolder());
        ViewAlbumActivity tagActivity = start(ViewAlbumActivity.class, tag);
        assertTrue(hosted(tagActivity, R.id.album_container) instanceof ViewAlbumFragment);
        // contentEquals is used because getTitle returns a CharSequence, which may not be a
        // String.
        assertTrue("Beach".contentEquals(tagActivity.getTitle()));

        // An event album takes a long event_id, an adapter position and empty source and type
        // filters. With these extras the activity is expected to host ViewEventFragment.
        Intent event = new Intent(context(), ViewAlbumActivity.class);
        event.putExtra("event_id", 3L);
        event.putExtra("internal_adapter_pos", 1);
        event.putExtra("filter_source", "");
        event.putExtra("filter_type", "");
        // Built without the looper idle that start adds. The check relies on the fragment already
        // being in the container after setup.
        ViewAlbumActivity eventActivity = Robolectric.buildActivity(ViewAlbumActivity.class, event).setup().get();
        assertTrue(hosted(eventActivity, R.id.album_container) instanceof ViewEventFragment);

        Intent nearDuplicate = new Intent(context(), ViewAlbumActivity.class);
        // The near-duplicate id is a long, and with it the activity is expected to host
        // NearDuplicateFragment.
        nearDuplicate.putExtra("nd_id", 5L);
        nearDuplicate.putExtra("internal_adapter_pos", 2);
        ViewAlbumActivity ndActivity = Robolectric.buildActivity(ViewAlbumActivity.class, nearDuplicate).setup().get();
        assertTrue(hosted(ndActivity, R.id.album_container) instanceof NearDuplicateFragment);
    }

    @Test
    public void personPhotosActivityStartsFromItsFactoryIntent() {
        Intent intent = new Intent(context(), PersonPhotosActivity.class);
        // Arbitrary person id 12, marked as the device owner. The checks cover only that the list
        // view exists and that the activity is not finishing.
        intent.putExtra(PersonPhotosActivity.EXTRA_PERSON_ID, 12L);
        intent.putExtra(PersonPhotosActivity.EXTRA_IS_ME, true);
        PersonPhotosActivity activity = start(PersonPhotosActivity.class, intent);

        assertNotNull(activity.findViewById(R.id.recycler_view));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsActivityHostsDevTools() {
        SettingsActivity activity = start(SettingsActivity.class, new Intent(context(), SettingsActivity.class));

        // This screen uses the framework fragment manager rather than the support one, with
        // DevTools placed in the content view.
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof DevTools);
    }
}
